package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A rectangular border of one colour and the same width on every side.
 */
public final class SimpleBorder extends BorderBase {

    private int width;

    public SimpleBorder(int color, int width) {
        this.color = color;
        this.width = width;
        left = right = top = bottom = width;
    }

    /**
     * Creates an empty SimpleBorder, for de-serialization.
     */
    public SimpleBorder() {
    }

    /**
     * Draws one rectangle per pixel of width, each one pixel further in.
     */
    public void paint(int x, int y, int w, int h, Graphics g) {
        g.setColor(color);
        for (int i = 0; i < width; i++) {
            g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
        }
    }

    public void read(DataInputStream in) throws IOException {
        super.read(in);
        width = in.readInt();
    }

    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(width);
    }
}
