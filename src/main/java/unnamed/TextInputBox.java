/*
 * Text box with OK and Back. Back pops it without notifying anyone, while OK pops it and then
 * reports code 1 to the DataModel listener, passing this box as the source so the entered text can
 * be read from it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final public class TextInputBox extends TextBox implements CommandListener
{
    public DataModel listener;
    
    public TextInputBox(String title, String text, int maxSize, int constraints
        , DataModel listener)
    {
        super(title, text, maxSize, constraints);
        this.listener = listener;
        addCommand(new Command("OK", Command.OK, 0));
        addCommand(new Command("Back", Command.BACK, 99));
        setCommandListener(this);
    }
    
    public void commandAction(Command cmd, Displayable d)
    {
        if (cmd.getCommandType() == Command.BACK)
        {
            App.navigator().pop();
        }
        else if (cmd.getCommandType() == Command.OK)
        {
            // The pop comes first, so any navigation the listener does starts from the screen
            // beneath.
            App.navigator().pop();
            this.listener.onResult(this, 1);
        }
    }
}
