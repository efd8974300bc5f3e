/*
 * Shows a form with one empty text item and an exit command; the form listens to its own commands
 * and asks the alert manager to exit.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class ExitScreen  extends Form implements CommandHandler {

  private Command2 exitCommand = new Command2("exit", Command.EXIT, 1);

  private TextItem statusItem = null;

  public ExitScreen(String title) {
    super(title);

    // Add the status item.
    statusItem = new TextItem(null, "");
    add(statusItem);

    addCommand(exitCommand);
    setListener(this);
  }

  public final void commandAction(Command2 c, Screen s) {
    // Matches by reference, so only this screen's own exit command triggers the exit.
    if (c == exitCommand) {
      AppContext.getAlertManager().exit();
    }
  }
}
