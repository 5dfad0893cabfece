/*
 * Edits the four daily goals held in the shared Config. The fields start from config().goals, OK
 * parses them back into that same array, and every command closes the form. Nothing is written to
 * storage here; the values persist once App.saveAll saves the config.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class GoalsForm extends Form implements CommandListener {
   /**
    * NUMERIC with a max length of 5, so at most 99999.
    */
   private TextField caloriesField = new TextField("Calories (kcal)", "", 5, TextField.NUMERIC);
   /**
    * Carbohydrate, protein and fat use the same five-digit numeric limit and map to goals[1]
    * through goals[3].
    */
   private TextField carbField = new TextField("Carbohydrate (g)", "", 5, TextField.NUMERIC);
   private TextField proteinField = new TextField("Protein (g)", "", 5, TextField.NUMERIC);
   private TextField fatField = new TextField("Fat (g)", "", 5, TextField.NUMERIC);

   public GoalsForm() {
      super("Goals");
      this.append(this.caloriesField);
      this.append(this.carbField);
      this.append(this.proteinField);
      this.append(this.fatField);
      int[] goals = App.config().goals;
      this.caloriesField.setString(Utils.valueOrBlank(goals[0]));
      this.carbField.setString(Utils.valueOrBlank(goals[1]));
      this.proteinField.setString(Utils.valueOrBlank(goals[2]));
      this.fatField.setString(Utils.valueOrBlank(goals[3]));
      this.addCommand(new Command("OK", Command.OK, 0));
      this.addCommand(new Command("Back", Command.BACK, 99));
      this.setCommandListener(this);
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command.getCommandType() == Command.OK) {
         int[] goals = App.config().goals;
         // Values go straight into the array Config holds, so other readers of config().goals see
         // them at once.
         goals[0] = Utils.parseIntOrZero(this.caloriesField.getString());
         goals[1] = Utils.parseIntOrZero(this.carbField.getString());
         goals[2] = Utils.parseIntOrZero(this.proteinField.getString());
         goals[3] = Utils.parseIntOrZero(this.fatField.getString());
      }

      // Back skips the block above, so edits are dropped.
      App.navigator().pop();
   }
}
