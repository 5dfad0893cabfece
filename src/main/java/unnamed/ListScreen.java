package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/** A lightweight custom list class */

public final class ListScreen
		extends BaseCanvas
		implements Painter, ItemSelectListener, CommandListener {

	// list elements
	private Vector items;

	// command listener to forward menu actions to
	private CommandListener commandListener;

	// underlying list model
	private TableView model;

	// menu commands
	private Command selectCommand;

	// column width, or -1 to use the canvas width
	private int fixedWidth;

	/**
	 * The given width is a minimum: 600 on a 240-pixel canvas stays 600, while 200 becomes 234.
	 */
	public ListScreen(String title, Vector items,
			CommandListener listener, int width) {
		this.title = title;
		fixedWidth = width;
		setItems(items, listener);
	}

	/** Creates a new list from an object array. The width
	 * is taken from the canvas width
	 */

	public ListScreen(String title, Object[] items,
			CommandListener listener) {
		this.title = title;
		Vector v = new Vector(items.length);

		for (int i = 0; i < items.length; i++) {
			v.addElement(items[i]);
		}

		// -1 means fit to the canvas width.
		fixedWidth = -1;
		setItems(v, listener);
	}

	/** Sets a new list of items. The width of the list is at
	 * least the width of this canvas.
	 */

	public final void setItems(Vector items, CommandListener listener) {
		this.items = items;
		this.commandListener = listener;

		model = new TableView(this);

		// minus 6 to account for scrollbar and some extra space

		Vector columns = model.columns;
		if (fixedWidth == -1) {
			fixedWidth = getWidth() - 6;
		}
		else {
			fixedWidth = Math.max(getWidth() - 6, fixedWidth);
		}

		columns.addElement(
				new IndexedName("", fixedWidth, 0, true));

		// Just a single column, no header. The other
		// parameters are set to the defaults

		model.headerVisible = false;
		model.bordered = false;

		// The canvas hands painting and key handling to the table.
		renderer = model;
		keyHandler = model;

		// single column with a set of rows

		model.setRowCount(items.size());

		// listener is invoked when selected item changes

		model.cellRenderer = this;
		model.selectionListener = this;

		// The first row starts selected; an empty list has selection -1.
		if (items.size() > 0) {
			model.setSelectedIndex(0);
		}
		else {
			model.setSelectedIndex(-1);
		}

		// add menu commands

		selectCommand = new Command("Select",
				Command.SCREEN, 1);

		// The first screen on the stack gets Exit instead of Back; both have type BACK.
		if (App.navigator().depth() == 0) {
			addCommand(new Command("Exit",
					Command.BACK, 99));
		}
		else {
			addCommand(new Command("Back",
					Command.BACK, 99));
		}

		addCommand(selectCommand);
		setCommandListener(this);
	}

	// ------------------------------------------------------------------
	// Drawing code
	// ------------------------------------------------------------------

	/** Paints the list and its title bar */

	public final void paint(Graphics g) {
		super.paint(g);

		Font font = App.largeFont();

		// draw the title, if there is one

		if (title.length() != 0) {
			// Title bar height is the font height + 2, the same offset refreshLayout uses for the
			// table.
			Rect titleBounds = new Rect(0, 0, getWidth(),
					font.getHeight() + 2);

			g.setColor(0xC8C8C8);
			g.fillRect(titleBounds.x, titleBounds.y,
					titleBounds.width, titleBounds.height);

			g.setFont(font);
			g.setColor(0x000000);
			g.drawString(title, getWidth() / 2, 1,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	/** React to layout changes */

	public final void refreshLayout() {
		if (title.length() != 0) {
			int h = App.largeFont().getHeight() + 2;
			model.setBounds(new Rect(0, h, getWidth(), getHeight() - h));
		}
		else {
			model.setBounds(new Rect(0, 0, getWidth(), getHeight()));
		}

		super.refreshLayout();
	}

	// -----------------------------------------------------------------
	// Item access
	// -----------------------------------------------------------------

	/** Returns item associated with array entry #index */

	public final Object getItem(int index) {
		// Index -1 throws; callers must check the selection.
		return items.elementAt(index);
	}

	// -----------------------------------------------------------------
	// Painter implementation
	// -----------------------------------------------------------------

	public final void draw(Graphics g, int row, int column, Rect bounds) {
		Object item = items.elementAt(row);

		String str = item.toString();
		Image icon = null;

		if (item instanceof FolderNode) {
			icon = ((FolderNode) item).getIcon();
		}

		// the selected row uses the table's selected text color

		int color = 0x000000;
		// The caller's Rect is changed in place: 1 pixel of inset, then shifted past the icon.
		bounds.x += 1;
		bounds.width -= 2;

		if (row == model.selectedIndex) {
			color = model.selectedTextColor;
		}

		if (icon != null) {
			g.drawImage(icon, bounds.x + 1,
					bounds.y + bounds.height / 2,
					Graphics.VCENTER | Graphics.LEFT);
			bounds.x += icon.getWidth() + 3;
		}

		Utils.drawClippedText(g, str, font, color, -1, bounds);
	}

	/** Listener method when item changes */

	public final void onItemSelected(int itemIndex) {
		// A selection change is reported to the listener as an immediate SELECT_COMMAND.
		commandListener.commandAction(List.SELECT_COMMAND, this);
	}

	/** Returns the index of the currently selected item, if any,
	 * or -1, if none has been selected
	 */

	public final int getSelectedIndex() {
		return model.selectedIndex;
	}

	// --------------------------------------------------------------------
	// Command handling
	// --------------------------------------------------------------------

	public final void commandAction(Command cmd, Displayable source) {

		// the select command is forwarded as SELECT_COMMAND when
		// an item is selected; other commands are forwarded as they are

		if (cmd == selectCommand) {
			// Select with no row selected is swallowed, so listeners never see -1 on this path.
			if (model.selectedIndex != -1) {
				commandListener.commandAction(
						List.SELECT_COMMAND, this);
			}
		}
		else {
			commandListener.commandAction(cmd, this);
		}
	}
}
