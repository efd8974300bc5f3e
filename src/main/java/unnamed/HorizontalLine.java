package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A border that is a single line of one colour along the top edge.
 */
public final class HorizontalLine extends BorderBase {

    private int color;

    public HorizontalLine(int color, int width) {
        this.color = color;
        this.top = width;
    }

    /**
     * Creates an empty HorizontalLine, for de-serialization.
     */
    public HorizontalLine() {
    }

    public void paint(int x, int y, int w, int h, Graphics g) {
        g.setColor(color);
        g.fillRect(x, y, w, top);
    }

    public void read(DataInputStream in) throws IOException {
        super.read(in);
        color = in.readInt();
    }

    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(color);
    }
}
