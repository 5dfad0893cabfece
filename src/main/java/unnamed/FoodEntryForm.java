package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/** User interface component for editing and saving a LogEntry
 * record
 */

public final class FoodEntryForm
		extends Form
		implements CommandListener, ItemStateListener,
		ItemCommandListener {

	// copy of the edited log entry record
	public LogEntry entry;

	// the food record associated with entry
	private ItemRecord food;

	// close-on-save flag, as passed by the caller
	public boolean closeOnSave;

	// food name
	private TextField nameField;

	// meal label
	private ChoiceGroup mealChoice;

	// quantity (amount eaten)
	private TextField quantityField;
	private ChoiceGroup unitChoice;

	// free-text unit name, for entries without a food record
	private TextField unitsField;

	// actual nutrient values
	private TextField caloriesField;
	private TextField carbsField;
	private TextField proteinField;
	private TextField fatField;

	// these variables keep track of user changed quantities so the
	// calculation is redone only when necessary
	private int originalQuantity;
	private String originalUnit;

	// recalculate nutrient values menu item
	private Command recalcCommand;

	// listener
	private DataModel listener;

	public FoodEntryForm(LogEntry record, boolean closeOnSave,
			DataModel listener) {
		super("Food Entry");

		// save user's changes in a separate copy
		entry = (LogEntry) record.copy();

		this.closeOnSave = closeOnSave;
		this.listener = listener;

		// remember amount and units of quantity
		originalQuantity = record.amount;
		// The entry's quantity and unit are the baseline for detecting a change.
		originalUnit = record.unit;

		// get food metadata itself and use it for the actual
		// nutrient distribution

		this.food = App.userFoods().getItem(record.id);

		// food is null when no stored food matches record.id, and then recalculation never
		// happens.
		nameField = new TextField(null, "", 500,
				TextField.ANY | TextField.INITIAL_CAPS_SENTENCE);

		quantityField = new TextField("Quantity", "", 10,
				TextField.DECIMAL);

		unitChoice = new ChoiceGroup(null, Choice.EXCLUSIVE);
		unitsField = new TextField("Units", "", 100, 0);
		mealChoice = new ChoiceGroup("Meal",
				Choice.EXCLUSIVE, App.mealNames, null);

		caloriesField = new TextField("Calories (kcal)", "",
				10, TextField.DECIMAL);

		carbsField = new TextField("Carbohydrate (g)", "",
				10, TextField.DECIMAL);

		proteinField = new TextField("Protein (g)", "",
				10, TextField.DECIMAL);

		fatField = new TextField("Fat (g)", "",
				10, TextField.DECIMAL);

		// create screen

		append(nameField);
		append(quantityField);

		// either show units edit field, or pull-down with
		// unit name

		if (record.id == -1) {
			// Entries without a food (id -1) take free-text units; the others pick from the list.
			append(unitsField);
		}
		else {
			append(unitChoice);
		}

		append(caloriesField);
		append(carbsField);
		append(proteinField);
		append(fatField);
		append(mealChoice);

		nameField.setString(record.name);
		mealChoice.setSelectedIndex(record.meal, true);
		quantityField.setString(
				Utils.valueToText(record.amount));


		// initialize unit names; use the secondary name if
		// there is one

		String alternate = (food == null
				? null : food.secondaryUnit);
		String quantityUnit = record.unit;

		if (alternate != null && alternate.length() > 0) {
			unitChoice.append(alternate, null);
		}

		// The list order is the alternate unit (if any), then g, then oz.
		unitChoice.append("g", null);
		unitChoice.append("oz", null);

		// units field for entries without a food record

		unitsField.setString(record.unit);


		// are we editing an existing entry? In this case,
		// make sure that the saved unit name is included
		// in the list of available units

		if (quantityUnit != null && quantityUnit.length() > 0
				&& record.amount > 0) {

			int i;
			boolean foundUnit = false;
			String cmp = "";

			// A saved unit that is missing from the list is appended and selected, so editing
			// keeps it.
			for (i = 0; i < unitChoice.size(); i++) {
				cmp = unitChoice.getString(i);

				if (cmp.equals(quantityUnit)) {
					unitChoice.setSelectedIndex(i, true);
					foundUnit = true;
					break;
				}
			}

			// if unit wasn't found, add to the list

			if (!foundUnit) {
				unitChoice.append(quantityUnit, null);
				unitChoice.setSelectedIndex(
						unitChoice.size() - 1, true);
			}
		}
		else {
			// No alternate unit exists in this branch, so index 0 is "g" and 1 is "oz".
			if (alternate != null && alternate.length() > 0) {
				unitChoice.setSelectedIndex(0, true);
			}
			else {
				boolean useGrams =
					App.config().foodUnit.equals("g");
				unitChoice.setSelectedIndex(
						(useGrams ? 0 : 1), true);
			}
		}

		refreshNutrients();


		// focus the name field if the entry has no name yet,
		// otherwise the quantity field

		if (record.name.length() == 0) {
			// The cursor starts in the name field for an unnamed entry, else in the quantity
			// field.
			App.display().setCurrentItem(nameField);
		}
		else {
			App.display().setCurrentItem(quantityField);
		}

		// add menu items

		addCommand(new Command("OK", Command.OK, 0));

		// Recalculate command only for entries that are
		// tied to a food record

		recalcCommand = new Command("Recalculate",
				Command.SCREEN, 10);
		// Recalculate needs a food record, so it is not offered for id -1 entries.
		if (record.id != -1) {
			addCommand(recalcCommand);
		}

		addCommand(new Command("Back", Command.BACK, 99));

		setCommandListener(this);
		setItemStateListener(this);
	}

	public final void commandAction(Command cmd,
			Displayable source) {

		// close without saving record

		if (cmd.getCommandType() == Command.BACK) {
			App.navigator().pop();
			return;
		}

		// save changes

		if (cmd.getCommandType() == Command.OK) {

			// Applies a pending quantity or unit change to the nutrient fields before they are
			// copied below; a recalculation overwrites nutrients the user typed.
			recalculate(false);

			// populate record with user's values

			entry.name = nameField.getString();
			entry.amount = Utils.textToValue(
					quantityField.getString());

			if (entry.id == -1) {
				entry.unit = unitsField.getString();
			}
			else {
				entry.unit = unitChoice.getString(
						unitChoice.getSelectedIndex());
			}

			entry.meal = mealChoice.getSelectedIndex();

			int[] v = entry.values;
			v[0] = Utils.textToValue(
					caloriesField.getString());
			v[1] = Utils.textToValue(
					carbsField.getString());
			v[2] = Utils.textToValue(
					proteinField.getString());
			v[3] = Utils.textToValue(
					fatField.getString());

			App.navigator().pop();

			// listener may be null; the entry is then only kept in this form.
			if (listener != null) {
				listener.onResult(this, 1);
			}
		}
		else if (cmd == recalcCommand) {
			recalculate(true);
		}
	}

	/** Recalculates the nutrient values of the current entry from
	 * the quantity and unit
	 *
	 * @param useUserQuantities override flag; if true, nutrient values
	 * are recalculated even if no changes were made.
	 */

	public final void recalculate(
			boolean useUserQuantities) {

		// recalculate nutrient values

		if (food == null) {
			// Entries without a food record keep whatever nutrients the user typed.
			return;
		}

		int quantity = Utils.textToValue(
				quantityField.getString());
		String unit = unitChoice.getString(
				unitChoice.getSelectedIndex());

		// avoid unneeded recalculation

		if (useUserQuantities
				|| (quantity != originalQuantity
				|| unit.equals(originalUnit) == false)) {

			food.convertValues(entry.values, quantity, unit);
			refreshNutrients();

			// A new baseline, so repeated edits to the same values do not recalculate again.
			originalQuantity = quantity;
			originalUnit = unit;
		}
	}

	/** Updates the nutrient values after a re-calculation */

	private void refreshNutrients() {
		int[] v = entry.values;
		caloriesField.setString(Utils.valueToText(v[0]));
		carbsField.setString(Utils.valueToText(v[1]));
		proteinField.setString(Utils.valueToText(v[2]));
		fatField.setString(Utils.valueToText(v[3]));
	}

	/** Recalculates the nutrient values if the user changes the
	 * quantity or food unit.
	 */

	public final void itemStateChanged(Item item) {
		// Edits to name, nutrients or meal never trigger recalculation.
		if (item == quantityField || item == unitChoice) {
			recalculate(false);
		}
	}

	public final void commandAction(Command cmd, Item item) {
		if (cmd == recalcCommand) {
			recalculate(true);
		}
	}
}
