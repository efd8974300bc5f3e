package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A colour value of a style, kept as an RGB int together with the flag it was given.
 */
public class ColorSpec implements Persistable {

    private int color;

    private boolean flag;

    public ColorSpec(int color, boolean flag) {
        this.color = color;
        this.flag = flag;
    }

    /**
     * Creates an empty ColorSpec, for de-serialization.
     */
    public ColorSpec() {
    }

    public int getColor() {
        return color;
    }

    public void read(DataInputStream in) throws IOException {
        color = in.readInt();
        flag = in.readBoolean();
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(color);
        out.writeBoolean(flag);
    }
}
