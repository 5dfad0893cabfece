/*
 * Lays out and draws the table, and moves its selection and scroll position. refresh computes the
 * header, left panel, corner, row and scroll bar areas from the bounds, the column widths and
 * rowCount. Every later paint and bounds calculation reads those areas, so refresh must run again
 * after any of them changes. paint clips each area in turn; rows go to rowRenderer, then to
 * cellRenderer or a "(row, col)" placeholder. topRow and scrollX are shared by painting, row
 * bounds and the scroll bars. Keys move the selection with wraparound, LEFT and RIGHT scroll
 * sideways, and FIRE activates the selected row.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scrolling table of rows and columns. Each column is an IndexedName: width is its pixel width,
 * name is its header text, and align is passed through to Utils.drawClippedText for every cell
 * of that column.
 */
public final class TableView extends PanelContainer {
    
    /**
     * In MODE_MULTI, selectedFlags holds one toggle per row next to selectedIndex; in MODE_SINGLE
     * only selectedIndex is kept.
     */
    public static int MODE_SINGLE = 1;
    public static int MODE_MULTI = 2;
    
    public RowPainter rowRenderer;
    public Painter cellRenderer;
    public ItemSelectListener selectionListener;
    
    public int mode = MODE_SINGLE;
    /**
     * First row drawn at the top of rowArea. Every row's y is derived from (index - topRow) *
     * rowHeight.
     */
    public int topRow;
    /**
     * Horizontal pixel offset, subtracted from the x of both the rows and the header columns.
     */
    public int scrollX;
    public int rowHeight;
    public int headerHeight;
    /**
     * Used as the left margin only while leftPanelVisible is true.
     */
    public int leftPanelWidth = 10;
    public int rowCount;
    /**
     * -1 means no selection, and handleKey then ignores every key. Once rowCount is positive,
     * setSelectedIndex clamps any value into 0..rowCount-1.
     */
    public int selectedIndex = -1;
    public java.util.Vector columns;
    public boolean leftPanelVisible = false;
    public boolean headerVisible = false;
    /**
     * These areas are set only by refresh, so they keep their old sizes until it runs.
     */
    public Rect rowArea;
    public Rect headerArea;
    public Rect cornerArea;
    public Rect leftArea;
    public Rect vScrollArea;
    public Rect hScrollArea;
    public ScrollBar vScrollBar;
    public ScrollBar hScrollBar;
    /**
     * Compared by identity. When showFocusedColumn is set, the header draws a three-pixel divider
     * after this column.
     */
    public IndexedName focusedColumn;
    public boolean showFocusedColumn;
    
    public int backgroundColor = 0xc8c8c8;
    public int textColor = 0;
    public int selectionColor = 0x030523;
    public int selectedTextColor = 0xFFFFFF;
    
    /**
     * Sum of the column widths, and rowHeight times rowCount; both are recomputed in refresh.
     */
    public int contentWidth;
    public int contentHeight;
    
    public boolean bordered = true;
    /**
     * Allocated only in multi mode, by setRowCount and setMode. Each allocation clears every
     * toggle.
     */
    public boolean[] selectedFlags;
    public Font headerFont;
    
    /**
     * Creates a new instance of TableView
     */
    public TableView(BaseCanvas view) {
        super(view);
        columns = new java.util.Vector();
        // The scroll bars must exist before setTopRow and setScrollX below, since both push their
        // offset into a bar.
        vScrollBar = new ScrollBar(view, false);
        hScrollBar = new ScrollBar(view, true);
        add(vScrollBar);
        add(hScrollBar);
        rowArea = new Rect();
        headerArea = new Rect();
        cornerArea = new Rect();
        leftArea = new Rect();
        vScrollArea = new Rect();
        hScrollArea = new Rect();
        setTopRow(0);
        setScrollX(0);
        headerFont = font;
        // Two pixels of padding above the font height; for example, a 14-pixel font gives 16-pixel
        // rows.
        rowHeight = font.getHeight() + 2;
        headerHeight = headerFont.getHeight() + 2;
    }
    
    /**
     * The header follows the new font too, and both heights are recomputed. The layout areas
     * change only on the next refresh.
     */
    public final void setFont(Font value) {
        super.setFont(value);
        rowHeight = font.getHeight() + 2;
        headerFont = value;
        headerHeight = headerFont.getHeight() + 2;
    }
    
