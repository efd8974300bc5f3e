package unnamed;

import javax.microedition.lcdui.TextBox;

/**
 * An application-owned screen that forwards all commands to the application.
 */
public final class TextEntryBox extends TextBox implements unnamed.Screen
{
    /**
     * Creates a new instance of a TextEntryBox.
     *
     * @param titleText the title of the screen
     * @param contentText the initial-text for the text-box
     * @param entryCount the maximum number of characters in the text-box
     * @param inputMode the input constraints of the text-box
     */
    public TextEntryBox(String titleText, String contentText, int entryCount, int inputMode)
    {
	// TextBox throws IllegalArgumentException if the maximum size is zero or less, the constraints
	// are invalid, or the initial text is longer than the maximum or does not fit the constraints.
	super(titleText, contentText, entryCount, inputMode);
    }


    /**
     * Adds the command to the Screen.
     *
     * @param command the command to attach to this Screen
     */
    public final void attachCommand(Command2 command)
    {
	// delegate the command to the real implementation for storage
	super.addCommand(command);
    }


    /**
     * Sets the command listener.
     *
     * @param commandListener the listener for screen-command invocation
     */
    public final void setListener(CommandHandler commandListener)
    {
	// delegate the request to the real implementation
	super.setCommandListener((new CommandDispatcher(commandListener, this)));
    }


    /**
     * Ignores size changes of the screen.
     *
     * @see javax.microedition.lcdui.Displayable#sizeChanged (int w, int h)
     *
     * @param width the new width of the screen
     * @param height the new height of the screen
     */
    public final void sizeChanged(int width, int height)
    {
	// do nothing
    }
}
