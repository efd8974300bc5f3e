package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fills an area with one opaque colour, rounding only the two top corners, as for a tab or a
 * title sitting on a box.
 */
public final class RoundRectHalfFill extends RoundRectFill {

    public RoundRectHalfFill(int color, int arcWidth, int arcHeight) {
        super(color, arcWidth, arcHeight);
    }

    /**
     * Creates an empty RoundRectHalfFill, for de-serialization.
     */
    public RoundRectHalfFill() {
    }

    public void paint(int x, int y, int w, int h, Graphics g) {
        super.paint(x, y, w, h, g);
        // The lower half is filled square, which covers the two bottom arcs.
        g.fillRect(x, y + h / 2, w, h - h / 2);
    }
}
