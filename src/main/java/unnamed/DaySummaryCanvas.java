package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * One row per nutrient, each drawn as a bar against its goal. Choosing a row stores its index in
 * barNutrient, which picks the nutrient shown at the bottom of the day editor.
 */
public final class DaySummaryCanvas extends TableScreen {
   private int[] totals;
   private Config settings;

   public DaySummaryCanvas(int timestamp, int[] totals, DataModel parent) {
      super("Day Summary", parent);
      this.totals = totals;
      super.table.columns.addElement(new IndexedName(Utils.formatDate(timestamp), this.getWidth() - 2 - 6, 0, true));
      super.table.headerVisible = true;
      super.table.setRowCount(4);
      super.table.rowHeight = super.font.getHeight() + 6;
      // Starts with the cursor on the nutrient already chosen.
      super.table.setSelectedIndex(App.config().barNutrient);
      settings = App.config();
      this.addCommand(super.selectCommand);
   }

   public final void draw(Graphics graphics, int row, int column, Rect area) {
      area.inflate(-2, -2);
      graphics.setFont(super.font);
      Utils.drawNutrientBar(graphics, area.x, area.y, area.width, area.height, totals[row], settings.goals[row], row, true);
   }

   public final void onItemSelected(int index) {
      App.config().barNutrient = index;
      App.navigator().pop();
      super.model.onResult(this, 1);
   }

   public final void commandAction(Command command, Displayable displayable) {
      super.commandAction(command, displayable);
      if(command == super.selectCommand) {
         App.config().barNutrient = super.table.selectedIndex;
         App.navigator().pop();
         super.model.onResult(this, 1);
      }

   }
}
