/*
 * Registration screen: it shows a five-character device id derived from the platform name and
 * checks the entered code against a six-character checksum of that id plus the name. A match sets
 * remember and label in the config, pops the screen and reports result 1 to the model. A mismatch
 * shows an alert, and Back just pops the screen.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class RegisterForm extends Form implements CommandListener {

  private TextField nameField;
  private StringItem linkItem;
  private String    deviceId;
  private DataModel model;
  private StringItem deviceItem;
  private TextField codeField;

  public RegisterForm(DataModel dataModel) {
    super("Register");
    this.model = dataModel;
    this.deviceId = System.getProperty("microedition.platform");
    if (this.deviceId == null)
      this.deviceId = "undefined";
    // A missing platform property still yields a checksum, taken from the text undefined.
    this.deviceId = Utils.checksumCode(this.deviceId, 5);
    this.linkItem = new StringItem("", "To purchase your registration code please visit www.vendor.example");
    this.nameField = new TextField("Name:", "", 50, 0);
    this.deviceItem = new StringItem("Device Id:", deviceId);
    // Six characters, the length of the code that checksumCode produces in commandAction.
    this.codeField = new TextField("Registration Code:", "", 6, 2);
    this.append(this.linkItem);
    this.append(this.nameField);
    this.append(this.deviceItem);
    this.append(this.codeField);

    this.append("Please note: Your name must be entered exactly as given with your registration code");

    this.addCommand(new Command("OK", 4, 0));
    this.addCommand(new Command("Back", 2, 99));

    // Makes this form current with the name field focused.
    App.display().setCurrentItem(this.nameField);

    this.setCommandListener(this);
  }

  public void commandAction(Command command, Displayable displayable) {
    // Command types 2 and 4 are Command.BACK and Command.OK.
    if (command.getCommandType() == 2) {
      App.navigator().pop();
      return;
    }
    if (command.getCommandType() == 4) {
      String name = this.nameField.getString();
      // The name goes into the checksum exactly as typed, with no trimming or case change; only
      // the entered code is upper-cased.
      String proc = Utils.checksumCode(deviceId + name, 6);
      String code = this.codeField.getString().toUpperCase();
      if (code.equals(proc)) {
        App.config().remember = true;
        App.config().label = name;
        App.navigator().pop();
        this.model.onResult(this, 1);
        return;
      }
      App.navigator().showAlert("Information", "Invalid Registration Code for '" + name + "'",
                                null, AlertType.INFO);
    }
  }
}
