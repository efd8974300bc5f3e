package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A border that is a single line of one colour along the top edge.
 */
public final class HorizontalLine extends BorderBase {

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
}
