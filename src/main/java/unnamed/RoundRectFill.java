/*
 * Paints an area as one filled rounded rectangle in a fixed colour, and stores the colour and both
 * arc sizes after the widget's own data. RoundRectHalfFill reuses this paint and squares off the
 * lower half.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Fills an area with one opaque colour as a rectangle with rounded corners.
 */
public class RoundRectFill extends AbstractWidget {

    private int color;

    private int arcWidth;

    private int arcHeight;

    public RoundRectFill(int color, int arcWidth, int arcHeight) {
        this.color = color;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
    }

    /**
     * Creates an empty RoundRectFill, for de-serialization.
     */
    public RoundRectFill() {
    }

    public void paint(int x, int y, int w, int h, Graphics g) {
        g.setColor(color);
        g.fillRoundRect(x, y, w, h, arcWidth, arcHeight);
    }

    /**
     * Fields follow the superclass data in the order write puts them: colour, arc width, arc
     * height.
     */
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