    /**
     * Decides which scroll bars to show, then sizes every area. The vertical bar is tested twice,
     * because a horizontal bar takes 6 pixels of height and may push the rows past the space left.
     * Example: bounds 100 by 60, bordered, no header or left panel, rowHeight 16, 3 rows, width
     * 120. Then 48 fits in 58, so vSpacing is 1. 120 exceeds 98, so hSpacing is 6. 48 still fits
     * in 53, so vSpacing2 is 1 and only the horizontal bar shows.
     */
    public final void refresh() {
        Rect area = bounds;
        contentWidth = 0;
        for (int index = 0; index < columns.size(); index++) {
            IndexedName column = (IndexedName) columns.elementAt(index);
            contentWidth += column.width;
        }
        contentHeight = rowHeight * rowCount;
        int margin = 0;
        // margin is 0 or 1, never 6, so a spacing equal to margin below means no bar is needed.
        if (bordered) margin = 1;
        int topMargin = margin;
        int leftMargin = margin;
        int bottomMargin = margin;
        if (headerVisible) topMargin = headerHeight;
        int headerSpacing = topMargin;
        if (leftPanelVisible) leftMargin = leftPanelWidth;
        int leftSpacing = leftMargin;
        int vSpacing = 0;
        
        if (contentHeight <= area.height - headerSpacing - bottomMargin) vSpacing = margin;
        else vSpacing = 6;
        int hSpacing;
        if (contentWidth <= area.width - vSpacing - leftSpacing) {
            hSpacing = margin;
        } else {
            hSpacing = 6;
        }
        int vSpacing2;
        if (contentHeight <= area.height - headerSpacing - hSpacing) {
            vSpacing2 = margin;
        } else {
            vSpacing2 = 6;
        }
        if (headerVisible) headerArea.setBounds(area.x + leftSpacing, area.y, area.width - leftSpacing - vSpacing2 + 1, headerSpacing);
        if (leftPanelVisible) leftArea.setBounds(area.x, area.y + headerSpacing, leftSpacing, area.height - headerSpacing - hSpacing + 1);
        rowArea.setBounds(area.x + leftSpacing, area.y + headerSpacing, area.width - leftSpacing - vSpacing2 + 1, area.height - headerSpacing - hSpacing + 1);
        cornerArea.setBounds(area.x, area.y, leftSpacing, headerSpacing);
        // vSpacing2 equal to margin means every row fits, so the vertical bar is hidden.
        if (vSpacing2 == margin) vScrollBar.visible = false;
        else {
            vScrollBar.visible = true;
            vScrollArea.setBounds(area.x + area.width - vSpacing2 + 1, area.y + margin, vSpacing2, area.height - hSpacing + 2);
            vScrollBar.setBounds(vScrollArea);
            // The vertical bar counts whole rows, with max set to rowCount. The horizontal bar
            // below counts pixels, with max set to contentWidth.
            int visibleRows = rowArea.height / rowHeight;
            vScrollBar.visibleSize = visibleRows;
            vScrollBar.min = 0;
            vScrollBar.max = rowCount;
        }
        if (hSpacing == margin) hScrollBar.visible = false;
        else {
            hScrollBar.visible = true;
            hScrollArea.setBounds(area.x + margin, area.y + area.height - hSpacing + 1, area.width - vSpacing2 + 2, hSpacing);
            hScrollBar.setBounds(hScrollArea);
            hScrollBar.visibleSize = rowArea.width;
            hScrollBar.min = 0;
            hScrollBar.max = contentWidth;
        }
        // A hidden bar has its offset zeroed.
        if (!vScrollBar.visible) vScrollBar.setOffset(0);
        if (!hScrollBar.visible) hScrollBar.setOffset(0);
        // Keeps the selected row inside the row area after its height may have changed; with -1
        // this does nothing.
        scrollToRow(selectedIndex);
        super.refresh();
    }
    
