/*
 * Runs the whole MIDlet in MicroEmulator through Phone and carries out each job as a user would,
 * with commands, keys, list picks and typed fields, then checks the screens and the stored data.
 * Each test begins with Phone.start or Phone.trial, which reset App's static state and start on an
 * empty in-memory record store, so tests share no data. Results are read both from what the screen
 * draws (screenText, listItems, text) and from the live objects behind it (day, days, entry,
 * App.config). Phone.restart quits as Exit does and starts again over the same store, which is how
 * the tests check that data is kept.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job of ../shared/JOBS.md, each run from the MIDlet's start as a user runs it. */
public class JobsTest {

    /**
     * Day stamps in these tests are compared against this key, read from the clock once when the
     * class loads.
     */
    static final int TODAY = Utils.dateToKey(new Date());

    /**
     * Works only while an Alert is the current screen; the tests use it to read refusal messages.
     */
    static String alertText() {
        return ((Alert) current()).getString();
    }



    /**
     * Gives the meal number of each line in order, which shows where adds, pastes and moves put
     * lines.
     */
    static int[] meals(FoodDiary day) {
        int[] meals = new int[day.foodLines.size()];
        for (int i = 0; i < meals.length; i++) meals[i] = ((LogEntry) day.foodLines.elementAt(i)).meal;
        return meals;
    }

