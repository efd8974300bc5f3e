package unnamed;

/**
 * One step of the browser history: the page URL, the index of the item that was current and the
 * scroll offset of the page.
 */
public class HistoryEntry {

    public String url;

    public int index;

    public int offset;

    public HistoryEntry(String url, int index, int offset) {
        this.url = url;
        this.index = index;
        this.offset = offset;
    }
}
