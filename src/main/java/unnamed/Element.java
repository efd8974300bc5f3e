package unnamed;

public final class Element extends HistoryEntry {

	int priority = -1;
	byte[] payload = null;

	/**
	 * Creates a new Element node. 
	 */
	public Element(String uid, int packetId, int positionIndex, int commandId) {
		super(uid, packetId, commandId);
		// The position index is stored as the priority.
		this.priority = positionIndex;
	}
}
