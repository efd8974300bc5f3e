/*
 * Paints a block of vertical lines, one per column of the given width. Columns inside a resolved
 * range take colors from a linear gradient, and columns before it use startColor. The gradient is
 * cached per width and rebuilt only when the width changes. read and write carry every field, the
 * cache included, in one matching order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class VerticalGradientLine extends AbstractWidget {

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
     * First column of the gradient, resolved against the cached width.
     */
    private int rangeStart;

    /**
     * Column where the gradient ends, or the full width when no bounds are set.
     */
    private int rangeEnd;

    /**
     * Wraps both bounds as length values with the same percent flag.
     */
    public VerticalGradientLine(int startColor, int endColor, int strokeStyle, int lowerBound, int upperBound, boolean percent) {
        this(startColor, endColor, strokeStyle,
                new LengthValue(lowerBound, percent),
                new LengthValue(upperBound, percent));
    }

    /**
     * Creates new vertical gradient line widget
     *
     * @param startColor   start of color range
     * @param endColor     end of color range
     * @param strokeStyle  additional stroke style constants
     * @param lowerBound  lower bound
     * @param upperBound  upper bound
     */
    private VerticalGradientLine(int startColor, int endColor, int strokeStyle, LengthValue lowerBound, LengthValue upperBound) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.strokeStyle = strokeStyle;
        // Bounds are kept only when both are given and resolve to different values at 100;
        // otherwise the gradient spans the full width.
        if (lowerBound != null && upperBound != null) {
            if (lowerBound.resolve(100) != upperBound.resolve(100)) {
                this.lowerBound = lowerBound;
                this.upperBound = upperBound;
            }
        }
    }

    public void paint(int x, int y, int w, int h, Graphics g) {
        g.setStrokeStyle(strokeStyle);
        // Starts from the range cached by an earlier paint; the block below updates both values
        // when it rebuilds.
        int colorsOffset = rangeStart;
        int colorsLength = rangeEnd;
        // Precompute gradients
        if (gradientColors == null || cachedLength != w) {
            // Example: w 20 with bounds resolving to 5 and 15 gives 10 colors. Columns 0 to 4 draw
            // startColor, columns 5 to 14 use entries 0 to 9, and columns 15 to 19 keep entry 9.
            // If the upper bound resolves below the lower one, the size is negative,
            // interpolateColors returns an empty array, and every column draws startColor.
            int colorsSize = w;
            if (lowerBound != null) {
                rangeStart = lowerBound.resolve(w);
                rangeEnd = upperBound.resolve(w);
                colorsSize = rangeEnd - rangeStart;
                colorsOffset = rangeStart;
                colorsLength = rangeEnd;
            }
            else {
                rangeEnd = w;
                colorsLength = w;
            }
            gradientColors = PixelUtil.interpolateColors(startColor, endColor, colorsSize);
            cachedLength = w;
        }
        g.setColor(startColor);
        for (int wi = 0; wi < w; wi++) {
            if (wi >= colorsOffset && wi < colorsLength) {
                g.setColor(gradientColors[wi - colorsOffset]);
            }
            // Each line runs from y to y + h, with both end points drawn.
            g.drawLine(x, y, x, y + h);
            x++;
        }
        // Restores a solid stroke so later drawing on g is not left in this line's stroke style.
        g.setStrokeStyle(Graphics.SOLID);
    }

    public VerticalGradientLine() {
    }

    /**
     * Reads fields in exactly the order write emits them; a false flag means no cached colors
     * follow, and the current array is kept.
     */
    public void read(DataInputStream in)
            throws IOException {
        super.read(in);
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
        startColor = in.readInt();
        endColor = in.readInt();
        lowerBound = (LengthValue) unnamed.Serializer.readObject(in);
        rangeStart = in.readInt();
        strokeStyle = in.readInt();
    }

    public void write(DataOutputStream out)
            throws IOException {
        super.write(out);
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
        out.writeInt(startColor);
        out.writeInt(endColor);
        unnamed.Serializer.writeObject(lowerBound, out);
        out.writeInt(rangeStart);
        out.writeInt(strokeStyle);
    }

}
