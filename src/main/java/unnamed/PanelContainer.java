package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A basic container for holding widgets, contained in a BaseCanvas
 * widget
 */

public class PanelContainer extends Widget {

	// contained widgets
	private Vector children;

	public PanelContainer(BaseCanvas view) {
		super(view);
		children = new Vector();
	}

	/** Adds a new child to this container */

	public final void add(Widget arg) {
		children.addElement(arg);
	}

	public void paint(Graphics g) {

		// if clipping region is active, then set all
		// drawing commands to honor this region

		Rect clipRegion = new Rect(g.getClipX(),
				g.getClipY(),
				g.getClipWidth(),
				g.getClipHeight());

		Rect biggest = null;

		for (int i = 0; i < children.size(); i++) {
			Widget child = (Widget) children.elementAt(i);
			Rect cb = child.bounds;

			// skip invisible or out of view children

			if (child.visible && cb.intersects(clipRegion)) {
				// The clip is narrowed to the child so it cannot draw outside its bounds.
				g.clipRect(cb.x, cb.y, cb.width, cb.height);
				child.paint(g);
				// The full clip is restored so the next child is not limited by this one's bounds.
				g.setClip(clipRegion.x, clipRegion.y,
						clipRegion.width, clipRegion.height);
			}
		}
	}

	public void refresh() {
		for (int i = 0; i < children.size(); i++) {
			Widget child = (Widget) children.elementAt(i);
			// Hidden children are not refreshed until shown.
			if (child.visible) {
				child.refresh();
			}
		}
	}
}
