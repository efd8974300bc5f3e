package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Helpers over items: enabling a button, aligning a large image, and rendering an item into an
 * ARGB buffer.
 */
public final class ImageUtil {

    /** Marks the pixels the item leaves unpainted; they come out transparent. */
    private static final int TRANSPARENT_KEY = 0xFF00FF;

    public static void setEnabled(ImageButton button, boolean enabled) {
        button.setEnabled(enabled);
    }

    /**
     * Scrolls the form's content to the vertical offset, for example to centre an image taller
     * than the form.
     */
    public static void alignImage(Form form, int offset) {
        form.content.setScrollOffset(offset, false);
    }

    /**
     * RIGHT shows the right part of an image wider than the item, LEFT the left part.
     */
    public static void alignImage(ImageItem item, int keyCode, int gameAction) {
        if (gameAction == Canvas.RIGHT || gameAction == Canvas.LEFT) {
            item.setLayout((item.getLayout() & ~3) | (gameAction == Canvas.RIGHT ? 2 : 1));
            item.repaint();
        }
    }

    /**
     * The item as laid out, painted into a width x height ARGB buffer with the given alpha; what it
     * does not paint is transparent.
     */
    public static int[] getRgbData(Item item, int alpha) {
        int width = item.width;
        int height = item.height;
        if (width <= 0 || height <= 0) {
            return new int[0];
        }
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(TRANSPARENT_KEY);
        g.fillRect(0, 0, width, height);
        int fade = item.fadeAlpha;
        item.fadeAlpha = 255;
        item.paint(0, 0, 0, width, g);
        item.fadeAlpha = fade;
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        int opacity = alpha << 24;
        for (int i = 0; i < rgb.length; i++) {
            int color = rgb[i] & 0xFFFFFF;
            rgb[i] = color == TRANSPARENT_KEY ? 0 : color | opacity;
        }
        return rgb;
    }
}
