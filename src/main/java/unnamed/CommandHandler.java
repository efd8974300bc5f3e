package unnamed;

/**
 * Receives the commands of a screen, with the screen they came from.
 */
public interface CommandHandler {
	public void commandAction(Command2 c, Screen s);
}
