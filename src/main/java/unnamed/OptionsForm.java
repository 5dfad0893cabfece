/*
 * Options screen that copies fields of the shared Config into choice groups and numeric text
 * fields, and writes them back when OK passes its checks. Each exclusive choice maps by index:
 * index 0 is "On", "kg" or "g", and the other index is the second option. An accepted OK and Back
 * both pop the form. A failed check shows a warning and keeps the form open without changing
 * Config.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class OptionsForm extends Form implements CommandListener
{   
    private static final String[] onOffChoices = {"On", "Off"};
    private static final String[] weightUnitChoices = {"kg", "lb"};
    private static final String[] foodUnitChoices = {"g", "oz"};
    private ChoiceGroup statusBarChoice;
    /**
     * Index 0 of onOffChoices is "On", which maps to settings.useSmallFont being true.
     */
    private ChoiceGroup smallFontChoice = new ChoiceGroup(
        "Use Small Font", Choice.EXCLUSIVE, onOffChoices, null);
    private ChoiceGroup weightUnitChoice;
    private ChoiceGroup foodUnitChoice;
    private TextField keepTotalsDaysField;
    private TextField deleteDaysField;
    private Config settings;
    
    public OptionsForm()
    {
        super("Options");
        // Here "On" maps to settings.showStatusBar being true.
        statusBarChoice = new ChoiceGroup(
            "Show Status Bar",
            Choice.EXCLUSIVE,
            onOffChoices,
            null);
        weightUnitChoice = new ChoiceGroup(
            "Body Weight Units",
            Choice.EXCLUSIVE,
            weightUnitChoices,
            null);
        foodUnitChoice = new ChoiceGroup(
            "Default Food Units",
            Choice.EXCLUSIVE,
            foodUnitChoices,
            null);
        keepTotalsDaysField = new TextField(
            "Keep Totals only After (days)",
            "",
            3,
            TextField.NUMERIC);
        deleteDaysField = new TextField(
            "Delete After (days)",
            "",
            3,
            TextField.NUMERIC);
        
        this.append(weightUnitChoice);
        this.append(foodUnitChoice);
        this.append(smallFontChoice);
        this.append(statusBarChoice);
        this.append(keepTotalsDaysField);
        this.append(deleteDaysField);
        
        settings = App.config();
        smallFontChoice.setSelectedIndex(settings.useSmallFont? 0 : 1, true);
        statusBarChoice.setSelectedIndex(settings.showStatusBar? 0 : 1, true);
        // Any weight unit other than "kg" selects "lb", and any food unit other than "g" selects
        // "oz".
        weightUnitChoice.setSelectedIndex(
            settings.weightUnit.equals("kg")? 0 : 1, true);
        foodUnitChoice.setSelectedIndex(
            settings.foodUnit.equals("g")? 0 : 1, true);
        keepTotalsDaysField.setString(Utils.valueOrBlank(settings.keepTotalsDays));
        deleteDaysField.setString(Utils.valueOrBlank(settings.deleteDays));
        
        addCommand(new Command("OK", Command.OK, 0));
        addCommand(new Command("Back", Command.BACK, 99));
        setCommandListener(this);
        
    }
    
    public void commandAction(Command cmd, Displayable d)
    {
        int keepTotalsDays;
        int deleteDays;
        
        if (cmd.getCommandType() == Command.OK)
        {
            keepTotalsDays = Utils.parseIntOrZero(keepTotalsDaysField.getString());
            deleteDays = Utils.parseIntOrZero(deleteDaysField.getString());
            
            // A Keep Totals value that parses to 0 or less is rejected before Delete After is
            // checked.
            if (keepTotalsDays <= 0)
            {
                App.navigator().showAlert(
                    "Warning", "Keep Totals only value must be > 0", null,
                    AlertType.WARNING);
                
                return;
            }
            // Equal values pass: keep 7 with delete 7 or 30 is accepted, while keep 7 with delete
            // 5 is rejected.
            if (deleteDays < keepTotalsDays)
            {
                App.navigator().showAlert(
                    "Warning",
                    "Delete After value must be > Keep Totals only value",
                    null,
                    AlertType.WARNING);
                
                return;
            }
            // Config is changed only after both checks pass, so a rejected OK leaves it as it was.
            settings.useSmallFont = smallFontChoice.isSelected(0);
            settings.showStatusBar = statusBarChoice.isSelected(0);
            // The saved unit strings are the choice labels themselves, so the constructor's
            // comparisons match them the next time the form opens.
            settings.weightUnit = weightUnitChoice.getString(
                weightUnitChoice.getSelectedIndex());
            settings.foodUnit = foodUnitChoice.getString(
                foodUnitChoice.getSelectedIndex());
            settings.keepTotalsDays = keepTotalsDays;
            settings.deleteDays = deleteDays;
        }
        
        App.navigator().pop();
        
    }
}