    /**
     * Fills the clip with backColor and draws the border. Each area is then drawn with the clip
     * narrowed to its overlap with the original clip, which is restored before super.paint.
     */
    public final void paint(Graphics g) {
        g.setFont(font);
        Rect clip = new Rect(g.getClipX(), g.getClipY(),
                g.getClipWidth(), g.getClipHeight());
        g.setColor(backColor);
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        Rect frame = bounds;
        if (bordered) {
            g.setColor(0x808080);
            g.drawRect(frame.x, frame.y, frame.width - 1, frame.height - 1);
        }
        Rect area;
        if (headerVisible) {
            // The corner is painted only when both the header and the left panel are visible.
            if (leftPanelVisible && cornerArea.intersects(clip)) {
                area = cornerArea.intersection(clip);
                g.setClip(area.x, area.y, area.width, area.height);
                paintCorner(g, area);
            }
            if (headerArea.intersects(clip)) {
                area = headerArea.intersection(clip);
                g.setClip(area.x, area.y, area.width, area.height);
                paintHeader(g, area);
            }
        }
        if (leftPanelVisible && leftArea.intersects(clip)) {
            area = leftArea.intersection(clip);
            g.setClip(area.x, area.y, area.width, area.height);
            paintLeftPanel(g, area);
        }
        if (rowArea.intersects(clip)) {
            area = rowArea.intersection(clip);
            g.setClip(area.x, area.y, area.width, area.height);
            paintRows(g, area);
        }
        g.setClip(clip.x, clip.y, clip.width, clip.height);
        super.paint(g);
    }
    
    public final void paintCorner(Graphics g, Rect clip) {
        Rect area = cornerArea;
        g.setColor(backgroundColor);
        g.fillRect(area.x, area.y, area.width, area.height);
        g.setColor(0x808080);
        g.drawRect(area.x, area.y, area.width, area.height);
    }
    
    /**
     * Columns start at area.x - scrollX, so the header scrolls with the rows. Text sits in a box
     * inset 2 pixels on the left and 6 narrower than the column. A divider is drawn at each
     * column's right edge.
     */
    public final void paintHeader(Graphics g, Rect clip) {
        Rect area = headerArea;
        Rect textrect = new Rect();
        g.setColor(backgroundColor);
        g.fillRect(area.x, area.y, area.width, area.height);
        int columnX = area.x - scrollX;
        for (int index = 0; index < columns.size(); index++) {
            IndexedName column = (IndexedName) columns.elementAt(index);
            textrect.setBounds(columnX + 2, area.y + 1, column.width - 6, area.height - 2);
            Utils.drawClippedText(g, column.name, headerFont, textColor, column.align, textrect);
            columnX += column.width;
            if (showFocusedColumn && column == focusedColumn) {
                g.setColor(0x0);
                g.drawLine(columnX - 2, area.y, columnX - 2, area.bottom());
                g.setColor(0x0);
                g.drawLine(columnX - 1, area.y, columnX - 1, area.bottom());
                g.setColor(0x000000);
                g.drawLine(columnX, area.y, columnX, area.bottom());
            } else {
                g.setColor(0x404040);
                g.drawLine(columnX - 1, area.y + 2, columnX - 1, area.bottom() - 3);
            }
        }
        textrect.setBounds(area.x - 1, area.y, area.width + 1, area.height - 1);
        g.setColor(0x808080);
        g.drawRect(textrect.x, textrect.y, textrect.width, textrect.height);
    }
    
    public final void paintLeftPanel(Graphics g, Rect clip) {
        // Adds 1 to cover a partly visible row, and clamps the end to the last row. Example: a
        // 50-pixel area with 16-pixel rows gives maxRows 4; with topRow 2 and 5 rows, rows 2 to 4
        // are drawn.
        int maxRows = rowArea.height / rowHeight + 1;
        int endRow = Math.min(topRow + maxRows, rowCount - 1);
        for (int row = topRow; row <= endRow; row++) {
            Rect leftRowBounds = getLeftRowBounds(row);
            if (leftRowBounds.intersects(clip)) {
                paintLeftCell(g, row, leftRowBounds);
            }
        }
    }
    
    public final void paintLeftCell(Graphics g, int row, Rect bounds) {
        // Changes only the fresh Rect from getLeftRowBounds, so no stored area is affected.
        bounds.width--;
        g.setColor(0x000000);
        g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
    }
    
    public final void paintRows(Graphics g, Rect clip) {
        if (rowCount > 0) {
            // One Rect is refilled for every row by fillRowBounds.
            Rect temprect = new Rect();
            int maxRows = rowArea.height / rowHeight + 1;
            int endRow = Math.min(topRow + maxRows, rowCount - 1);
            for (int row = topRow; row <= endRow; ++row) {
                fillRowBounds(temprect, row);
                if (temprect.intersects(clip)) {
                    paintRow(g, row, temprect, clip);
                }
            }
        }
    }
    
