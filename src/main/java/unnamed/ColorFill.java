package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Fills an area with one opaque colour. The colour is taken from its ColorSpec on first use; the
 * spec is then dropped and filled set.
 */
public final class ColorFill extends AbstractWidget {

    public int color;

    public ColorSpec colorSource;

    public boolean filled;

    public ColorFill(ColorSpec colorSource) {
        this.colorSource = colorSource;
    }

    /**
     * Creates an empty ColorFill, for de-serialization.
     */
    public ColorFill() {
    }

    /**
     * The colour, taken from the ColorSpec the first time.
     */
    int getColor() {
        if (!filled) {
            color = colorSource.getColor();
            filled = true;
            colorSource = null;
        }
        return color;
    }

    public void paint(int x, int y, int w, int h, Graphics g) {
        g.setColor(getColor());
        g.fillRect(x, y, w, h);
    }

    /**
     * Reads the colour write stored, already resolved, so no ColorSpec is needed.
     */
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        color = in.readInt();
        filled = true;
    }

    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(getColor());
    }
}
