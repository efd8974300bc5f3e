/*
 * Sizes its content to the image, or else to one line of alt text in the default font, or else to
 * nothing. At paint time the content is shifted horizontally by the layout word's alignment bits.
 * Replacing the image lays the item out again.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item showing an image, placed by its layout word; an image wider than the item shows the
 * part the horizontal alignment picks. Without an image it shows its alternative text.
 */
public class ImageItem extends Item {

    public Image displayedImage;
    private String altText;

    public ImageItem(String label, Image image, int layout, String altText) {
        this(label, image, layout, altText, null);
    }

    public ImageItem(String label, Image image, int layout, String altText, Attributes style) {
        super(style);
        displayedImage = image;
        this.altText = altText;
        setLayout(layout);
        setLabel(label);
    }

    public void setImage(Image image) {
        displayedImage = image;
        // Clearing the initialized flag makes the parent container lay out again, since the new
        // image may have a different size.
        refresh();
    }

    protected void layoutSizes(int first, int availWidth, int availHeight) {
        if (displayedImage != null) {
            // The image size is not clamped to availWidth, so a wider image extends past the
            // content area.
            contentWidth = displayedImage.getWidth();
            contentHeight = displayedImage.getHeight();
        } else if (altText != null) {
            Font font = Font.getDefaultFont();
            // The alt text is capped to the available width and is never wrapped, so it takes
            // exactly one font line.
            contentWidth = Math.min(font.stringWidth(altText), availWidth);
            contentHeight = font.getHeight();
        } else {
            contentWidth = contentHeight = 0;
        }
    }

    protected void paintContent(int x, int y, int left, int right, Graphics g) {
        if (isHCenter()) {
            // With left 0, right 100 and a 160-pixel image, x is -30 and the middle part shows;
            // with right alignment x is -60.
            x = left + (right - left - contentWidth) / 2;
        } else if (isRight()) {
            x = right - contentWidth;
        }
        if (displayedImage != null) {
            g.drawImage(displayedImage, x, y, Graphics.TOP | Graphics.LEFT);
        } else if (altText != null) {
            g.setFont(Font.getDefaultFont());
            // Without a style the text is drawn in black.
            g.setColor(style == null ? 0 : style.getForeground());
            g.drawString(altText, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
