/*
 * Callback that draws a given row index into the given bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface RowPainter {
    void paintRow(Graphics g, int row, Rect bounds);
}
