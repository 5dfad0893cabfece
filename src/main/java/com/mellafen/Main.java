/*
 * Starts the app by storing today's date key as the current day and building the eight-entry main
 * menu. Depending on config.remember, the navigator root is either the menu or an AboutCanvas.
 * commandAction creates the screen for the chosen menu entry and pushes it on App.navigator().
 * Screens built with this as their listener report back through onResult. onResult compares the
 * sender with the dialog, findScreen and detailScreen fields to decide whether to quit, open a
 * FoodEditForm or pop back to the menu.
 */
package com.mellafen;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AboutCanvas;
import unnamed.App;
import unnamed.ChartCanvas;
import unnamed.DailyListScreen;
import unnamed.DataModel;
import unnamed.DayEditorCanvas;
import unnamed.FoodBrowser;
import unnamed.FoodEditForm;
import unnamed.GoalsForm;
import unnamed.ListScreen;
import unnamed.LoadDataForm;
import unnamed.OptionsForm;
import unnamed.Utils;

/**
 * Root screen of the application. It owns the main menu and receives results from the dialogs and
 * screens it opens through onResult.
 */
public class Main extends MIDlet implements CommandListener, DataModel {

    /**
     * Kept so commandAction can read the selected index, and so onResult can make it the root or
     * pop back to it.
     */
    private ListScreen menu;
    /**
     * Holds the AboutCanvas opened last, whether in startup mode 1 or menu mode 2. onResult
     * matches it by identity, so once a new one is opened, results from an older one are no longer
     * matched.
     */
    private AboutCanvas dialog;
    /**
     * Compared by identity in onResult to route the browser's results.
     */
    private FoodBrowser findScreen;
    private FoodEditForm detailScreen;

    public Main() {
        App.init(this);

        // Initialize index of the selected day.
        int today = Utils.dateToKey(new Date());
        // The key has the form year*10000 + month*100 + day, as built by Utils.dateToKey.
        App.setCurrentDay(today);

        // Initialize the main menu.
        menu = new ListScreen("MellaFen", new String[] {
            "Food Log",
            "Summary",
            "Chart",
            "Foods",
            "Goals",
            "Options",
            "About/Register",
            "Load Data"
        }, this);

        // Show the registration screen on startup unless the config says to skip it.
        if (App.config().remember) {
            // When the config skips the registration screen, the menu is shown directly. Otherwise
            // the menu appears only after the dialog reports back in onResult.
            App.navigator().setRoot(menu);
        }
        else {
            dialog = new AboutCanvas(1, this);
            App.navigator().setRoot(dialog);
        }
    }

    /**
     * Runs on first start and on every resume after pauseApp, and only asks the navigator to
     * refresh.
     */
    public final void startApp() throws MIDletStateChangeException {
        App.navigator().refresh();
    }

    public final void pauseApp() {
    }

    /**
     * Saves through App.saveAll whether or not destruction is unconditional.
     */
    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        App.saveAll();
    }

    /**
     * BACK and EXIT both quit before any menu selection is looked at.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.BACK) {
            App.quit();
            return;
        }

        if (c.getCommandType() == Command.EXIT) {
            App.quit();
            return;
        }

        // The selected index follows the order of the menu strings built in the constructor, so
        // reordering that array requires reordering these cases.
        if (c == List.SELECT_COMMAND) {
            switch (menu.getSelectedIndex()) {
                case 0: // Log
                    // loadDay runs before push, so the editor already holds the day's data when it
                    // is first shown.
                    DayEditorCanvas dayEditor = new DayEditorCanvas(this);
                    dayEditor.loadDay();
                    App.navigator().push(dayEditor);
                    break;
                case 1: // Summary
                    // Given null rather than this, so this screen is not passed as its listener.
                    DailyListScreen dailyList = new DailyListScreen(null);
                    App.navigator().push(dailyList);
                    break;
                case 2: // Chart
                    ChartCanvas chartScreen = new ChartCanvas();
                    App.navigator().push(chartScreen);
                    break;
                case 3: // Food browser
                    // Stored in a field so onResult can tell results from this browser apart from
                    // other senders.
                    findScreen = new FoodBrowser("Find Food", 2, this);
                    break;
                case 4: // Goals
                    GoalsForm goalsForm = new GoalsForm();
                    App.navigator().push(goalsForm);
                    break;
                case 5: // Options
                    OptionsForm optionsForm = new OptionsForm();
                    App.navigator().push(optionsForm);
                    break;
                case 6: // About
                    // Replaces the startup dialog reference, so onResult now matches this
                    // instance.
                    dialog = new AboutCanvas(2, this);
                    App.navigator().push(dialog);
                    break;
                case 7: // Load data
                    LoadDataForm loadForm = new LoadDataForm();
                    App.navigator().push(loadForm);
                    break;
            }

            return;
        }
    }

    /**
     * Routing is by sender identity. A result from any sender other than these three fields is
     * ignored.
     */
    public final void onResult(Object sender, int result) {
        if (sender == dialog) {
            // Result 2 quits. Any other result makes the menu the root, and this is how the
            // startup dialog leads to the menu.
            if (result == 2) {
                App.quit();
            }
            else {
                App.navigator().setRoot(menu);
                App.navigator().refresh();
            }
            return;
        }

        if (sender == findScreen) {
            if (result == 1) {
                // selectedId is read from the browser when the result arrives and handed to a new
                // FoodEditForm.
                int id = findScreen.selectedId;
                detailScreen = new FoodEditForm(id, this);
                App.navigator().push(detailScreen);
            }
            else if (result == 4) {
                // Result 4 pops the navigator back to the menu. Other results do nothing here.
                App.navigator().popTo(menu);
            }

            return;
        }

        if (sender == detailScreen) {
            if (result == 1) {
                // Result 1 from the edit form pops back to the menu. Other results do nothing
                // here.
                App.navigator().popTo(menu);
            }

            return;
        }
    }
}
