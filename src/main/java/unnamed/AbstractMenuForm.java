package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Provides a generic implementation of the menu (select) form.
 */
public abstract class AbstractMenuForm extends Form implements CommandHandler {
    
    // the command objects for the form...
    protected Command2 primaryCommand, secondaryCommand;
    
    // the main title that appears at the top...
    protected String title;
    
    public AbstractMenuForm(String id, Attributes attrs) {
        super(id, attrs);
        title = null;
    }

    protected abstract boolean canConfirm();

    public String getTitle() {
        return title;
    }
    
    /**
     * Does nothing by default; a subclass overrides it to react to the secondary command.
     */
    protected void onSecondary() {
    }

    protected abstract void onConfirm();
    
    /**
     * Initializes the commands for this menu form.
     */
    protected void initCommands() {
        
        // Created here, not in the constructor; until initCommands runs, commandAction matches
        // nothing.
        primaryCommand = new Command2(LocalizedStrings.getString(96), Command.SCREEN, 1);
        addCommand(primaryCommand);
        
        secondaryCommand = new Command2(LocalizedStrings.getString(67), Command.EXIT, 10);
        addCommand(secondaryCommand);
        
        // This form is its own handler, so commandAction receives both commands.
        setListener(this);
    }

    /**
     * Handles command actions for this menu form.
     */
    public void commandAction(Command2 command, Screen parent) {
        
        // Compared by identity, so only the instances created in initCommands match.
        if (command == primaryCommand) {
            // Confirms only when the subclass allows it; otherwise the command is ignored.
            if (canConfirm()) onConfirm();
        } else if (command == secondaryCommand) {
            onSecondary();
        }
    }
    
}
