package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A border of one colour and the same width on every side, with rounded corners.
 */
public final class RoundRectBorder extends BorderBase {

    private int width;

    private int arcWidth;

    private int arcHeight;

    public RoundRectBorder(int color, int width, int arcWidth, int arcHeight) {
        this.color = color;
        this.width = width;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
        left = right = top = bottom = width;
    }

    /**
     * Creates an empty RoundRectBorder, for de-serialization.
     */
    public RoundRectBorder() {
    }

    /**
     * Draws one rounded rectangle per pixel of width, each one pixel further in.
     */
    public void paint(int x, int y, int w, int h, Graphics g) {
        g.setColor(color);
        for (int i = 0; i < width; i++) {
            g.drawRoundRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i, arcWidth, arcHeight);
        }
    }

    public void read(DataInputStream in) throws IOException {
        super.read(in);
        width = in.readInt();
        arcWidth = in.readInt();
        arcHeight = in.readInt();
    }

    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(width);
        out.writeInt(arcWidth);
        out.writeInt(arcHeight);
    }
}
