/*
 * Turns LCDUI command callbacks into CommandHandler calls. It passes the Screen fixed at
 * construction instead of the Displayable, and ignores commands that are not Command2.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class CommandDispatcher implements CommandListener {

	private CommandHandler handler;

	private Screen page;

	public CommandDispatcher(CommandHandler handler, Screen page) {
		this.handler = handler;
		this.page = page;
	}

	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd instanceof Command2) {
			handler.commandAction((Command2) cmd, page);
		}
	}
}
