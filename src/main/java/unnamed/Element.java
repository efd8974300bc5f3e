/*
 * A history entry that also records the focused item's index and an optional byte payload.
 */
package unnamed;

public final class Element extends HistoryEntry {

	int focusedIndex = -1;
	byte[] payload = null;

	/**
	 * Creates a new Element node. 
	 */
	public Element(String url, int index, int focusedIndex, int offset) {
		super(url, index, offset);
		this.focusedIndex = focusedIndex;
	}
}
