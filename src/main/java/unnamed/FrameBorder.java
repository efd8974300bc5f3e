package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A border of one colour with its own width on each side; a side of width 0 is not drawn, so it
 * can draw a single separator line.
 */
public final class FrameBorder extends BorderBase {

    public FrameBorder(int color, int top, int bottom, int left, int right) {
        this.color = color;
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    /**
     * Creates an empty FrameBorder, for de-serialization.
     */
    public FrameBorder() {
    }

    public void paint(int x, int y, int w, int h, Graphics g) {
        g.setColor(color);
        if (top > 0) {
            g.fillRect(x, y, w, top);
        }
        if (bottom > 0) {
            g.fillRect(x, y + h - bottom, w, bottom);
        }
        if (left > 0) {
            g.fillRect(x, y, left, h);
        }
        if (right > 0) {
            g.fillRect(x + w - right, y, right, h);
        }
    }
}
