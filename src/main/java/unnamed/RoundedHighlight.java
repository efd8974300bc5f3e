/*
 * Paints a rounded rectangle in fillColor from a cached ARGB mask, with an optional outline in
 * borderColor. paint rebuilds the mask only when none exists or the size differs from the cached
 * one, then draws it through PixelUtil. read and write carry the shape settings, the mask and its
 * cached size, so a restored object paints at that size without rebuilding.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RoundedHighlight
extends AbstractWidget {
    private int fillColor;
    private int arcWidth;
    private int arcHeight;
    private int borderColor;
    private int[] mask;
    private int cachedWidth;
    private int cachedHeight;

    public RoundedHighlight(int fillColor, int arcWidth, int arcHeight) {
        this(fillColor, arcWidth, arcHeight, 0, 0);
    }

    private RoundedHighlight(int fillColor, int arcWidth, int arcHeight, int headerHeight, int contentHeight) {
        this.fillColor = fillColor;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
        this.borderColor = 0;
        this.borderWidth = 0;
    }

    @Override
    public final void paint(int x, int y, int width, int height, Graphics g) {
        int i;
        int trailing;
        if (this.mask == null || width != this.cachedWidth || height != this.cachedHeight) {
            // Too small for the corner arcs: nothing is drawn and no mask is built.
            if (width < this.arcWidth || height < this.arcHeight) {
                return;
            }
            Image image = Image.createImage(width, height);
            Graphics ig = image.getGraphics();
            // The shape is filled in black on an offscreen image. The pixel in row 1 at the middle
            // column is taken as the fill reference, so only pixels equal to it count as inside.
            ig.setColor(0);
            ig.fillRoundRect(0, 0, width, height, this.arcWidth, this.arcHeight);
            int[] pix = new int[width * height];
            image.getRGB(pix, 0, width, 0, 0, width, height);
            int fillRgb = pix[width + width / 2];
            boolean starting = true;
            // Edge pixels of each filled run keep the fill color at half its alpha.
            int contourRgb = (this.fillColor >>> 1 | 0xFFFFFF) & (this.fillColor | 0xFF000000);
            // Scans pixels in row-major order. The first inside pixel of a run and the pixel
            // before its end get the contour color, the rest of the run gets fillColor, and
            // outside pixels get 0. For fillColor 0xFF3366CC the contour is 0x7F3366CC.
            for (i = 0; i < pix.length; ++i) {
                trailing = pix[i];
                if (trailing == fillRgb) {
                    if (starting) {
                        pix[i] = contourRgb;
                        starting = false;
                        continue;
                    }
                    pix[i] = this.fillColor;
                    continue;
                }
                pix[i] = 0;
                if (starting) continue;
                pix[i - 1] = contourRgb;
                starting = true;
            }
            this.mask = pix;
            this.cachedWidth = width;
            this.cachedHeight = height;
        }
        PixelUtil.drawClippedRgb(this.mask, x, y, width, height, true, g);
        // With a positive borderWidth, outlines are drawn at insets from borderWidth down to 0,
        // each shrinking width and height by twice the inset.
        i = this.borderWidth;
        if (i > 0) {
            g.setColor(this.borderColor);
            g.drawRoundRect(x, y, width, height, this.arcWidth, this.arcHeight);
            while (i >= 0) {
                g.drawRoundRect(x + i, y + i, width - i * 2, height - i * 2, this.arcWidth, this.arcHeight);
                --i;
            }
        }
    }

    public RoundedHighlight() {
    }

    @Override
    public final void read(DataInputStream input) throws IOException {
        // Field order must match write exactly: arc height, arc width, border color, the mask flag
        // with optional length and pixels, fill color, cached height, cached width.
        super.read(input);
        this.arcHeight = input.readInt();
        this.arcWidth = input.readInt();
        this.borderColor = input.readInt();
        boolean hasPixels = input.readBoolean();
        if (hasPixels) {
            int N = input.readInt();
            this.mask = new int[N];
            for (int i = 0; i < N; ++i) {
                this.mask[i] = input.readInt();
            }
        }
        this.fillColor = input.readInt();
        this.cachedHeight = input.readInt();
        this.cachedWidth = input.readInt();
    }

    @Override
    public final void write(DataOutputStream output) throws IOException {
        super.write(output);
        output.writeInt(this.arcHeight);
        output.writeInt(this.arcWidth);
        output.writeInt(this.borderColor);
        if (this.mask != null) {
            output.writeBoolean(true);
            int N = this.mask.length;
            output.writeInt(N);
            for (int i = 0; i < N; ++i) {
                output.writeInt(this.mask[i]);
            }
        } else {
            output.writeBoolean(false);
        }
        output.writeInt(this.fillColor);
        output.writeInt(this.cachedHeight);
        output.writeInt(this.cachedWidth);
    }
}
