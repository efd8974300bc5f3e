/*
 * Hash table with separate chaining that rejects null keys and values, so a null return from get
 * or remove means the key was absent. Keys are compared with equals, and each entry stores its
 * hash so resize does not call hashCode again. Growth happens at the start of put, once the fill
 * percentage passes the load factor.
 */
package unnamed;

public final class SimpleHashMap {

    /**
     * Counts the entries; put and remove keep it current, and getKeys and getValues use it to size
     * their arrays.
     */
    public int size;
    private final int loadFactor;
    private HashEntry[] buckets;
    private final boolean powerOfTwoSize;

    public SimpleHashMap() {
        this(16, 75);
    }

    private SimpleHashMap(int initialSize, int loadFactor) {
        int bits = 1;

        // bits goes 1, 2, 4, 8, 16, 32 and stops at 32, so powerOfTwoSize is false, indexes use
        // modulo, and the table always starts with 21 buckets and a load factor of 75.
        for (; 21 > bits; bits <<= 1)
            ;

        powerOfTwoSize = bits == 21;
        buckets = new HashEntry[21];
        this.loadFactor = 75;
    }

    public final Object put(Object key, Object value) {
        if (key == null || value == null)
            throw new IllegalArgumentException(
                    "HashMap cannot accept null key [" + key + "] or value [" + value + "].");

        // Checked before inserting: with 21 buckets, size 15 gives 1500 / 21 = 71 and no growth,
        // while size 16 gives 76 and grows the table even if this put only replaces a value.
        if (size * 100 / buckets.length > loadFactor)
            resize();

        int hash = key.hashCode();
        int index;

        if (powerOfTwoSize) {
            // Masking clears the sign bit so a negative hashCode still gives an index within
            // range.
            index = (hash & 0x7FFFFFFF) & (buckets.length - 1);
        } else {
            index = (hash & 0x7FFFFFFF) % buckets.length;
        }

        HashEntry entry;

        // An empty bucket takes the new entry directly; otherwise the chain is scanned for an
        // equal key and, failing that, extended at its tail.
        if ((entry = buckets[index]) == null) {
            entry = new HashEntry(hash, key, value);
            buckets[index] = entry;
            size++;
            return null;
        }

        HashEntry last;
        do {
            last = entry;

            if (entry.key.equals(key)) {
                Object oldValue = entry.value;
                entry.value = value;
                return oldValue;
            }
        } while ((entry = entry.next) != null);

        last.next = new HashEntry(hash, key, value);
        size++;
        return null;
    }

    public final Object get(Object key) {
        if (key == null) throw new IllegalArgumentException();

        int index;
        if (powerOfTwoSize) {
            index = (key.hashCode() & 0x7FFFFFFF) & (buckets.length - 1);
        } else {
            index = (key.hashCode() & 0x7FFFFFFF) % buckets.length;
        }

        HashEntry entry;
        if ((entry = buckets[index]) == null) return null;

        do {
            if (entry.key.equals(key)) {
                return entry.value;
            }
        } while ((entry = entry.next) != null);

        return null;
    }

    public final Object remove(Object key) {
        if (key == null) throw new IllegalArgumentException();

        int index;
        if (powerOfTwoSize) {
            index = (key.hashCode() & 0x7FFFFFFF) & (buckets.length - 1);
        } else {
            index = (key.hashCode() & 0x7FFFFFFF) % buckets.length;
        }

        HashEntry entry;
        if ((entry = buckets[index]) == null) return null;

        HashEntry prev = null;
        do {
            if (entry.key.equals(key)) {
                if (prev == null) {
                    // Removing a chain's head makes its successor the new head; buckets are never
                    // shrunk.
                    buckets[index] = entry.next;
                } else {
                    prev.next = entry.next;
                }
                size--;
                return entry.value;
            }
            prev = entry;
        } while ((entry = entry.next) != null);

        return null;
    }

    public final void clear() {
        for (int i = 0; i < buckets.length; i++) {
            buckets[i] = null;
        }
        size = 0;
    }

    public final Object[] getValues() {
        Object[] values = new Object[size];
        int index = 0;

        // Keys and values are visited in the same bucket and chain order, so getKeys()[i] pairs
        // with getValues()[i] while the map is unchanged.
        for (int i = 0; i < buckets.length; i++) {
            HashEntry entry = buckets[i];
            while (entry != null) {
                values[index] = entry.value;
                entry = entry.next;
                index++;
            }
        }
        return values;
    }

    public final Object[] getKeys() {
        Object[] keys = new Object[size];
        int index = 0;

        for (int i = 0; i < buckets.length; i++) {
            HashEntry entry = buckets[i];
            while (entry != null) {
                keys[index] = entry.key;
                entry = entry.next;
                index++;
            }
        }
        return keys;
    }

    public final String toString() {
        // The 23 characters per entry only size the starting buffer, which grows as needed.
        StringBuffer sb = new StringBuffer(size * 23);
        sb.append(super.toString()).append("{\n");
        Object[] values = this.getValues();
        for (int i = 0; i < values.length; i++) {
            sb.append(values[i]);
            sb.append('\n');
        }
        sb.append('}');
        return sb.toString();
    }

    private void resize() {
        int newSize;
        if (powerOfTwoSize) {
            newSize = buckets.length << 1;
        } else {
            // The modulo layout grows 21 to 41, then 81; the power-of-two layout simply doubles.
            newSize = (buckets.length << 1) - 1;
        }

        HashEntry[] newBuckets = new HashEntry[newSize];

        for (int i = 0; i < buckets.length; i++) {
            HashEntry entry = buckets[i];

            while (entry != null) {
                int index;
                if (powerOfTwoSize) {
                    index = (entry.hash & 0x7FFFFFFF) & (newSize - 1);
                } else {
                    index = (entry.hash & 0x7FFFFFFF) % newSize;
                }

                HashEntry existing;
                if ((existing = newBuckets[index]) == null) {
                    // Each moved entry goes to the tail of its new chain.
                    newBuckets[index] = entry;
                } else {
                    while (existing.next != null) {
                        existing = existing.next;
                    }
                    existing.next = entry;
                }

                HashEntry next = entry.next;
                // next is cleared only after linking, because the entry now ends its new chain;
                // its old successor was saved first and is handled next.
                entry.next = null;
                entry = next;
            }
        }

        buckets = newBuckets;
    }
}
