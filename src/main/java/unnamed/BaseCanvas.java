/*
 * Base canvas that passes painting and layout to a PanelContainer in renderer and key presses to
 * an optional Widget in keyHandler. renderer must be set before the canvas is painted or shown.
 * Showing the canvas refreshes the layout, and inShowNotify is true only while that refresh runs.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class BaseCanvas extends Canvas
{
    public String title;
    
    public PanelContainer renderer;
    
    public Widget keyHandler;
    
    public Font font;
    
    public boolean inShowNotify;
    
    public BaseCanvas()
    {
        font = Font.getDefaultFont();
    }
    
    public void keyPressed(int key)
    {
        if (keyHandler != null)
        {
            keyHandler.keyPressed(key);
        }
    }
    
    public final void keyRepeated(int key)
    {
        // A held key is passed on as a fresh press on each repeat.
        super.keyRepeated(key);
        this.keyPressed(key);
    }
    
    public void paint(Graphics g)
    {
        Rect origClip = new Rect(
            g.getClipX(),
            g.getClipY(),
            g.getClipWidth(),
            g.getClipHeight());
        Rect newClip = renderer.bounds;
        
        // Paints only when the renderer is visible and its bounds meet the clip; afterwards the
        // clip is restored in case the renderer changed it.
        if (renderer.visible &&
            newClip.intersects(origClip))
        {
            renderer.paint(g);
        }
        
        // Reset clip
        g.setClip(origClip.x, origClip.y, origClip.width, origClip.height);
        
    }
    
    public final void showNotify()
    {
        inShowNotify = true;
        this.sizeChanged(getWidth(), getHeight());
        inShowNotify = false;
    }
    
    public final void hideNotify()
    {
        
    }
    
    /**
     * The new width and height are ignored, and the renderer refreshes itself.
     */
    public final void sizeChanged(int width, int height)
    {
        this.refreshLayout();
    }
    
    public void refreshLayout()
    {
        if (! renderer.visible)
        {
            return;
        }
        
        renderer.refresh();
    }
    
}