    @Test
    public void startShowsTheTrialGateAndTrialOpensTheMenu() throws Exception {
        // A fresh start shows the About canvas as a trial gate with Trial, Register and Back, and
        // Trial opens the main menu.
        start();
        assertTrue(current() instanceof AboutCanvas);
        assertTrue(screenText().containsAll(Arrays.asList("Trial", "Day 1 of 5")));
        assertEquals(Arrays.asList("Trial", "Register", "Back"), commands());
        command("Trial");
        assertEquals(Arrays.asList("Food Log", "Summary", "Chart", "Foods", "Goals", "Options",
            "About/Register", "Load Data"), listItems());
        // Back on the gate quits, so the emulator no longer runs the MIDlet.
        start();
        command("Back");
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof com.mellafen.Main);
    }

    @Test
    public void aWrongRegistrationCodeIsRefused() throws Exception {
        start();
        // A code that does not match the name brings up an alert, and neither remember nor label
        // in the config is set.
        command("Register");
        type("Name", "Ann Lee");
        type("Registration Code", "123456");
        command("OK");
        assertEquals("Invalid Registration Code for 'Ann Lee'", alertText());
        assertFalse(App.config().remember);
        assertEquals("", App.config().label);
        command("Done");
        command("Back");
        assertTrue(screenText().contains("Trial"));
    }

    @Test
    public void foodLogAddsFoodsToMeals() throws Exception {
        trial();
        choose("Food Log");
        // Firing on row 0, the first meal's header, opens the Add Food list.
        pick(0);
        assertEquals(Arrays.asList("Category Search", "Name Search", "Favorites", "User Modified", "Menus",
            "Quick Entry", "New Food"), listItems());
        choose("Category Search");
        choose("Fruit");
        choose("Banana");
        // Quantity 2 in the food's default unit gives 210 Calories; switching the unit to g and
        // typing 236 gives the same 210, so 236 g equals two of the default unit.
        type("Quantity", "2");
        assertEquals("210", text("Calories"));
        assertEquals("54", text("Carbohydrate"));
        ChoiceGroup units = (ChoiceGroup) ((Form) current()).get(2);
        select(units, 1, true);
        type("Quantity", "236");
        assertEquals("g", units.getString(units.getSelectedIndex()));
        assertEquals("210", text("Calories"));
        command("OK");
        // Row 2 is the next meal's header once the banana line takes row 1, so the apple goes to
        // meal 1. The banana line holds 210 kcal and the apple 95, so the total is 30500 and the
        // canvas shows 305 Cals.
        addFood(2, "Fruit", "Apple", "1");
        FoodDiary day = day();
        assertEquals(2, day.foodLines.size());
        assertArrayEquals(new int[] {0, 1}, meals(day));
        assertEquals(30500, day.totals[0]);
        assertTrue(screenText().contains("305 Cals"));

        pick(4);
        // Name Search matches part of a name; choosing a result opens its entry form with the name
        // filled in.
        choose("Name Search");
        typeInBox("kiw");
        command("Find");
        assertEquals(Arrays.asList("Kiwi fruit"), listItems());
        choose("Kiwi fruit");
        assertEquals("Kiwi fruit", ((TextField) ((Form) current()).get(0)).getString());
        // Two Backs return from the entry form to the search text box, where a query with no match
        // raises an alert.
        command("Back");
        command("Back");
        typeInBox("zzz");
        command("Find");
        assertEquals("No matches found for 'zzz'", alertText());
    }

    @Test
    public void selectingALineEditsIt() throws Exception {
        trial();
        choose("Food Log");
        addFood(0, "Fruit", "Banana", "1");
        // Row 1 is the banana line; firing on a line opens its entry form, and OK replaces that
        // line, so the count stays 1 and the value triples to 31500.
        pick(1);
        assertEquals("1", text("Quantity"));
        type("Quantity", "3");
        command("OK");
        assertEquals(1, day().foodLines.size());
        LogEntry line = (LogEntry) day().foodLines.elementAt(0);
        assertEquals(300, line.amount);
        assertEquals(31500, line.values[0]);
        assertEquals(31500, day().totals[0]);
    }

    @Test
    public void clipboardSelectionAndFolding() throws Exception {
        trial();
        choose("Food Log");
        addFood(0, "Fruit", "Banana", "1");
        addFood(2, "Fruit", "Apple", "1");
        // Copy followed by Paste on a later meal's header adds a copy of the line to that meal,
        // and Cut removes the line but keeps it for Paste, which puts a meal-0 line back.
        moveTo(1);
        command("Copy");
        moveTo(4);
        command("Paste");
        assertArrayEquals(new int[] {0, 1, 2}, meals(day()));
        moveTo(1);
        command("Cut");
        assertArrayEquals(new int[] {1, 2}, meals(day()));
        command("Paste");
        assertArrayEquals(new int[] {0, 1, 2}, meals(day()));
        // Deleting the meal-1 apple leaves two bananas of 10500 each, 21000 in all.
        moveTo(3);
        command("Delete");
        assertArrayEquals(new int[] {0, 2}, meals(day()));
        assertEquals(21000, day().totals[0]);

        // Copy Day then Paste on the empty next day fills it; a second Paste onto a day that has
        // lines asks first, and OK replaces them rather than appending, so the count stays 2.
        command("Copy Day");
        command("Next Date");
        command("Paste");
        assertEquals(2, day().foodLines.size());
        command("Paste");
        assertTrue(alertText().startsWith("Paste Day?"));
        command("OK");
        assertEquals(2, day().foodLines.size());

        // In multi-select mode Fire toggles selection flags, one per line, instead of opening an
        // editor, and firing row 0 again clears what it set; Back leaves the mode.
        command("Multi-Select Mode");
        pick(0);
        assertTrue(Arrays.equals(new boolean[] {true, false}, (boolean[]) field(current(), "selected")));
        pick(0);
        pick(4);
        assertTrue(Arrays.equals(new boolean[] {false, true}, (boolean[]) field(current(), "selected")));
        command("Back");
        assertTrue(commands().contains("Multi-Select Mode"));

        // Meal +/- folds the meal under the cursor and hides one row; the first All +/- unfolds
        // everything, and the second folds all meals, two rows fewer than unfolded.
        int rows = ((Vector) field(current(), "rows")).size();
        moveTo(0);
        command("Meal +/-");
        assertEquals(rows - 1, ((Vector) field(current(), "rows")).size());
        command("All +/-");
        assertEquals(rows, ((Vector) field(current(), "rows")).size());
        command("All +/-");
        assertEquals(rows - 2, ((Vector) field(current(), "rows")).size());
    }

    @Test
    public void makeFoodAndMakeMenu() throws Exception {
        trial();
        choose("Food Log");
        addFood(0, "Fruit", "Banana", "1");
        addFood(2, "Fruit", "Apple", "1");
        command("Multi-Select Mode");
        pick(1);
        pick(3);
        // Make Food sums the selected lines into a new food form, 105 + 95 giving 200 Calories and
        // 52.1 carbohydrate, and OK stores it in App.userFoods under its name.
        command("Make Food");
        assertEquals("200", text("Calories"));
        assertEquals("52.1", text("Carbohydrate"));
        type("Food Name", "Fruit bowl");
        command("OK");
        assertEquals("Fruit bowl", ((NamedValue) App.userFoods().search("fruit bowl").elementAt(0)).text);

        // Light is saved with one selected line and Both with two. Choosing a menu from a meal's
        // Add Food list copies its lines into that meal, so Light adds one 105-kcal line to meal 3
        // and Both adds two lines to meal 0.
        pick(1);
        command("Make Menu");
        typeInBox("Light");
        command("OK");
        pick(1);
        pick(3);
        command("Make Menu");
        typeInBox("Both");
        command("OK");
        command("Back");
        pick(5);
        choose("Menus");
        assertEquals(2, listItems().size());
        choose("Light");
        assertArrayEquals(new int[] {0, 1, 3}, meals(day()));
        assertEquals(30500, day().totals[0]);
        pick(0);
        choose("Menus");
        // Delete Menu acts on the menu under the cursor, which leaves only Both.
        moveTo(listItems().indexOf("Light"));
        command("Delete Menu");
        assertEquals(Arrays.asList("Both"), listItems());
        choose("Both");
        assertArrayEquals(new int[] {0, 0, 0, 1, 3}, meals(day()));
    }

    @Test
    public void datesWeightAndDaySummary() throws Exception {
        trial();
        choose("Food Log");
        // Next Date and Prev Date step the editor's day, keys 3 and 1 step forward and back, and
        // Goto Today returns to today.
        command("Next Date");
        assertEquals(Utils.addDays(TODAY, 1), day().timestamp);
        command("Prev Date");
        command("Prev Date");
        assertEquals(Utils.addDays(TODAY, -1), day().timestamp);
        key(Canvas.KEY_NUM3);
        assertEquals(TODAY, day().timestamp);
        key(Canvas.KEY_NUM1);
        assertEquals(Utils.addDays(TODAY, -1), day().timestamp);
        command("Goto Today");
        assertEquals(TODAY, day().timestamp);
        command("Goto Date");
        // The date is set on the event thread, where the emulator makes its own edits, before OK
        // jumps to that day.
        final DateField date = dateField();
        onEventThread(new Runnable() {
            public void run() { date.setDate(Utils.keyToDate(Utils.addDays(TODAY, -7))); }
        });
        command("OK");
        assertEquals(Utils.addDays(TODAY, -7), day().timestamp);

        // The weight typed as 72.5 is kept in hundredths as 7250.
        command("Weight");
        typeInBox("72.5");
        command("OK");
        assertEquals(7250, day().weight);

        addFood(0, "Fruit", "Banana", "1");
        // Key 9 opens the day summary canvas, and picking row 1 there sets config.barNutrient to 1
        // while the carbohydrate figure still shows.
        key(Canvas.KEY_NUM9);
        assertTrue(current() instanceof DaySummaryCanvas);
        assertTrue(screenText().containsAll(Arrays.asList("105 Cals", "27g Carb")));
        pick(1);
        assertEquals(1, App.config().barNutrient);
        assertTrue(screenText().contains("27g Carb"));
    }

    @Test
    public void leavingTheEditorKeepsTheDayAcrossARestart() throws Exception {
        trial();
        choose("Food Log");
        addFood(0, "Fruit", "Banana", "1");
        // Back out of the editor saves the day, so the index has today's entry with 10500 kcal
        // before any restart.
        command("Back");
        assertEquals(1, days());
        assertEquals(TODAY, entry(0).dayStamp);
        assertEquals(10500, entry(0).totals[0]);
        // After the restart the gate shows again, and the line is read back from the store.
        restart();
        command("Trial");
        choose("Food Log");
        assertEquals("Banana", ((LogEntry) day().foodLines.elementAt(0)).name);
        assertEquals(10500, day().totals[0]);
    }

    @Test
    public void summaryListsDaysAndRunsItsTasks() throws Exception {
        trial();
        choose("Food Log");
        addFood(0, "Fruit", "Banana", "1");
        // Today holds the banana at 105 kcal and yesterday the apple at 95; Summary lists the
        // newer day first.
        command("Prev Date");
        addFood(0, "Fruit", "Apple", "1");
        command("Back");
        choose("Summary");
        String today = Utils.formatDate(TODAY);
        String yesterday = Utils.formatDate(Utils.addDays(TODAY, -1));
        assertTrue(screenText().indexOf(today) < screenText().indexOf(yesterday));
        assertTrue(screenText().containsAll(Arrays.asList("105", "95")));
        // Select on the first row opens that day in the editor.
        command("Select");
        assertEquals(TODAY, day().timestamp);
        command("Back");

        // Row 1 of the summary is yesterday; after OK its entry is totals-only, and it is entry(0)
        // because the index runs oldest first.
        moveTo(1);
        command("Keep Totals only");
        command("OK");
        assertEquals(2, days());
        assertTrue(entry(0).totalsOnly);
        assertEquals(9500, entry(0).totals[0]);
        assertNull(App.dayStore().readRecord(Utils.addDays(TODAY, -1)));

        // Compact Database keeps today's full record readable with its one line.
        command("Compact Database");
        command("OK");
        assertEquals(1, App.dayStore().readRecord(TODAY).foodLines.size());

        // Delete asks first: Back cancels and both days stay, then OK removes today and leaves
        // yesterday.
        moveTo(0);
        command("Delete");
        command("Back");
        assertEquals(2, days());
        command("Delete");
        command("OK");
        assertEquals(1, days());
        assertEquals(Utils.addDays(TODAY, -1), entry(0).dayStamp);

        // In multi-select mode Select marks the row, and Delete with OK removes the last day;
        // Refresh Display then shows an empty table with its top row back at 0.
        command("Multi-Select Mode");
        command("Select");
        command("Delete");
        command("OK");
        assertEquals(0, days());
        command("Refresh Display");
        TableView table = (TableView) ((BaseCanvas) current()).keyHandler;
        assertEquals(0, table.rowCount);
        assertEquals(0, table.topRow);
    }

    @Test
    public void chartPlotsTheChosenDaysAndSeries() throws Exception {
        trial();
        choose("Food Log");
        addFood(0, "Fruit", "Banana", "1");
        command("Back");
        choose("Chart");
        // The chart opens on 10 days of calories. Plot days of 0 is raised to 1, 9999 is capped at
        // 365, and entry 4 of the Plot choice switches the series to weight.
        assertTrue(screenText().containsAll(Arrays.asList("Last 10 days", "Cals")));
        command("Options");
        type("Plot days", "0");
        select(item("Plot"), 4, true);
        command("OK");
        assertEquals(1, App.config().chartDays);
        assertTrue(screenText().containsAll(Arrays.asList("Last 1 days", "Wgt")));
        command("Options");
        type("Plot days", "9999");
        command("OK");
        assertEquals(365, App.config().chartDays);
        // Expand shows the chart alone with only Back and no Last N days caption; two Backs return
        // first to the chart and then to the main menu.
        command("Expand");
        assertEquals(Arrays.asList("Back"), commands());
        assertFalse(screenText().contains("Last 365 days"));
        command("Back");
        assertTrue(commands().contains("Expand"));
        command("Back");
        assertTrue(listItems().contains("Chart"));
    }

    @Test
    public void foodsBrowseEditSaveAndDelete() throws Exception {
        trial();
        choose("Food Log");
        addFood(0, "Fruit", "Banana", "1");
        addFood(2, "Fruit", "Apple", "1");
        // After the apple line is deleted, Favorites still lists Apple until Reload Favorites,
        // after which only Banana remains.
        moveTo(3);
        command("Delete");
        command("Back");
        choose("Foods");
        choose("Favorites");
        assertEquals(Arrays.asList("Apple", "Banana"), listItems());
        command("Reload Favorites");
        assertEquals(Arrays.asList("Banana"), listItems());
        command("Back");
        command("Back");
        // Foods offers the same searches as Add Food but has no Menus or Quick Entry.
        choose("Foods");
        assertEquals(Arrays.asList("Category Search", "Name Search", "Favorites", "User Modified", "New Food"),
            listItems());
        choose("Category Search");
        choose("Fruit");
        choose("Apple");
        assertEquals("Apple", text("Food Name"));
        assertEquals("182", text("Weight"));
        assertEquals("95", text("Calories"));
        assertEquals("Fruit", ((StringItem) item("Category")).getText());
        // Saving a food is refused for a blank name and for a name that already exists; renaming
        // Apple to Green apple is accepted and returns to the main menu.
        type("Food Name", " ");
        command("OK");
        assertEquals("Name must be entered", alertText());
        command("Done");
        type("Food Name", "Banana");
        command("OK");
        assertEquals("Name already exists", alertText());
        command("Done");
        type("Food Name", "Green apple");
        command("OK");
        assertTrue(listItems().contains("Foods"));

        choose("Foods");
        choose("New Food");
        type("Food Name", "Porridge");
        type("Weight", "250");
        type("Calories", "160");
        // Category is set through the item's default command, which opens the category list and
        // writes the choice back to the form.
        itemCommand("Category");
        choose("Bread and Cereals");
        assertEquals("Bread and Cereals", ((StringItem) item("Category")).getText());
        command("OK");
        choose("Foods");
        choose("User Modified");
        assertEquals(Arrays.asList("Green apple", "Porridge"), listItems());
        choose("Porridge");
        assertEquals("160", text("Calories"));
        // Deleting a user food, confirmed with OK, also removes it from category search.
        command("Delete");
        command("OK");
        choose("Foods");
        choose("Category Search");
        choose("Bread and Cereals");
        assertFalse(listItems().contains("Porridge"));

        command("Back");
        command("Back");
        choose("New Food");
        // A name with accented letters is saved and then matched as a duplicate when entered
        // again.
        type("Food Name", "Cr\u00e8me br\u00fbl\u00e9e");
        command("OK");
        choose("Foods");
        choose("New Food");
        type("Food Name", "Cr\u00e8me br\u00fbl\u00e9e");
        command("OK");
        assertEquals("Name already exists", alertText());
    }

    @Test
    public void goalsAreKeptInTheConfig() throws Exception {
        trial();
        choose("Goals");
        // Goals are typed as whole numbers and kept in config.goals in the order calories,
        // carbohydrate, protein, fat, and a restart shows them again.
        type("Calories", "2000");
        type("Carbohydrate", "250");
        type("Protein", "60");
        type("Fat", "70");
        command("OK");
        assertArrayEquals(new int[] {2000, 250, 60, 70}, App.config().goals);
        restart();
        command("Trial");
        choose("Goals");
        assertEquals("2000", text("Calories"));
        assertEquals("70", text("Fat"));
    }

    @Test
    public void optionsRefuseAnInvalidPairAndKeepAValidOne() throws Exception {
        trial();
        choose("Options");
        // Options refuses Keep Totals of 0 and a Delete After that is not above Keep Totals,
        // naming the rule in an alert; a valid pair is saved together with the unit, font and
        // status bar choices.
        type("Keep Totals", "0");
        command("OK");
        assertEquals("Keep Totals only value must be > 0", alertText());
        command("Done");
        type("Keep Totals", "30");
        type("Delete After", "20");
        command("OK");
        assertEquals("Delete After value must be > Keep Totals only value", alertText());
        command("Done");
        type("Delete After", "60");
        // Index 1 of Body Weight is lb and index 1 of Default Food is oz; index 0 of Use Small
        // Font turns it on, and index 1 of Show Status Bar turns it off.
        select(item("Body Weight"), 1, true);
        select(item("Default Food"), 1, true);
        select(item("Use Small Font"), 0, true);
        select(item("Show Status Bar"), 1, true);
        command("OK");
        Config config = App.config();
        assertEquals(30, config.keepTotalsDays);
        assertEquals(60, config.deleteDays);
        assertEquals("lb", config.weightUnit);
        assertEquals("oz", config.foodUnit);
        assertTrue(config.useSmallFont);
        assertFalse(config.showStatusBar);
    }

    @Test
    public void aboutFromTheMenuReturnsToIt() throws Exception {
        trial();
        // Opened from the menu, About shows no Trial command, and its Back returns to the menu
        // rather than quitting.
        choose("About/Register");
        assertEquals(Arrays.asList("Register", "Back"), commands());
        assertTrue(screenText().contains("Day 1 of 5"));
        command("Back");
        assertTrue(listItems().contains("About/Register"));
    }

    @Test
    public void loadDataFillsTheDayStore() throws Exception {
        trial();
        // Backing out of Load Data adds no days.
        choose("Load Data");
        command("Back");
        assertEquals(0, days());
        choose("Load Data");
        assertNotNull(dateField());
        // 5 days with 8 lines fill the five days ending today, oldest first, each with at least 4
        // lines.
        type("Days", "5");
        type("Lines", "8");
        command("OK");
        assertEquals(5, days());
        for (int i = 0; i < 5; i++) {
            assertEquals(Utils.addDays(TODAY, i - 4), entry(i).dayStamp);
            assertTrue(App.dayStore().readRecord(entry(i).dayStamp).foodLines.size() >= 4);
        }
        choose("Load Data");
        // With Lines set to 0, OK still returns to the main menu.
        type("Lines", "0");
        command("OK");
        assertTrue(listItems().contains("Load Data"));
    }

    @Test
    public void quitSavesEverythingAndARestartReadsItBack() throws Exception {
        trial();
        choose("Foods");
        choose("New Food");
        type("Food Name", "Porridge");
        command("OK");
        choose("Food Log");
        addFood(0, "Fruit", "Banana", "1");
        // The restart quits as Exit does, so the new food, the favorite and the day's line must
        // all come back from the store.
        restart();
        assertTrue(screenText().contains("Day 1 of 5"));
        command("Trial");
        // topIds(20) holds one id, that of the banana logged before the restart.
        assertEquals(1, App.favorites().topIds(20).length);
        choose("Food Log");
        assertEquals(1, day().foodLines.size());
        command("Back");
        choose("Foods");
        choose("User Modified");
        assertEquals(Arrays.asList("Porridge"), listItems());
    }
}
