/*
 * Fills a rectangle with one color through drawRGB, reusing a single cached row that is rebuilt
 * only when the width changes. onShow drops the cache; read and write carry only the color.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SolidFill
extends AbstractWidget {
    private int color;
    private transient int[] pixels;
    private transient int cachedWidth;

    public SolidFill(int color) {
        this.color = color;
    }

    @Override
    public final void paint(int x, int y, int width, int height, Graphics g) {
        if (width != this.cachedWidth) {
            this.cachedWidth = width;
            int[] buf = new int[width];
            int i = buf.length - 1;
            while (i >= 0) {
                buf[i] = this.color;
                --i;
            }
            this.pixels = buf;
        }
        // The row is built for the unclipped width, which is at least the trimmed one: x -10 and
        // width 50 draw from 0 with width 40.
        if (x < 0) {
            width += x;
            x = 0;
        }
        // A rectangle lying fully off the left or top, or of zero size, draws nothing.
        if (width <= 0) {
            return;
        }
        if (y < 0) {
            height += y;
            y = 0;
        }
        if (height <= 0) {
            return;
        }
        // A scan length of 0 repeats the single row for every line.
        g.drawRGB(this.pixels, 0, 0, x, y, width, height, true);
    }

    @Override
    public final void onShow() {
        this.pixels = null;
        this.cachedWidth = 0;
    }

    public SolidFill() {
    }

    @Override
    public final void read(DataInputStream input) throws IOException {
        super.read(input);
        this.color = input.readInt();
    }

    @Override
    public final void write(DataOutputStream output) throws IOException {
        super.write(output);
        output.writeInt(this.color);
    }
}
