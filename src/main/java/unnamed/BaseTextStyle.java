package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of the text effects a style holds under key 88. The base keeps no state of its own;
 * subclasses read their settings from the style and store them.
 */
public abstract class BaseTextStyle implements Persistable {

    /**
     * Takes the effect's settings from the style; the base has none.
     */
    public void applyAttributes(Attributes attributes, boolean isDefault) {
    }

    public void read(DataInputStream in) throws IOException {
    }

    public void write(DataOutputStream out) throws IOException {
    }
}
