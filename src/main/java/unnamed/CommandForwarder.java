package unnamed;

/**
 * Class is used to forward the control to a screen
 */
final class CommandForwarder implements CommandHandler {
    private final BaseScreen target;
    
    CommandForwarder(BaseScreen target) {
        this.target = target;
    }

    /**
     * Every command goes to the target's handleCommand; the screen argument is ignored.
     */
    public void commandAction(Command2 command, Screen screen) {
        target.handleCommand(command);
    }
}