    /**
     * rowRenderer paints first, and the selection fill then covers whatever it drew on the
     * selected row, before the cells are drawn on top.
     */
    public final void paintRow(Graphics g, int row, Rect rc, Rect clip) {
        if (rowRenderer != null) {
            rowRenderer.paintRow(g, row, rc);
        }
        if (row == selectedIndex) {
            g.setColor(selectionColor);
            g.fillRect(rc.x, rc.y, rc.width, rc.height);
        }
        paintCells(g, row, rc, clip);
    }
    
    public final void paintCells(Graphics g, int row, Rect rc, Rect clip) {
        Rect cellRect = new Rect();
        int x = rc.x;
        int columnIndex = 0;
        // x still advances for cells outside the clip, so later columns keep their positions.
        for (int index = 0; index < columns.size(); index++) {
            IndexedName column = (IndexedName) columns.elementAt(index);
            cellRect.setBounds(x, rc.y, column.width, rc.height);
            if (clip.intersects(cellRect))
                paintCell(g, row, columnIndex, cellRect);
            x += column.width;
            columnIndex++;
        }
    }
    
    public final void paintCell(Graphics g, int row, int col, Rect rc) {
        if (cellRenderer != null) {
            cellRenderer.draw(g, row, col, rc);
        } else {
            // Without a cellRenderer, each cell shows its own row and column index.
            String value = "(" + row + ", " + col + ")";
            paintText(g, value, row, col, rc);
        }
    }
    
    public final void paintText(Graphics g, String value, int row, int col, Rect rc) {
        IndexedName column = (IndexedName) columns.elementAt(col);
        // The selected row's text uses selectedTextColor, so it stands out against selectionColor.
        if (row == selectedIndex)
            Utils.drawClippedText(g, value, font, selectedTextColor, column.align, rc);
        else
            Utils.drawClippedText(g, value, font, flags, column.align, rc);
    }
    
    /**
     * Scrolls as little as possible. A row above the view becomes the top row, and a row below it
     * becomes the bottom row. Example: 5 visible rows, topRow 0, row 7 gives topRow 3. Row -1, no
     * selection, leaves the view where it is.
     */
    public final void scrollToRow(int row) {
        int visibleRows = rowArea.height / rowHeight;
        if (row == -1) {
            return;
        }
        if (row < topRow) {
            vScrollBar.setOffset(row);
            setTopRow(row);
        } else if (row > topRow + visibleRows - 1) {
            vScrollBar.setOffset(row - visibleRows + 1);
            setTopRow(row - visibleRows + 1);
        }
    }
    
    /**
     * Toggle selection of the item in the specified row and notify the registered listener.
     * If the table is not in the multiselect mode, no changes to selection will occur as a result of this action.
     */
    public final void activateItem(int index) {
        if (mode == MODE_MULTI) {
            selectedFlags[index] = !selectedFlags[index];
            // Only that row is repainted, and only in multi mode; the listener below is told in
            // both modes.
            repaintRect(getRowBounds(index));
        }
        if (selectionListener != null)
            selectionListener.onItemSelected(index);
    }
    
    /**
     * Returns flag indicating whether the row with a specified index is selected.
     * Only returns meaningful values if the table is in the multiselect mode.
     */
    public final boolean isSelected(int index) {
        if (mode == MODE_MULTI)
            return selectedFlags[index];
        return false;
    }
    
    public final void keyPressed(int keyCode) {
        // Keys count only while this table's canvas is the current displayable.
        if (owner == App.display().getCurrent()) {
            handleKey(keyCode, false, false);
        }
    }
    
