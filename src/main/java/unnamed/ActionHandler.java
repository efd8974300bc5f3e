package unnamed;

/**
 * Receives the commands of an item, with the item they came from.
 */
public interface ActionHandler {
	public void handleAction(Command2 c, Item item);
}
