package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Fills an area with one opaque colour, rounding only the two top corners, as for a tab or a
 * title sitting on a box.
 */
public final class RoundRectHalfFill extends AbstractWidget {

    private int color;

    private int arcWidth;

    private int arcHeight;

    public RoundRectHalfFill(int color, int arcWidth, int arcHeight) {
        this.color = color;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
    }

    /**
     * Creates an empty RoundRectHalfFill, for de-serialization.
     */
    public RoundRectHalfFill() {
    }

    public void paint(int x, int y, int w, int h, Graphics g) {
        g.setColor(color);
        g.fillRoundRect(x, y, w, h, arcWidth, arcHeight);
        // The lower half is filled square, which covers the two bottom arcs.
        g.fillRect(x, y + h / 2, w, h - h / 2);
    }

    public void read(DataInputStream in) throws IOException {
        super.read(in);
        color = in.readInt();
        arcWidth = in.readInt();
        arcHeight = in.readInt();
    }

    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(color);
        out.writeInt(arcWidth);
        out.writeInt(arcHeight);
    }
}
