/*
 * Shows one day's food log as a table of meal header rows, food line rows and a totals footer, and
 * lets the user edit it through commands and number keys. rebuildRows turns day.foodLines into the
 * rows Vector, and paintRow then draw read it back row by row. paintRow stages the row's texts and
 * nutrients in fields that draw uses for each cell. Every edit recalculates totals, marks the day
 * dirty, resets the selection and rebuilds rows, and releaseDay saves a dirty day before another
 * day is loaded or the screen is left. Mode 1 acts on the line under the cursor, and mode 2 adds a
 * checkbox column and acts on checked lines.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class DayEditorCanvas extends BaseCanvas implements Painter,RowPainter,ItemSelectListener,CommandListener,DataModel {
   /**
    * 1 is the normal mode and MODE_MULTISELECT the checkbox mode; only setMode changes it, so
    * columns and commands stay in step with it.
    */
   private int mode;
   private static final int INT_PAIR_TYPE_GROUP = 1;  //Group Header
   private static final int INT_PAIR_TYPE_LINE = 2;  //Line Item
   private static final int INT_PAIR_TYPE_TOTAL = 3;  //Totals footer
   private static final int MODE_MULTISELECT = 2;
   private Command selectCommand;
   private Command nextDateCommand;
   private Command prevDateCommand;
   private Command gotoTodayCommand;
   private Command gotoDateCommand;
   private Command deleteCommand;
   private Command multiSelectCommand;
   private Command pasteCommand;
   private Command weightCommand;
   private Command copyCommand;
   private Command cutCommand;
   private Command copyDayCommand;
   private Command makeFoodCommand;
   private Command makeMenuCommand;
   private Command summaryCommand;
   private Command mealAdjustCommand;
   private Command allAdjustCommand;
   private TextInputBox menuScreen;
   /**
    * One flag per entry of day.foodLines, at the same index. It must be reallocated whenever the
    * number of lines changes, which clearSelection, setMode(2) and setDay do.
    */
   private boolean[] selected;
   private Form gotoDateForm;
   private Alert confirmAlert;
   private TableView grid;
   /**
    * Present as column 0 only in multi-select mode, which is why draw shifts column numbers down
    * by one in that mode.
    */
   private IndexedName checkboxColumn;
   private FoodDiary day;
   /**
    * Each IntPair holds a row type in first. second is a meal index for a header, a foodLines
    * index for a line, and 0 for the footer.
    */
   private Vector rows;
   /**
    * One int[4] of summed nutrient values per meal, recomputed from scratch on every rebuildRows.
    */
   private Object[] mealTotals;
   /**
    * True for a meal with at least one line; only such headers can be collapsed and show a +/-
    * marker.
    */
   private boolean[] groupHasItems;
   private boolean[] groupExpanded;
   /**
    * These four fields are per-row scratch state: paintRow writes them and draw reads them for
    * every cell of the same row.
    */
   private boolean rowChecked;
   private String leftText;
   private String rightText;
   private int[] rowNutrients;
   private DateField dateField;
   private Navigator navigator;
   private Config settings;
   private FoodBrowser foodBrowser;
   private FoodEntryForm editor;
   private DaySummaryCanvas summaryScreen;
   private TextBox weightBox;
   /**
    * Told onResult(this, 1) when the user leaves the screen with Back in normal mode.
    */
   private DataModel parent;
   private Image multiSelectIcon;

   public DayEditorCanvas(DataModel parent) {
      this.parent = parent;
      navigator = App.navigator();
      settings = App.config();

      try {
         multiSelectIcon = Image.createImage("/MultiSelect.png");
      } catch (IOException e1) {
         e1.printStackTrace();
      }

      // The per-meal arrays are sized by the number of meal names, and every group starts
      // expanded.
      rows = new Vector();
      mealTotals = new Object[App.mealNames.length];
      groupHasItems = new boolean[App.mealNames.length];
      groupExpanded = new boolean[App.mealNames.length];

      for (int index = 0; index < mealTotals.length; index++) {
         mealTotals[index] = new int[4];
         groupExpanded[index] = true;
      }

      rowNutrients = new int[4];
      grid = new TableView(this);
      grid.headerVisible = true;
      grid.bordered = false;
      super.renderer = grid;
      super.keyHandler = grid;
      // Narrow checkbox column, created once and inserted or removed by setMode.
      checkboxColumn = new IndexedName("", 11, 0, false);
      Vector columns = grid.columns;
      // Column widths come from text widths plus 10 px padding. With a width of 240, qtyWidth 50
      // and unitWidth 40, max is max(100, 28) = 100, so Food is 100 and the columns total 310,
      // wider than the canvas.
      int qtyWidth = App.largeFont().stringWidth("123.3g") + 10;
      int unitWidth = App.largeFont().stringWidth(App.nutrientNames[1]) + 10;
      int max = Math.max(100, this.getWidth() - qtyWidth - 4 * unitWidth - 2);
      // The header text "Food" is replaced by the day's month and day on every rebuildRows.
      columns.addElement(new IndexedName("Food", Math.min(max, this.getWidth() - qtyWidth), 0, true));
      columns.addElement(new IndexedName("Qty", qtyWidth, 0, true));
      columns.addElement(new IndexedName(App.nutrientNames[0], unitWidth, 0, true));
      columns.addElement(new IndexedName(App.nutrientNames[1], unitWidth, 0, true));
      columns.addElement(new IndexedName(App.nutrientNames[2], unitWidth, 0, true));
      columns.addElement(new IndexedName(App.nutrientNames[3], unitWidth, 0, true));
      grid.cellRenderer = this;
      grid.rowRenderer = this;
      grid.selectionListener = this;

      // The priorities order the commands in the menu, with Back last at 99.
      selectCommand = new Command("Select", Command.SCREEN, 0);
      cutCommand = new Command("Cut", Command.SCREEN, 5);
      copyCommand = new Command("Copy", Command.SCREEN, 10);
      pasteCommand = new Command("Paste", Command.SCREEN, 15);
      deleteCommand = new Command("Delete", Command.SCREEN, 20);
      copyDayCommand = new Command("Copy Day", Command.SCREEN, 25);
      multiSelectCommand = new Command("Multi-Select Mode", Command.SCREEN, 30);
      makeFoodCommand = new Command("Make Food", Command.SCREEN, 35);
      makeMenuCommand = new Command("Make Menu", Command.SCREEN, 40);
      summaryCommand = new Command("Summary", Command.SCREEN, 45);
      weightCommand = new Command("Weight", Command.SCREEN, 50);
      mealAdjustCommand = new Command("Meal +/-", Command.SCREEN, 52);
      allAdjustCommand = new Command("All +/-", Command.SCREEN, 54);
      nextDateCommand = new Command("Next Date", Command.SCREEN, 60);
      prevDateCommand = new Command("Prev Date", Command.SCREEN, 65);
      gotoTodayCommand = new Command("Goto Today", Command.SCREEN, 70);
      gotoDateCommand = new Command("Goto Date", Command.SCREEN, 75);

      this.addCommand(selectCommand);
      this.addCommand(cutCommand);
      this.addCommand(copyCommand);
      this.addCommand(pasteCommand);
      this.addCommand(deleteCommand);
      this.addCommand(copyDayCommand);
      this.addCommand(summaryCommand);
      this.addCommand(weightCommand);
      this.addCommand(mealAdjustCommand);
      this.addCommand(allAdjustCommand);
      this.addCommand(nextDateCommand);
      this.addCommand(prevDateCommand);
      this.addCommand(gotoTodayCommand);
      this.addCommand(gotoDateCommand);
      this.addCommand(new Command("Back", Command.BACK, 99));
      this.setCommandListener(this);
      // Safe before a day is loaded because mode 1 never touches day and rebuildRows is skipped
      // while day is null.
      this.setMode(1);
   }

   private void setMode(int mode) {
      this.mode = mode;
      Vector columns = grid.columns;

      if(mode == 1) {
         // Removing only when present makes repeated calls to setMode(1) leave the columns
         // unchanged.
         if(columns.elementAt(0) == checkboxColumn) {
            columns.removeElementAt(0);
         }

         this.removeCommand(makeMenuCommand);
         this.removeCommand(makeFoodCommand);
         this.addCommand(multiSelectCommand);
      } else {
         // This branch reads day.foodLines, so multi-select mode needs a loaded day.
         columns.insertElementAt(checkboxColumn, 0);
         this.removeCommand(multiSelectCommand);
         this.addCommand(makeMenuCommand);
         this.addCommand(makeFoodCommand);
         // Scrolls back to the left edge so the new checkbox column is visible.
         grid.setScrollX(0);
         selected = new boolean[day.foodLines.size()];
      }

      if(day != null) {
         rebuildRows();
      }

   }

   public final void paint(Graphics graphics) {
      super.paint(graphics);
      int width;
      Font font;
      int height;
      // The bar shows the nutrient indexed by settings.barNutrient, which the summary screen sets.
      // refreshLayout takes the same font height plus one separator line off the grid, so the two
      // must stay in step.
      if(settings.showStatusBar) {
         // Here width holds the index of the nutrient shown in the bar, not a pixel width.
         width = settings.barNutrient;
         font = App.smallFont();
         height = font.getHeight();
         graphics.setFont(font);
         Utils.drawNutrientBar(graphics, 0, this.getHeight() - height, this.getWidth(), height, day.totals[width], settings.goals[width], width, false);
         graphics.setColor(8421504);
         // A separator is drawn just above the bar, which is the extra pixel refreshLayout
         // subtracts.
         graphics.drawLine(0, this.getHeight() - height - 1, this.getWidth(), this.getHeight() - height - 1);
      }

      if(mode == MODE_MULTISELECT) {
         // The mode icon is anchored by its top-right corner to the canvas's top-right corner.
         graphics.drawImage(multiSelectIcon, this.getWidth(), 0, Graphics.TOP | Graphics.RIGHT);
      }

   }

   public final void refreshLayout() {
      int width = this.getWidth();
      int height = this.getHeight();
      if(settings.showStatusBar) {
         height -= App.smallFont().getHeight() + 1;
      }

      // The grid gets the full width and whatever height the status bar leaves.
      grid.setBounds(new Rect(0, 0, width, height));
      super.refreshLayout();
   }

   public final void releaseDay() {
      // Saves only when an edit marked the day dirty, so browsing days without changes writes
      // nothing.
      if(day != null && day.dirty) {
         App.dayStore().saveRecord(day);
      }

   }

   public final void loadDay() {
      // The outgoing day is saved before the field is overwritten, or its edits would be lost.
      this.releaseDay();
      day = App.dayStore().readRecord(App.currentDay());
      // A date with no stored record starts as an empty diary keyed to the current day, and it is
      // only saved once edited.
      if(day == null) {
         day = new FoodDiary();
         day.timestamp = App.currentDay();
      }

      // The cursor goes back to the first row, which is always meal 0's header.
      grid.setSelectedIndex(0);
      this.rebuildRows();
   }

   public final void rebuildRows() {
      Config config = App.config();
      rows.removeAllElements();

      int row;
      for (row = 0; row < mealTotals.length; ++row) {
         // Totals are accumulated again below, so they are cleared first to avoid counting lines
         // twice.
         ItemRecord.resetValues((int[]) mealTotals[row]);
      }

      for (row = 0; row < 4; ++row) {
         groupHasItems[row] = false;
      }

      // Headers are added only forward, so food lines must be ordered by meal. Example: meals
      // [0,2] give G0, L0, G1, G2, L1, G3, Totals.
      row = 0;
      IntPair header = new IntPair(INT_PAIR_TYPE_GROUP, row);
      rows.addElement(header);
      Vector lines = day.foodLines;
      int items = lines.size();
      IntPair selectedPair = null;

      for (int index = 0; index < items; ++index) {
         LogEntry entry = (LogEntry)lines.elementAt(index);
         // Meal totals include every line, even the lines of collapsed groups, which add no row.
         int[] values = (int[]) mealTotals[entry.meal];
         groupHasItems[entry.meal] = true;
         ItemRecord.addValues(values, entry.values);

         IntPair groupRow;
         // Emits a header for each meal skipped since the last line, including meals with no
         // lines.
         while (entry.meal > row) {
            ++row;
            groupRow = new IntPair(INT_PAIR_TYPE_GROUP, row);
            rows.addElement(groupRow);
         }

         // A collapsed group keeps its header row but gets no line rows.
         if (groupExpanded[row]) {
            groupRow = new IntPair(INT_PAIR_TYPE_LINE, index);
            rows.addElement(groupRow);
         }
      }

      // Pads the headers up to group 3; an empty day gives G0, G1, G2, G3, Totals.
      while(row < 3) {
         ++row;
         IntPair selPair = new IntPair(INT_PAIR_TYPE_GROUP, row);
         rows.addElement(selPair);
      }

      IntPair footer = new IntPair(INT_PAIR_TYPE_TOTAL, 0);
      rows.addElement(footer);
      if(config.useSmallFont) {
         grid.setFont(App.smallFont());
      } else {
         grid.setFont(Font.getDefaultFont());
      }

      // The first data column shows the date: column 0 in mode 1, and column 1 when the checkbox
      // column is in front.
      IndexedName dateColumn = (IndexedName)grid.columns.elementAt(mode == 1?0:1);
      dateColumn.name = Utils.formatMonthDay(day.timestamp);
      grid.setRowCount(rows.size());
      // When hidden, only the model is updated; the grid is refreshed once the screen is shown.
      if(this.isShown()) {
         grid.refresh();
         this.repaint();
      }

   }

   public final void paintRow(Graphics graphics, int row, Rect area) {
      IntPair item = (IntPair)rows.elementAt(row);
      // Cleared for every row so a checked line does not leave header or footer rows marked.
      rowChecked = false;
      LogEntry entry;
      if(item.first == INT_PAIR_TYPE_LINE) {
         entry = (LogEntry)day.foodLines.elementAt(item.second);
         if(mode == MODE_MULTISELECT && selected[item.second]) {
            rowChecked = true;
         }

         leftText = entry.name;
         // The quantity is shown with two decimals followed by its unit.
         rightText = FixedPoint.formatFixed(entry.amount, 2, true) + " " + entry.unit;
         System.arraycopy(entry.values, 0, rowNutrients, 0, 4);
      } else if(item.first == INT_PAIR_TYPE_GROUP) {
         graphics.setColor(10066431);
         graphics.fillRect(area.x, area.y, area.width, area.height);
         // The "- " or "+ " marker shows the expand state, and empty groups get two spaces instead
         // so the names stay aligned.
         if(groupHasItems[item.second]) {
            leftText = (groupExpanded[item.second]?"- ":"+ ") + App.mealNames[item.second];
         } else {
            leftText = "  " + App.mealNames[item.second];
         }

         rightText = "";
         System.arraycopy((int[]) mealTotals[item.second], 0, rowNutrients, 0, 4);
      } else if(item.first == INT_PAIR_TYPE_TOTAL) {
         graphics.setColor(6711039);
         graphics.fillRect(area.x, area.y, area.width, area.height);
         leftText = "Totals";
         rightText = "";
         // The footer shows the day's own totals rather than a sum of the meal totals.
         System.arraycopy(day.totals, 0, rowNutrients, 0, 4);
      }

   }

   public final void draw(Graphics graphics, int row, int column, Rect area) {
      String text = "";
      IntPair item = (IntPair)rows.elementAt(row);
      int style = -1;
      // After this shift, column -1 is the checkbox, 0 is the food name, 1 is the quantity and
      // 2..5 are the four nutrients, in either mode.
      if(mode == MODE_MULTISELECT) {
         --column;
      }

      // Unselected line rows get a quantity background and a nutrient background, while the name
      // and checkbox cells stay unfilled. The selected row is left to the grid.
      if(item.first == INT_PAIR_TYPE_LINE && row != grid.selectedIndex) {
         switch (column) {
            case 0:
            case -1:
               break;
            case 1:
               graphics.setColor(16777113);
               graphics.fillRect(area.x, area.y, area.width, area.height);
               break;
            default:
               graphics.setColor(13434828);
               graphics.fillRect(area.x, area.y, area.width, area.height);
         }
      }

      switch(column) {
      case 0:
         text = leftText;
         break;
      case 1:
         text = rightText;
         break;
      case -1:
         // Only line rows have a checkbox; header and footer rows draw an empty cell there.
         if(item.first == INT_PAIR_TYPE_LINE) {
            Utils.drawCheckbox(graphics, area, rowChecked);
            return;
         }
         break;
      default:
         style = 1;
         // column - 2 maps nutrient columns 2..5 onto rowNutrients 0..3, and an UNKNOWN value is
         // shown blank instead of as a number.
         if(rowNutrients[column - 2] == ItemRecord.UNKNOWN) {
            text = "";
         } else {
            text = FixedPoint.formatFixed(rowNutrients[column - 2], 0, false);
         }
      }

      // Insets the text 1 px on each side so it does not touch the cell edges.
      area.width -= 2;
      ++area.x;
      if(row == grid.selectedIndex) {
         Utils.drawClippedText(graphics, text, grid.font, grid.selectedTextColor, style, area);
      } else {
         Utils.drawClippedText(graphics, text, grid.font, 0, style, area);
      }

   }

   public final void onItemSelected(int index) {
      IntPair item = (IntPair)rows.elementAt(index);
      IntPair selPair = null;
      if(mode == 1) {
         LogEntry entry;
         // In normal mode a line opens its editor for the existing entry, and a header starts
         // adding a food. Both answers come back through onResult.
         if(item.first == INT_PAIR_TYPE_LINE) {
            entry = (LogEntry)day.foodLines.elementAt(item.second);
            editor = new FoodEntryForm(entry, false, this);
            navigator.push(editor);
         } else if(item.first == INT_PAIR_TYPE_GROUP) {
            foodBrowser = new FoodBrowser("Add Food", 1, this);
         }
      } else {
         if(item.first == INT_PAIR_TYPE_LINE) {
            selected[item.second] = !selected[item.second];
            this.repaint();
         } else if(item.first == INT_PAIR_TYPE_GROUP) {
            // A collapsed group is expanded first so the lines about to be checked become visible.
            if(!groupExpanded[item.second]) {
               groupExpanded[item.second] = true;
               this.rebuildRows();
            }

            int group = item.second;
            Vector lines = day.foodLines;
            // Counts unchecked lines in the group: any unchecked line checks the whole group, and
            // none unchecked clears it. Three lines with one unchecked give count 1 and all three
            // become checked.
            int count = 0;
            LogEntry entry;
            int index2;
            for (index2 = 0; index2 < lines.size(); ++index2) {
               entry = (LogEntry)lines.elementAt(index2);
               if(entry.meal == group && !selected[index2]) {
                  ++count;
               }
            }

            boolean checked = count != 0;

            for(index2 = 0; index2 < lines.size(); ++index2) {
               entry = (LogEntry)lines.elementAt(index2);
               if(entry.meal == group) {
                  selected[index2] = checked;
               }
            }

            this.repaint();
         }

      }
   }

   /**
    * row here is a foodLines index, not a table row. In mode 1 only the line under the cursor
    * counts, so cut, copy and delete act on one line; in mode 2 the checked lines count.
    */
   private boolean isRowSelected(int row) {
      IntPair selPair;
      if(mode == 1) {
         selPair = (IntPair)rows.elementAt(grid.selectedIndex);
         if(selPair.first == INT_PAIR_TYPE_LINE) {
            if(selPair.second == row) {
               return true;
            } else {
               return false;
            }
         } else {
            return false;
         }
      } else {
         return selected[row];
      }
   }

   public final void commandAction(Command command, Displayable displayable) {
      int dateKey;
      // The dialog-specific branches come first because they share the OK and BACK command
      // types.
      if(command.getCommandType() == Command.OK && displayable == gotoDateForm) {
         dateKey = Utils.dateToKey(dateField.getDate());
         // Reloads only when another date was picked, so OK on the same date does not save and
         // reload.
         if(dateKey != this.day.timestamp) {
            this.setDay(dateKey);
         }

         navigator.pop();
      } else if(command.getCommandType() == Command.BACK && displayable == weightBox) {
         navigator.pop();
      } else if(command.getCommandType() == Command.BACK && displayable == gotoDateForm) {
         navigator.pop();
      } else if(command.getCommandType() == Command.BACK && displayable == summaryScreen) {
         // nothing to do here
      } else if(command.getCommandType() == Command.BACK && displayable == confirmAlert) {
         navigator.pop();
      } else if(command.getCommandType() == Command.OK && displayable == weightBox) {
         // The text is parsed as a fixed-point number, matching the one decimal it was shown with.
         this.day.setWeight(FixedPoint.parseFixed(weightBox.getString()));
         navigator.pop();
      } else if(command == selectCommand) {
         if(grid.selectedIndex != -1) {
            this.onItemSelected(grid.selectedIndex);
         }
      } else if(command == deleteCommand) {
         // Deleting changes the line count, so the selection is reallocated and the cursor reset
         // before the rows are rebuilt.
         this.deleteSelected();
         this.day.recalcTotals();
         this.day.dirty = true;
         grid.setSelectedIndex(0);
         this.clearSelection();
         this.rebuildRows();
      } else if(command == cutCommand) {
         // The lines are copied before they are deleted, since deleting removes the entries
         // copySelected reads.
         this.copySelected();
         this.deleteSelected();
         this.day.recalcTotals();
         this.day.dirty = true;
         grid.setSelectedIndex(0);
         this.clearSelection();
         this.rebuildRows();
      } else if(command == copyCommand) {
         this.copySelected();
         this.clearSelection();
         this.repaint();
      } else if(command == copyDayCommand) {
         this.copyDay();
         this.clearSelection();
         this.repaint();
      } else if(command == pasteCommand) {
         // The clipboard kind is the first argument to App.setClipboard: copySelected uses 1 (paste
         // into a meal) and copyDay uses 2 (replace the whole day).
         if(App.clipboardKind() == 1) {
            this.pasteItems((Vector)App.clipboard());
         } else if(App.clipboardKind() == 2) {
            this.confirmPaste((Vector)App.clipboard());
         }
      } else if(command == mealAdjustCommand) {
         this.toggleGroup(grid.selectedIndex);
      } else if(command == allAdjustCommand) {
         this.toggleAllGroups();
      } else if(command == summaryCommand) {
         // Returns early, so this command skips the mode handlers below.
         summaryScreen = new DaySummaryCanvas(this.day.timestamp, this.day.totals, this);
         App.navigator().push(summaryScreen);
         return;
      } else if(command == gotoDateCommand) {
         gotoDateForm = new Form("Goto Date");
         dateField = new DateField("Date", DateField.DATE);
         dateField.setDate(Utils.keyToDate(this.day.timestamp));
         gotoDateForm.append(dateField);
         gotoDateForm.addCommand(new Command("Back", Command.BACK, 99));
         gotoDateForm.addCommand(new Command("OK", Command.OK, 0));
         gotoDateForm.setCommandListener(this);
         navigator.push(gotoDateForm);
      } else if(command == gotoTodayCommand) {
         this.setDay(Utils.dateToKey(new Date()));
      } else if(command == prevDateCommand) {
         this.shiftDate(-1);
      } else if(command == nextDateCommand) {
         this.shiftDate(1);
      } else if(command == weightCommand) {
         weightBox = new TextBox("Weight " + App.config().weightUnit, FixedPoint.formatFixed(this.day.weight, 1, true), 6, TextField.DECIMAL);
         weightBox.addCommand(new Command("Back", Command.BACK, 99));
         weightBox.addCommand(new Command("OK", Command.OK, 0));
         navigator.push(weightBox);
         weightBox.setCommandListener(this);
      } else if(command.getCommandType() == Command.OK && displayable == confirmAlert) {
         this.pasteDay();
         navigator.pop();
      }

      // Every command, handled above or not, is passed on to the handler for the current mode,
      // which reacts only to Back and its own commands.
      if(mode == 1) {
         this.handleMenuCommand(command, displayable);
      } else {
         this.handleSelectCommand(command, displayable);
      }

   }

   public final void handleMenuCommand(Command command, Displayable displayable) {
      // Leaving the screen saves the day before the parent is told.
      if(command.getCommandType() == Command.BACK && displayable == this) {
         this.releaseDay();
         navigator.pop();
         parent.onResult(this, 1);
      } else if(command == multiSelectCommand) {
         this.setMode(MODE_MULTISELECT);
      }

   }

   public final void handleSelectCommand(Command command, Displayable displayable) {
      // In multi-select mode Back returns to normal mode instead of leaving the screen.
      if(command.getCommandType() == Command.BACK) {
         this.setMode(1);
      } else if(command == makeFoodCommand) {
         this.makeFood();
      } else if(command == makeMenuCommand) {
         this.openMenuEditor();
      }

   }

   private void clearSelection() {
      selected = new boolean[day.foodLines.size()];
   }

   private void copyDay() {
      Vector items = new Vector();
      Vector lines = day.foodLines;

      for (int index = 0; index < lines.size(); ++index) {
         LogEntry entry = (LogEntry)lines.elementAt(index);
         items.addElement(entry.copy());
      }

      // Kind 2 marks the clipboard as a whole day, so paste asks before overwriting.
      App.setClipboard(2, items);
   }

   private void openMenuEditor() {
      // The typed name comes back through onResult, where the checked lines become the menu's
      // items.
      menuScreen = new TextInputBox("New Menu", "", 30, 0, this);
      navigator.push(menuScreen);
   }

   private void makeFood() {
      ItemRecord newFood = new ItemRecord();
      int[] values = newFood.values;
      Vector lines = day.foodLines;

      // Adds the nutrient values of every checked line into the new record. Two checked lines with
      // 100 and 50 in one nutrient give 150.
      for (int row1 = 0; row1 < selected.length; row1++)
      {
          if (selected[row1])
          {
              LogEntry entry = (LogEntry)lines.elementAt(row1);
              int[] rowValues = entry.values;
              ItemRecord.addValues(values, rowValues);
          }

      }

      this.clearSelection();
      this.repaint();
      FoodEditForm editForm = new FoodEditForm(newFood, this);
      navigator.push(editForm);
   }

   private void copySelected() {
      Vector items = new Vector();
      Vector lines = day.foodLines;

      for (int index = 0; index < lines.size(); index++)
      {
          if (this.isRowSelected(index))
          {
              LogEntry entry = (LogEntry)lines.elementAt(index);
              items.addElement(entry.copy());
          }
      }

      // Kind 1 marks the clipboard as loose items, which paste adds to the meal under the cursor.
      App.setClipboard(1, items);
   }

   private void deleteSelected() {
      Vector lines = day.foodLines;

      for (int index = lines.size() - 1; index >= 0; index--)
      {
          if (this.isRowSelected(index))
              this.day.removeFoodLine(index);
      }

   }

   public final void keyPressed(int keyCode) {
      // The number keys are shortcuts: 1 and 3 step the date, 0 toggles the group under the
      // cursor, 7 toggles all groups and 9 opens the summary.
      switch(keyCode) {
      case Canvas.KEY_NUM1:
         this.shiftDate(-1);
         break;
      case Canvas.KEY_NUM3:
         this.shiftDate(1);
         break;
      case Canvas.KEY_NUM0:
         this.toggleGroup(grid.selectedIndex);
         break;
      case Canvas.KEY_NUM7:
         this.toggleAllGroups();
         break;
      case Canvas.KEY_NUM9:
         summaryScreen = new DaySummaryCanvas(this.day.timestamp, this.day.totals, this);
         App.navigator().push(summaryScreen);
      }

      // Every key, shortcut or not, still reaches the base class for grid navigation.
      super.keyPressed(keyCode);
   }

   private void toggleGroup(int row) {
      IntPair item = (IntPair)rows.elementAt(row);
      // Groups without lines cannot be toggled.
      if(item.first == INT_PAIR_TYPE_GROUP && groupHasItems[item.second]) {
         groupExpanded[item.second] = !groupExpanded[item.second];
         this.rebuildRows();
      }

   }

   private void toggleAllGroups() {
      boolean expand = true;
      // Meal 0's state decides for all groups: if it is expanded all groups collapse, otherwise
      // all groups expand.
      if(groupExpanded[0]) {
         expand = false;
      }

      for (int index = 0; index < groupExpanded.length; index++)
      {
          groupExpanded[index] = expand;
      }

      this.rebuildRows();
   }

   private void shiftDate(int delta) {
      // Going through setDay saves the current day and resizes the selection.
      this.setDay(Utils.addDays(this.day.timestamp, delta));
   }

   private void confirmPaste(Vector vector) {
      // An empty day has nothing to lose, so the clipboard is pasted without asking.
      if(day.foodLines.size() > 0) {
         confirmAlert = new Alert("Confirm", "Paste Day?\nW A R N I N G\nThis will overwrite the current day with the day saved in the clipboard.", null, AlertType.CONFIRMATION);
         // The alert waits for OK or Back. OK comes back through commandAction and pastes.
         confirmAlert.setTimeout(Alert.FOREVER);
         confirmAlert.addCommand(new Command("OK", Command.OK, 0));
         confirmAlert.addCommand(new Command("Back", Command.BACK, 1));
         confirmAlert.setCommandListener(this);
         navigator.push(confirmAlert);
      } else {
         this.pasteDay();
      }

   }

   private void pasteDay() {
      Vector lines = day.foodLines;
      // The day's lines are replaced outright; each clipboard entry's copy() result is added, not
      // the entry itself, so the clipboard can be pasted again.
      lines.removeAllElements();
      Vector items = (Vector)App.clipboard();

      for (int index = 0; index < items.size(); index++)
      {
          LogEntry entry = (LogEntry)items.elementAt(index);
          lines.addElement(entry.copy());
      }

      day.recalcTotals();
      day.dirty = true;
      this.clearSelection();
      this.rebuildRows();
   }

   private void setDay(int key) {
      App.setCurrentDay(key);
      this.loadDay();
      // The new day may have a different number of lines, so the selection array is resized to
      // match.
      selected = new boolean[day.foodLines.size()];
   }

   private void pasteItems(Vector vector) {
      // The target meal comes from the cursor: a header's group or a line's meal. The footer, or
      // no rows, gives meal 0.
      int meal = 0;
      LogEntry entry;
      if(rows.size() > 0) {
         IntPair item = (IntPair)rows.elementAt(grid.selectedIndex);
         if(item.first == INT_PAIR_TYPE_GROUP) {
            meal = item.second;
         } else if(item.first == INT_PAIR_TYPE_LINE) {
            entry = (LogEntry)day.foodLines.elementAt(item.second);
            meal = entry.meal;
         }
      }

      for (int index = 0; index < vector.size(); index++)
      {
          entry = (LogEntry)vector.elementAt(index);
          // Each pasted entry is copied and moved to the target meal, so the source list, such as
          // a stored menu's items, is left unchanged.
          LogEntry newEntry = (LogEntry)entry.copy();
          newEntry.meal = meal;
          day.addFoodLine(newEntry);
      }

      day.recalcTotals();
      day.dirty = true;
      this.clearSelection();
      this.rebuildRows();
   }

   public final void onResult(Object object, int result) {
      int selectedId;
      if(object == menuScreen) {
         Vector items = new Vector();
         Vector lines = day.foodLines;

         // Builds a new menu from copies of the checked lines, then stores it under the next free
         // menu id.
         for (int index = 0; index < selected.length; index++)
         {
             if (selected[index])
             {
                 LogEntry entry = (LogEntry)lines.elementAt(index);
                 items.addElement(entry.copy());
             }
         }

         Meal meal = new Meal();
         meal.id = App.menuStore().nextId();
         meal.name = menuScreen.getString();
         meal.items = items;
         App.menuStore().add(meal);
         this.clearSelection();
         this.repaint();
      } else {
         IntPair item;
         if(object == foodBrowser) {
            // Results 1 and 4 start a new log entry for the food chosen in the browser. Result 2
            // pastes a stored menu's items into the meal under the cursor, and any other result is
            // ignored.
            if(result != 1 && result != 4) {
               if(result == 2) {
                  selectedId = foodBrowser.selectedId;
                  Meal meal1 = App.menuStore().findById(selectedId);
                  if(meal1 != null) {
                     this.pasteItems(meal1.items);
                  }

                  navigator.popTo(this);
               }
            } else {
               LogEntry entry = new LogEntry();
               // The meal is taken from the cursor as in pasteItems; on the footer the entry keeps
               // the meal it was constructed with.
               if(rows.size() > 0) {
                  item = (IntPair)rows.elementAt(grid.selectedIndex);
                  if(item.first == INT_PAIR_TYPE_GROUP) {
                     entry.meal = item.second;
                  } else if(item.first == INT_PAIR_TYPE_LINE) {
                     entry.meal = ((LogEntry)day.foodLines.elementAt(item.second)).meal;
                  }
               }

               entry.id = foodBrowser.selectedId;
               entry.name = foodBrowser.selectedName;
               editor = new FoodEntryForm(entry, true, this);
               navigator.push(editor);
            }
         } else {
            LogEntry entry;
            if(object == editor) {
               // Only result 1 stores the edit. When closeOnSave is set the entry is added,
               // otherwise it replaces the line under the cursor and keeps that line's meal.
               if(result == 1) {
                  if(editor.closeOnSave) {
                     entry = editor.entry;
                     day.addFoodLine(entry);
                  } else {
                     // This path needs the cursor on a line row, since second is used as a
                     // foodLines index.
                     item = (IntPair)rows.elementAt(grid.selectedIndex);
                     entry = (LogEntry)day.foodLines.elementAt(item.second);
                     LogEntry newEntry = editor.entry;
                     day.replaceFoodLine(item.second, entry.meal, newEntry);
                  }

                  day.recalcTotals();
                  this.rebuildRows();
                  day.dirty = true;
               }

               // The navigator returns to this screen after every editor result, saved or not.
               navigator.popTo(this);
            } else if(object == summaryScreen) {
               // The summary may have changed barNutrient, so the bottom bar and rows are redrawn.
               this.rebuildRows();
            }
         }
      }

   }
}
