/*
 * Lays out and paints an image beside or above the inherited text. layoutSizes measures the text
 * in the width left after the image and its spacing, then sizes the content around both.
 * paintContent draws the image, then moves x, left, right or y so the inherited text paint starts
 * past it. An image align other than TOP or RIGHT puts the image on the left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text with an image, shown as a button. The image sits left of the text, or right of it or
 * above it as setImageAlign says (Graphics.RIGHT, Graphics.TOP). setEnabled(false) makes it plain,
 * so it cannot take the focus.
 */
public class Button extends TextItem {

    private Image image;
    private int imageAlign;
    private boolean labelVisible = true;
    /**
     * Size of the text alone from the last layout, or 0 when the label is hidden. paintContent
     * centers against it.
     */
    private int textWidth;
    private int textHeight;

    public Button(String text, Image image) {
        this(null, text, image, null);
    }

    public Button(String text, Image image, Attributes style) {
        this(null, text, image, style);
    }

    public Button(String label, String text, Image image, Attributes style) {
        super(label, text, 2, style);
        this.image = image;
    }

    public void setImage(Image image) {
        this.image = image;
        refresh();
    }

    public void setImageAlign(int align) {
        imageAlign = align;
        refresh();
    }

    /** Hides the text (it is kept) or shows it again. */
    public void setLabelVisible(boolean visible) {
        labelVisible = visible;
        refresh();
    }

    public void setEnabled(boolean enabled) {
        setAppearanceMode(enabled ? 2 : 0);
    }

    protected void layoutSizes(int first, int availWidth, int availHeight) {
        int imageWidth = image == null ? 0 : image.getWidth();
        int imageHeight = image == null ? 0 : image.getHeight();
        boolean above = imageAlign == Graphics.TOP;
        // For example, a 16-pixel-wide image with viewX 2 gives a gap of 18. The text is then
        // measured in availWidth minus 18, and the content width becomes 18 plus the text width.
        int gap = image == null || above ? 0 : imageWidth + viewX;
        textWidth = textHeight = 0;
        if (labelVisible) {
            super.layoutSizes(first - gap, availWidth - gap, availHeight);
            textWidth = contentWidth;
            textHeight = contentHeight;
        }
        if (above) {
            contentWidth = Math.max(imageWidth, textWidth);
            // The viewY spacing counts only when there is both an image and some text.
            contentHeight = imageHeight + (image != null && textHeight > 0 ? viewY : 0) + textHeight;
        } else {
            contentWidth = gap + textWidth;
            contentHeight = Math.max(imageHeight, textHeight);
        }
    }

    protected void paintContent(int x, int y, int left, int right, Graphics g) {
        if (image != null) {
            if (imageAlign == Graphics.TOP) {
                // Above the text, the image is centered between left and right when the style
                // centers horizontally.
                int imageX = isHCenter() ? (left + right) / 2 : x;
                g.drawImage(image, imageX, y, Graphics.TOP | (isHCenter() ? Graphics.HCENTER : Graphics.LEFT));
                y += image.getHeight() + viewY;
            } else {
                // Beside the text, the image is centered vertically in the content height, and y
                // moves down so the text is centered too.
                int imageY = y + (contentHeight - image.getHeight()) / 2;
                if (imageAlign == Graphics.RIGHT) {
                    g.drawImage(image, right, imageY, Graphics.TOP | Graphics.RIGHT);
                    right -= image.getWidth() + viewX;
                } else {
                    g.drawImage(image, x, imageY, Graphics.TOP | Graphics.LEFT);
                    x += image.getWidth() + viewX;
                    left = x;
                }
                y += (contentHeight - textHeight) / 2;
            }
        }
        if (labelVisible) {
            super.paintContent(x, y, left, right, g);
        }
    }
}