    public final void handleKey(int keyCode, boolean repeating,
            boolean longPress) {
        if (selectedIndex != -1) {
            int row = selectedIndex;
            int scrollX = this.scrollX;
            boolean scrolled = false;
            int action = ((Canvas) owner).getGameAction(keyCode);
            // UP and DOWN move the selection, and LEFT and RIGHT scroll by half the row area's
            // width.
            switch (action) {
                case Canvas.UP:
                    row--;
                    break;
                case Canvas.DOWN:
                    row++;
                    break;
                case Canvas.LEFT:
                    scrollX -= rowArea.width / 2;
                    scrolled = true;
                    break;
                case Canvas.RIGHT:
                    scrollX += rowArea.width / 2;
                    scrolled = true;
                    break;
            }
            // Moving past either end wraps around. Example: with 5 rows, UP from row 0 gives 4 and
            // DOWN from row 4 gives 0.
            if (row < 0)
                row = rowCount -1;
            else if (row > rowCount - 1)
                
                row = 0;
            if (scrollX < 0)
                scrollX = 0;
            else if (scrollX > contentWidth - rowArea.width)
                
                scrollX = contentWidth - rowArea.width;
            // The outer max(0, ...) keeps values at 0 when the table is empty or narrower than the
            // view. Example: contentWidth 80 and width 100 clamp scrollX to -20 above, but
            // newScrollX becomes 0.
            int newRow = Math.max(0, Math.min(row, rowCount - 1));
            int newScrollX = Math.max(0, Math.min(scrollX, contentWidth - rowArea.width));
            // updateSelection repaints only the old and new rows and scrolls the new one into
            // view.
            if (newRow != selectedIndex)
                updateSelection(newRow);
            if (newScrollX != this.scrollX)
                setScrollX(newScrollX);
            // FIRE activates the selection as already updated by this key.
            if (action == Canvas.FIRE) activateItem(selectedIndex);
            // A sideways scroll moves every row and the header, so the whole table is repainted.
            if (scrolled) repaint();
        }
    }
    
    /**
     * Width is the full contentWidth rather than the visible width. Example: rowArea.y 10,
     * rowHeight 16, topRow 2 and index 4 give y 42. Rows above topRow get a y above rowArea.
     */
    public final Rect getRowBounds(int index) {
        return new Rect(rowArea.x - scrollX, rowArea.y + (index
                - topRow) * rowHeight, contentWidth, rowHeight);
    }
    
    /**
     * Same result as getRowBounds, written into the caller's Rect.
     */
    public final Rect fillRowBounds(Rect rect, int index) {
        rect.setBounds(rowArea.x - scrollX, rowArea.y + (index
                - topRow) * rowHeight, contentWidth, rowHeight);
        return rect;
    }
    
    public final Rect getLeftRowBounds(int index) {
        return new Rect(leftArea.x, leftArea.y + (index
                - topRow) * rowHeight, leftArea.width, rowHeight);
    }
    
    /**
     * Example with 5 rows: 9 gives 4, and -1 gives 0. With no rows, the result is always -1.
     */
    public final void setSelectedIndex(int index) {
        if (rowCount <= 0)
            selectedIndex = -1;
        else if (index >= rowCount)
            
            selectedIndex = rowCount - 1;
        else if (index < 0)
            selectedIndex = 0;
        else
            selectedIndex = index;
    }
    
    public final void updateSelection(int newIndex) {
        int oldIndex = selectedIndex;
        setSelectedIndex(newIndex);
        Rect temprect = null;
        if (oldIndex != selectedIndex) {
            if (oldIndex != -1) {
                // The old row's bounds are taken before scrollToRow changes topRow, so they match
                // the pixels it last occupied.
                temprect = getRowBounds(oldIndex);
                if (temprect.intersects(rowArea))
                    repaintRect(temprect);
            }
            scrollToRow(selectedIndex);
            if (selectedIndex != -1) {
                temprect = getRowBounds(selectedIndex);
                if (temprect.intersects(rowArea))
                    repaintRect(temprect);
            }
        }
    }
    
    /**
     * Neither clamps nor repaints; handleKey clamps before calling it.
     */
    public final void setScrollX(int scrollX) {
        this.scrollX = scrollX;
        hScrollBar.setOffset(this.scrollX);
    }
    
    /**
     * Clamps the selection again, so -1 becomes 0 once there are rows. It does not recompute
     * contentHeight or the scroll bars; that waits for refresh.
     */
    public final void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        setSelectedIndex(selectedIndex);
        if (mode == MODE_MULTI)
            selectedFlags = new boolean[rowCount];
    }
    
    /**
     * No clamping; keeps the vertical bar's offset in step with topRow.
     */
    public final void setTopRow(int topRow) {
        this.topRow = topRow;
        vScrollBar.setOffset(this.topRow);
    }
    
    /**
     * Switching to multi mode sizes selectedFlags by the current rowCount, so a later setRowCount
     * is needed if the row count changes.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        if (this.mode  == MODE_MULTI)
            selectedFlags = new boolean[rowCount];
        
    }
}
