package unnamed;

import javax.microedition.lcdui.Graphics;

/** Represents a vertical or horizontal scroll bar at the left or
 * right of a BaseCanvas screen
 */

public final class ScrollBar extends Widget {

	// thumb handle
	private Rect thumb;

	// scroll bar dimensions, and thumb length in view units
	public int min = 0;
	public int max = 100;
	private int offset = 0;
	public int visibleSize = 50;

	// orientation flag; if set, the thumb moves along the x axis
	private boolean horizontal;

	public ScrollBar(BaseCanvas view, boolean horizontal) {
		super(view);
		this.horizontal = horizontal;
		thumb = new Rect();
	}

	public final void refresh() {
		Rect b = this.bounds;

		if (horizontal) {
			// Thumb length is proportional to visibleSize: width 100 with range 100 and
			// visibleSize 50 gives 50, and offset 20 starts it 20 further along.
			int len = (b.width * visibleSize) / (max - min);
			int offsetX = b.x + (b.width * offset) / (max - min);
			// 1 pixel inset on every side, hence the -2.
			thumb.setBounds(offsetX + 1, b.y + 1, len - 2, b.height - 2);
		}
		else {
			int len = (visibleSize * b.height) / (max - min);
			int offsetY = b.y + (b.height * offset) / (max - min);
			thumb.setBounds(b.x + 1, offsetY + 1, b.width - 2, len - 2);
		}
	}

	public final void paint(Graphics g) {
		Rect b = bounds;
		g.setColor(0xF0F0F0);
		g.fillRect(b.x, b.y, b.width - 1, b.height - 1);
		g.setColor(0x000000);
		g.fillRect(thumb.x, thumb.y, thumb.width - 1, thumb.height - 1);
	}

	/** Sets a new offset in data units */

	public final void setOffset(int newOffset) {
		// Offset is clamped to min..max-visibleSize: 0..50 with the defaults.
		if (newOffset < min) {
			offset = min;
		}
		else if (newOffset > (max - visibleSize)) {
			offset = max - visibleSize;
		}
		else {
			offset = newOffset;
		}

		// Recompute the thumb before repainting, so the new position is drawn.
		refresh();
		repaint();
	}
}
