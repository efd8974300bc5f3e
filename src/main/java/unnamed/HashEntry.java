package unnamed;

/**
 * One entry of a SimpleHashMap bucket chain. The key's hash is kept so a resize needs no new
 * hashCode call.
 */
public final class HashEntry {
    public final int hash;
    public final Object key;
    public Object value;
    public HashEntry next;

    public HashEntry(int hash, Object key, Object value) {
        this.hash = hash;
        this.key = key;
        this.value = value;
    }
}
