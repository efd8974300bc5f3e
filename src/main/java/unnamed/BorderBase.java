package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the borders a style draws over an item. It keeps the border's colour and its width on
 * each side, which the layout adds to the item's size.
 */
public abstract class BorderBase implements Persistable {

    public int left;

    public int right;

    public int top;

    public int bottom;

    protected int color;

    /**
     * Paints the border inside the given area.
     */
    public abstract void paint(int x, int y, int w, int h, Graphics g);

    /**
     * Fields are read in the order write emits them.
     */
    public void read(DataInputStream in) throws IOException {
        left = in.readInt();
        right = in.readInt();
        top = in.readInt();
        bottom = in.readInt();
        color = in.readInt();
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(left);
        out.writeInt(right);
        out.writeInt(top);
        out.writeInt(bottom);
        out.writeInt(color);
    }
}
