package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Command of the application's screens and items. It may carry the style of the menu entry that
 * shows it.
 */
public class Command2 extends Command {

	/** Style of the menu entry showing this command; null for the menu's default. */
	public Attributes attributes;

	public Command2(String label, int type, int priority) {
		super(label, type, priority);
	}
}
