/*
 * Paints a block of horizontal lines, one per row of the given height. Rows inside a resolved
 * range take colors from a linear gradient, and rows before it use startColor. The gradient is
 * cached per height and rebuilt only when the height changes. read and write carry every field,
 * the cache included, in one matching order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class HorizontalGradientLine extends AbstractWidget {

    /**
     * Line start value
     */
    private int startColor;

    /**
     * Line end value
     */
    private int endColor;

    /**
     * Line stroke style
     */
    private int strokeStyle;

    /**
     * Defined lower bound
     */
    private LengthValue lowerBound;

    /**
     * Defined upper bound
     */
    private LengthValue upperBound;

    /**
     * Computed colors between lower and upper bound
     */
    private int[] gradientColors;

    /**
     * Amount of gradients computed
     */
    private int cachedLength;

    /**
     * First row of the gradient, resolved against the cached height.
     */
    private int rangeStart;

    /**
     * Row where the gradient ends, or the full height when no bounds are set.
     */
    private int rangeEnd;

    public HorizontalGradientLine(int startColor, int endColor, int strokeStyle, int lowerBound, int upperBound, boolean percent) {
        this(startColor, endColor, Graphics.SOLID,
                new LengthValue(lowerBound, true),
                new LengthValue(100, true));
    }

    /**
     * Creates new horizontal gradient line
     */
    private HorizontalGradientLine(int startColor, int endColor, int strokeStyle, LengthValue lowerBound, LengthValue upperBound) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.strokeStyle = strokeStyle;

        // Bounds are kept only when both are given and resolve to different values at 100;
        // otherwise the gradient covers the whole height. When the upper bound resolves below the
        // lower one, it is replaced by 100 percent.
        if (lowerBound != null && upperBound != null) {
            if (lowerBound.resolve(100) != upperBound.resolve(100)) {
                this.lowerBound = lowerBound;
                if (upperBound.resolve(100) < lowerBound.resolve(100)) {
                    upperBound = new LengthValue(100, true);
                }
                this.upperBound = upperBound;
            }
        }
    }

    public void paint(int x, int y, int w, int h, Graphics g) {
        // Stops before a cache is built for a zero or negative height.
        if (h <= 0) {
            return;
        }
        g.setStrokeStyle(strokeStyle);
        // Starts from the range cached by an earlier paint; the block below updates both values
        // when it rebuilds.
        int colorsOffset = rangeStart;
        int colorsLength = rangeEnd;
        // Precompute gradients
        if (gradientColors == null || cachedLength != h) {
            // Example: h 50 with bounds resolving to 10 and 40 gives 30 colors. Rows 0 to 9 draw
            // startColor, rows 10 to 39 use entries 0 to 29, and rows 40 to 49 keep entry 29
            // because the color is not reset after the range.
            int colorsSize = h;
            if (lowerBound != null) {
                rangeStart = lowerBound.resolve(h);
                rangeEnd = upperBound.resolve(h);
                colorsSize = rangeEnd - rangeStart;
                colorsOffset = rangeStart;
                colorsLength = rangeEnd;
            }
            else {
                rangeEnd = h;
                colorsLength = h;
            }
            gradientColors = PixelUtil.interpolateColors(startColor, endColor, colorsSize);
            cachedLength = h;
        }
        g.setColor(startColor);
        for (int hi = 0; hi < h; hi++) {
            if (hi >= colorsOffset && hi < colorsLength) {
                g.setColor(gradientColors[hi - colorsOffset]);
            }
            g.drawLine(x, y, x + w, y);
            y++;
        }
        // Restores a solid stroke so later drawing on g is not left in this line's stroke style.
        g.setStrokeStyle(Graphics.SOLID);
    }

    public HorizontalGradientLine() {
    }

    /**
     * Reads fields in exactly the order write emits them; a false flag means no cached colors
     * follow, and the current array is kept.
     */
    public void read(DataInputStream in)
            throws IOException {
        super.read(in);
        endColor = in.readInt();
        upperBound = (LengthValue) unnamed.Serializer.readObject(in);
        rangeEnd = in.readInt();
        final boolean haveGradientColors = in.readBoolean();
        if (haveGradientColors) {
            gradientColors = new int[in.readInt()];
            for (int i = 0; i < gradientColors.length; i++) {
                gradientColors[i] = in.readInt();
            }
        }
        cachedLength = in.readInt();
        lowerBound = (LengthValue) unnamed.Serializer.readObject(in);
        rangeStart = in.readInt();
        strokeStyle = in.readInt();
        startColor = in.readInt();
    }

    public void write(DataOutputStream out)
            throws IOException {
        super.write(out);
        out.writeInt(endColor);
        unnamed.Serializer.writeObject(upperBound, out);
        out.writeInt(rangeEnd);
        // A flag and then a length prefix let read rebuild the cache at its original size.
        if (gradientColors != null) {
            out.writeBoolean(true);
            out.writeInt(gradientColors.length);
            for (int i = 0; i < gradientColors.length; i++) {
                out.writeInt(gradientColors[i]);
            }
        } else {
            out.writeBoolean(false);
        }
        out.writeInt(cachedLength);
        unnamed.Serializer.writeObject(lowerBound, out);
        out.writeInt(rangeStart);
        out.writeInt(strokeStyle);
        out.writeInt(startColor);
    }

}
