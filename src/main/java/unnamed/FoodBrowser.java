package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

/** Top-level workflow for browsing and selecting a food item. */
public final class FoodBrowser
		implements CommandListener, DataModel, Callback {

	// browser mode
	private int mode;

	// result listener
	private DataModel listener;

	// screens
	private ListScreen mainList;
	private ListScreen favoritesList;
	private ListScreen menuList;
	private FoodEditForm foodForm;
	private TextBox nameSearchBox;

	// commands
	private Command findCommand;
	private Command reloadCommand;
	private Command deleteMenuCommand;
	private Command chooseCategoryCommand;

	// screen navigator
	private Navigator navigator;


	// selection results
	public int selectedId;
	public String selectedName;

	// result vector for name search. It's a field, so that it can
	// be computed by the background task and still be accessed
	// when the result is shown

	private Vector matches;

	// name search input
	private String searchText;

	/**
	 * The mode selects the main screen: 1 is the full menu, 2 the menu without Menus and Quick
	 * Entry, and 4 goes straight to the root category in category-choice mode. Any other value
	 * pushes nothing.
	 */
	public FoodBrowser(String title, int mode,
			DataModel listener) {
		this.mode = mode;
		this.listener = listener;
		this.reloadCommand =
			new Command("Reload Favorites",
					Command.SCREEN, 5);
		chooseCategoryCommand =
			new Command("Choose Category",
					Command.SCREEN, 5);

		this.navigator = App.navigator();

		// create the main screen in the requested
		// browser mode

		switch (mode) {
		case 1:
			// full menu
			mainList = new ListScreen(title,
					new String[] {"Category Search",
							"Name Search", "Favorites",
							"User Modified", "Menus",
							"Quick Entry", "New Food"}, this);
			navigator.push(mainList);
			break;

		case 2:
			// menu without menus and quick entry
			mainList = new ListScreen(title,
					new String[] {"Category Search",
							"Name Search", "Favorites",
							"User Modified", "New Food"}, this);
			navigator.push(mainList);
			break;

		case 4:
			// choose a category
			showCategory(0, title);
			break;
		}

		// In mode 4 no main list is built, so the reload command is only offered from the
		// favorites list.
		if (mainList != null) {
			mainList.addCommand(reloadCommand);
		}
	}

	// ---------------------------------------------------------------
	// UI event handling
	// ---------------------------------------------------------------

	/** Handles commands */

	public final void
			commandAction(Command cmd, Displayable source) {

		// go back to the previous screen

		if (cmd.getCommandType() == Command.BACK) {
			// Back is checked first, so every screen this class listens to pops one level,
			// whichever screen sent it.
			navigator.pop();
			return;
		}

		// reload all favorites

		if (cmd == reloadCommand) {
			App.dayStore().rebuildFavorites();

			// stay on main window; otherwise reopen
			// the favorites list

			if (source != mainList) {
				// The favorites list is popped and rebuilt so that it shows the reloaded counts.
				navigator.pop();
				showFavorites();
			}
			return;
		}

		// return the currently selected category

		if (cmd == chooseCategoryCommand) {

			// This command is only attached to category lists in mode 4, so the selected row is
			// taken to be a FolderNode. Result code 3 tells the listener a category was chosen.
			ListScreen listScreen = (ListScreen) source;
			FolderNode folder = (FolderNode) listScreen
					.getItem(listScreen.getSelectedIndex());
			selectedId = folder.code;

			listener.onResult(this, 3);
			return;
		}

		// delete selected menu from meal menu list

		if (cmd == deleteMenuCommand) {
			// With no row selected, delete does nothing and falls through without matching any
			// later command.
			if (menuList.getSelectedIndex() != -1) {

				NamedValue menu = (NamedValue)
					menuList.getItem(
							menuList.getSelectedIndex());

				selectedId = menu.code;
				App.menuStore().removeById(selectedId);

				// refresh list
				navigator.pop();
				// The menu list is rebuilt after the delete, replacing the popped screen.
				showMenus();
				return;
			}
		}

		// handle selection commands

		if (cmd == List.SELECT_COMMAND) {
			// ListScreen forwards both its Select command and selection changes as SELECT_COMMAND,
			// so the source decides what a selection means.
			if (source == mainList) {
				handleMainSelection();
			}
			else if (source == favoritesList) {
				selectFavorite();
			}
			else if (source == menuList) {
				selectMenu();
			}
			else {
				// Any other list is a category list.
				handleListSelection((ListScreen) source);
			}
			return;
		}

		// do name search

		if (cmd == findCommand) {
			// A blank or all-space query is ignored.
			String key = nameSearchBox.getString().trim();
			if (key.length() > 0) {
				// searchText must be set before the task starts, because execute() reads it.
				searchText = key;
				TaskRunner tasker = TaskRunner.getInstance();
				// This object is handed to the task runner; execute() does the search and
				// taskDone() shows the result.
				tasker.runTask(this, "Searching...");
			}
		}
	}

	// --------------------------------------------------------------------
	// Screen construction and selection handling
	// --------------------------------------------------------------------

	/** Sets up name search box */

	private void showNameSearch() {

		nameSearchBox = new TextBox("Name Search",
				"", 30, 0);

		// A new Find command is created for each search box, and commandAction compares against
		// the latest one.
		findCommand = new Command("Find", Command.OK, 0);
		nameSearchBox.addCommand(findCommand);
		nameSearchBox.addCommand(
				new Command("Back", Command.BACK, 1));
		nameSearchBox.setCommandListener(this);
		navigator.push(nameSearchBox);
	}

	/** Shows list of foods that belong to category "index" */

	private void showCategory(int index, String title) {
		CategoryStore categories = App.categories();

		// load items from cache store and add user-entered
		// foods, unless the form is in 'select category' mode

		Vector items = categories.loadItems(index);

		// Category-choice mode lists only stored categories; user-entered foods are left out.
		if (mode != 4) {
			Vector usf = App.userFoods().loadItems(index);

			for (int i = 0; i < usf.size(); i++) {
				items.addElement(usf.elementAt(i));
			}
		}

		// sort alphabetically

		items = Utils.sortedByName(items);

		ListScreen list = new ListScreen(title, items, this,
				600);

		if (mode == 4) {
			list.addCommand(chooseCategoryCommand);
		}
		navigator.push(list);
	}

	/** Shows list of user's most popular foods */

	private void showFavorites() {
		UsageCounter favorites = App.favorites();
		// Up to 20 ids, most used first; re-sorting by name below drops the popularity order.
		int[] topItems = favorites.topIds(20);

		// load food items from database and sort them
		// alphabetically

		Vector items = App.userFoods().loadItemsFor(
				topItems, new NamedValue());
		items = Utils.sortedByName(items);

		// favoritesList is also reused for User Modified and search results, so selectFavorite
		// handles all three.
		favoritesList = new ListScreen("Favorites",
				items, this, 600);

		favoritesList.addCommand(reloadCommand);

		navigator.push(favoritesList);
	}

	/** Handles selection at top level */

	private void handleMainSelection() {

		String item = (String) mainList.getItem(
				mainList.getSelectedIndex());

		if (item.equals("Favorites")) {
			showFavorites();
		}
		else if (item.equals("Category Search")) {
			showCategory(0, "Category Search");
		}
		else if (item.equals("Name Search")) {
			showNameSearch();
		}
		else if (item.equals("Menus")) {
			showMenus();
		}
		else if (item.equals("User Modified")) {
			showUserModified();
		}
		else if (item.equals("Quick Entry")) {
			// Quick Entry returns no food: id -1 and an empty name with result code 1.
			selectedId = -1;
			selectedName = "";
			listener.onResult(this, 1);
		}
		else if (item.equals("New Food")) {
			// The form reports back through onResult, which reads foodForm.food.
			foodForm = new FoodEditForm(new ItemRecord(), this);
			App.navigator().push(foodForm);
		}
	}

	/** Displays list of user-modified foods */

	private void showUserModified() {
		Vector items = App.userFoods().loadAll(new NamedValue());
		items = Utils.sortedByName(items);
		favoritesList = new ListScreen("User Modified",
				items, this, 600);
		navigator.push(favoritesList);
	}

	/** Displays meal menus */

	private void showMenus() {

		menuList = new ListScreen("Food Menus",
				App.menuStore().loadAll(),
				this, 200);

		// A new delete command is made each time, and commandAction compares against the latest
		// one.
		deleteMenuCommand = new Command("Delete Menu",
				Command.SCREEN, 5);

		menuList.addCommand(deleteMenuCommand);
		navigator.push(menuList);
	}

	/** Responds to selection in favorites list */

	private void selectFavorite() {
		NamedValue favorite = (NamedValue)
			favoritesList.getItem(
					favoritesList.getSelectedIndex());
		selectedName = favorite.text;
		selectedId = favorite.code;
		// Result code 1 returns a single food by id and name.
		listener.onResult(this, 1);
	}

	/** User selected a MenuItem */

	private void selectMenu() {
		NamedValue menu = (NamedValue)
			menuList.getItem(menuList.getSelectedIndex());
		selectedId = menu.code;
		// Result code 2 returns a meal menu id.
		listener.onResult(this, 2);
	}

	/** Handles selection from a category screen */

	private void handleListSelection(ListScreen listScreen) {
		Object item = listScreen.getItem(
				listScreen.getSelectedIndex());

		// category selected

		if (item instanceof FolderNode) {
			FolderNode folder = (FolderNode) item;

			// if folder is empty, return it as the result in
			// category mode; or go to it in food selection mode.

			if (folder.children.length == 0) {
				// Only an empty folder can be returned in category mode; any other folder opens as
				// a sub-list, whose code is used as the category index.
				if (mode == 4) {
					selectedId = folder.code;
					listener.onResult(this, 3);
				}
				else {
					showCategory(folder.code,folder.text);
				}
			}
			else {
				showCategory(folder.code, folder.text);
			}
		}
		else {

			// select food item and return it to caller

			NamedValue selectedItem = (NamedValue) item;
			selectedName = selectedItem.text;
			selectedId = selectedItem.code;
			listener.onResult(this, 1);
		}
	}


	// -------------------------------------------------------
	// Notifications
	// -------------------------------------------------------

	/** Waits for a form to modify user foods. The only form
	 * this can be is FoodEditForm
	 */

	public final void onResult(Object form, int resultCode) {
		// Result code 1 means the edited food was saved; it is passed on as code 4 with the new
		// record id and name.
		if (resultCode == 1) {
			ItemRecord food = foodForm.food;
			selectedId = food.recordId;
			selectedName = food.name;

			// return the newly entered food item to caller

			listener.onResult(this, 4);
		}
	}

	/** Performs name search on background thread */

	public final void execute() {
		// The progress maximum is set before the search so the progress bar has a range.
		TaskRunner.getInstance().setProgressMax(DataStore.cacheLimit);
		matches = App.userFoods().search(searchText);
	}

	/** Displays search result on main thread */

	public final void taskDone(int resultCode) {
		if (resultCode == 1) {
			// An empty result shows an alert instead of an empty list.
			if (matches.size() > 0) {
				String title = "Matching '" + searchText + "'";

				favoritesList = new ListScreen(title,
						matches, this, 600);
				navigator.push(favoritesList);
			}
			else {
				String t = "No matches found for '" + searchText + "'";
				navigator.showAlert("Information", t,
						null, AlertType.INFO);
			}
		}
	}

}
