package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Color and pixel helper functions.
 */
public final class PixelUtil {

    static {
        byte[][] blurKernel3x3 = new byte[][] {
                {1, 2, 1},
                {2, 4, 2},
                {1, 2, 1}
        };

        byte[][] blurKernel5x5 = new byte[][] {
                {0, 1, 2, 1, 0},
                {1, 3, 5, 3, 1},
                {2, 5, 9, 5, 2},
                {1, 3, 5, 3, 1},
                {0, 1, 2, 1, 0}
        };
    }

    /**
     * Computes a linear interpolation of the supplied colors given the specified number of steps.
     */
    public static final int[] interpolateColors(int startColor, int endColor, int numberOfSteps) {
        // Zero or negative step counts give an empty array; one step gives just the start color.
        if (numberOfSteps <= 0) {
            return new int[0];
        }
        final int[] result = new int[numberOfSteps];
        if (result.length == 0) {
        }
        else if (result.length == 1) {
            result[0] = startColor;
        }
        else {
            // The unsigned shift leaves only the top 8 bits, so alpha needs no mask.
            final int startA = (startColor >>> 24);
            final int startR = (startColor >>> 16) & 0xFF;
            final int startG = (startColor >>>  8) & 0xFF;
            final int startB = (startColor >>>  0) & 0xFF;

            final int endA = (endColor >>> 24);
            final int endR = (endColor >>> 16) & 0xFF;
            final int endG = (endColor >>>  8) & 0xFF;
            final int endB = (endColor >>>  0) & 0xFF;

            // Compute increments per step
            final int stepA = ((endA - startA) << 8) / (result.length-1);
            final int stepR = ((endR - startR) << 8) / (result.length-1);
            final int stepG = ((endG - startG) << 8) / (result.length-1);
            final int stepB = ((endB - startB) << 8) / (result.length-1);

            // Initial value for colors
            int fixedA = startA << 8;
            int fixedR = startR << 8;
            int fixedG = startG << 8;
            int fixedB = startB << 8;

            // Set start color as first value
            result[0] = startColor;
            // Update and set values for subsequent steps
            for (int index = 1; index < result.length; index += 1) {
                // Update intermediate fixed color values
                fixedA += stepA; fixedR += stepR; fixedG += stepG; fixedB += stepB;
                // Integer parts sit in bits 8 to 15, so shifts of 16, 8, 0 and -8 move each into
                // its channel.
                result[index] = (fixedA << 16) & 0xFF000000 |
                                (fixedR <<  8) & 0x00FF0000 |
                                (fixedG      ) & 0x0000FF00 |
                                (fixedB >>>  8);
            }
        }
        return result;
    }

    /**
     * Returns the inverted colour value as an integer given the supplied one. Alpha is not inverted.
     */
    public static int invertColor(int color) {
        final int alpha = 0xFF000000 & color;
        final int red   = 0x00FF0000 & color;
        final int green = 0x0000FF00 & color;
        final int blue  = 0x000000FF & color;

        // Example: 0x80102030 becomes 0x80EFDFCF.
        return alpha |
               (255 - (red >> 16)) << 16 |
               (255 - (green >> 8)) << 8 |
               (255 - blue);
    }

    /**
     * Draws RGB data restricted to the current clip rectangle of {@code g}. The data is always
     * drawn with alpha processing enabled.
     */
    public static void drawClippedRgb(int[] rgbData, int x, int y, int width, int height, boolean processAlpha,
                               Graphics g) {
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();
        // If all of the region is clipped, do not render
        if (x + width < clipX || x > clipX + clipWidth ||
            y + height < clipY || y > clipY + clipHeight) {
            return;
        }
        // offset indexes the first drawn pixel in rgbData. Example: width 10, x 3 and clipX 5 give
        // offset 2 and width 8; y 0 and clipY 4 then add 4 * 10, for offset 42.
        int offset;
        if (x < clipX) {
            offset = (clipX - x);
            x = clipX;
        }
        else {
            offset = 0;
        }
        // The row stride must be the full source width, captured before width is trimmed.
        final int scanlength = width;
        width -= offset;
        if (x + width > clipX + clipWidth) {
            width = clipX + clipWidth - x;
        }
        if (width <= 0) {
            return;
        }
        if (y < clipY) {
            offset += ((clipY - y) * scanlength);
            height -= (clipY - y);
            y = clipY;
        }
        if (y + height > clipY + clipHeight) {
            height = clipY + clipHeight - y;
        }
        if (height <= 0) {
            return;
        }
        g.drawRGB(rgbData, offset, scanlength, x, y, width, height, true);
    }

    /**
     * Scales src (srcWidth x srcHeight) into dst (dstWidth x dstHeight, row stride dstWidth) by
     * nearest neighbour. In the same pass every pixel whose alpha is above {@code alpha} is
     * lowered to it; lower alphas are kept.
     */
    public static void scaleImage(int alpha, int[] src, int dstWidth, int dstHeight, int srcWidth, int srcHeight,
                                  int[] dst) {
        for (int y = 0; y < dstHeight; y++) {
            final int srcRow = (y * srcHeight / dstHeight) * srcWidth;
            final int dstRow = y * dstWidth;
            for (int x = 0; x < dstWidth; x++) {
                int pixel = src[srcRow + x * srcWidth / dstWidth];
                if ((pixel >>> 24) > alpha) {
                    pixel = (pixel & 0x00FFFFFF) | (alpha << 24);
                }
                dst[dstRow + x] = pixel;
            }
        }
    }
}
