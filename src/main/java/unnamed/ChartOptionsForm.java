/*
 * Lets the user choose how many days to plot and which series to show, starting from the shared
 * settings object returned by App.config(). On OK the day count is clamped and written back with
 * the series flags into that same object, the screen is popped and the listener gets result code
 * 1; Back only pops.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** Selects the days and series to plot */

public final class ChartOptionsForm
		extends Form implements CommandListener {

	/**
	 * The order must match settings.chartSeries, one flag per series.
	 */
	private static final String[] LABELS = {
		"Calories (kcal)", "Carbohydrate (g)", "Protein (g)",
		"Fat (g)", "Weight"
	};

	// input
	private TextField daysField;
	private ChoiceGroup seriesChoice;

	// listener
	private DataModel listener;

	// config
	private Config settings;

	public ChartOptionsForm(DataModel listener) {
		super("Chart Options");

		this.listener = listener;

		daysField = new TextField("Plot days", "10",
				4, TextField.NUMERIC);

		seriesChoice = new ChoiceGroup("Plot",
				Choice.MULTIPLE, LABELS, null);

		append(daysField);
		append(seriesChoice);

		// read options

		settings = App.config();
		daysField.setString(String.valueOf(settings.chartDays));

		// Each flag index is used as a choice index, so chartSeries must not hold more entries
		// than the five labels.
		boolean[] flags = settings.chartSeries;
		for (int i = 0; i < flags.length; i++) {
			seriesChoice.setSelectedIndex(i, flags[i]);
		}

		addCommand(new Command("OK", Command.OK, 0));
		addCommand(new Command("Back", Command.BACK, 99));
		setCommandListener(this);
	}

	public final void commandAction(Command cmd, Displayable source) {

		// go back to the previous screen

		if (cmd.getCommandType() == Command.BACK) {
			App.navigator().pop();
		}

		// set options and notify the listener

		if (cmd.getCommandType() == Command.OK) {
			// Empty or unparsable text leaves days at 0, which the clamp below turns into 1; an
			// entry of 400 becomes 365.
			int days = 0;

			try {
				days = Integer.parseInt(daysField.getString());
			}
			catch (NumberFormatException e) {}

			if (days <= 0) {
				days = 1;
			}

			if (days > 365) {
				days = 365;
			}

			// populate settings

			settings.chartDays = days;

			// This is the settings object's own array, so writing into it updates the settings in
			// place.
			boolean[] flags = settings.chartSeries;
			for (int i = 0; i < flags.length; i++) {
				flags[i] = seriesChoice.isSelected(i);
			}

			App.navigator().pop();
			// The listener runs only after both settings have been written, so it sees the new
			// values.
			listener.onResult(this, 1);
		}
	}

}
