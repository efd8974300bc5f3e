package unnamed;

/**
 * A style: a name, the layout flags, a background and a border, and a list of keyed values.
 * Keys and values pair by position and are not sorted, so a lookup scans them in order and the
 * first matching key wins. Both arrays may be null.
 */
public class Attributes {

    /** Value of a boolean key that is switched on. */
    public static final Boolean DEFAULT_VALUE = Boolean.TRUE;

    /** Value of a boolean key that is switched off. */
    public static final Boolean UNSET_VALUE = Boolean.FALSE;

    public String name;

    /** Layout flags in the MIDP manner, for example 0x20 bottom and 0x30 vertically centred. */
    public int flags;

    public AbstractWidget background;

    public BorderBase border;

    /** The view that lays out and paints the items, taken from key 39. */
    public Effect layout;

    private short[] keys;

    private Object[] values;

    public Attributes(String name, int flags, AbstractWidget background, BorderBase border, short[] keys, Object[] values) {
        this.name = name;
        this.flags = flags;
        this.background = background;
        this.border = border;
        this.keys = keys;
        this.values = values;
        this.layout = (Effect) getObject(39);
    }

    /**
     * Returns the value stored under the key, or null.
     */
    public Object getObject(int key) {
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] == key) {
                    return values[i];
                }
            }
        }
        return null;
    }

    /**
     * Returns an Integer value as is and a colour as its int value; null for anything else.
     */
    public Integer getInteger(int key) {
        Object value = getObject(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof ColorSpec) {
            return new Integer(((ColorSpec) value).getColor());
        }
        return null;
    }

    public Boolean getBoolean(int key) {
        return (Boolean) getObject(key);
    }

    public String getString(int key) {
        return (String) getObject(key);
    }

    /**
     * Stores a style under the key, replacing the value already there or adding the pair.
     */
    public void setChild(int key, Attributes child) {
        int count = (keys == null) ? 0 : keys.length;
        for (int i = 0; i < count; i++) {
            if (keys[i] == key) {
                values[i] = child;
                return;
            }
        }
        short[] newKeys = new short[count + 1];
        Object[] newValues = new Object[count + 1];
        if (count > 0) {
            System.arraycopy(keys, 0, newKeys, 0, count);
            System.arraycopy(values, 0, newValues, 0, count);
        }
        newKeys[count] = (short) key;
        newValues[count] = child;
        keys = newKeys;
        values = newValues;
    }

    public int marginLeft(int avail) {
        return margin(-2, avail);
    }

    public int marginTop(int avail) {
        return margin(-4, avail);
    }

    public int marginBottom(int avail) {
        return margin(-5, avail);
    }

    /**
     * The margin on one side in pixels: the side's own length, else the length for all sides
     * (key 32712), else 0. Percentages resolve against avail.
     */
    private int margin(int key, int avail) {
        Object value = getObject(key);
        if (value == null) {
            value = getObject(32712);
        }
        if (value instanceof LengthValue) {
            return ((LengthValue) value).resolve(avail);
        }
        return 0;
    }

    /**
     * The text colour (key -17), or 0 if unset.
     */
    public int getForeground() {
        Integer color = getInteger(-17);
        return (color == null) ? 0 : color.intValue();
    }

    /**
     * The colour of a plain colour background, or -1 for any other background or none.
     */
    public int getBackground() {
        if (background instanceof ColorFill) {
            return ((ColorFill) background).getColor();
        }
        return -1;
    }
}
