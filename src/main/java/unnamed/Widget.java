/*
 * Holds the bounds, font, visibility, flags and background color of one drawable area inside a
 * BaseCanvas. repaint and repaintRect forward a partial repaint to the owning canvas, and skip it
 * while the owner's inShowNotify flag is set.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base for drawable parts of a BaseCanvas. paint, keyPressed and refresh do nothing unless
 * overridden.
 */
public class Widget {
    /**
     * Must be a Canvas subclass, because the repaint methods cast it.
     */
    public BaseCanvas owner;
    public Rect bounds;
    public Font font;
    public boolean visible;
    public int flags;
    public int backColor;

    public Widget(BaseCanvas owner) {
        // Initialize.
        this.owner = owner;
        this.bounds = new Rect();
        this.visible = true;
        this.font = Font.getDefaultFont();
        this.flags = 0;
        this.backColor = 0xffffff;
    }

    public final void setBounds(Rect rect) {
        // Copies the values, so later changes to rect do not move the widget.
        bounds.setBounds(rect.x, rect.y, rect.width, rect.height);
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void paint(Graphics g) {
    }

    public void keyPressed(int keyCode) {
    }

    public final void repaint() {
        if (owner.inShowNotify == false) {
            ((Canvas)owner).repaint(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    public final void repaintRect(Rect bounds) {
        if (owner.inShowNotify == false) {
            ((Canvas)owner).repaint(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    public void refresh() {
    }
}
