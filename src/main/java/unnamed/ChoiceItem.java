package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One entry of a ChoiceGroup. In an exclusive group (type 1) it shows a radio box, in a multiple
 * group (type 2) a check box, each from the style's images (keys 11/12 and 9/10, on/off) or drawn.
 */
public class ChoiceItem extends Button {

    public boolean selected;

    /** Whether the radio or check box is shown. */
    public boolean framed = true;

    private final int choiceType;
    private Image onImage;
    private Image offImage;
    private Attributes normalStyle;

    public ChoiceItem(String text, Image image, int choiceType, Attributes style) {
        super(null, text, image, style);
        this.choiceType = choiceType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        repaint();
    }

    protected String getTypeName() {
        return "choiceitem";
    }

    /**
     * Shows the focused or the normal style.
     */
    public void setFocused(boolean focused) {
        if (focused && !applyingStyle) {
            focus(getFocusStyle(), 0);
        } else if (!focused && applyingStyle) {
            defocus(normalStyle);
        }
    }

    /**
     * Takes over the style and the focus state of the entry shown before.
     */
    public void takeFocusFrom(ChoiceItem other) {
        if (other.style != null) {
            setStyle(other.style);
        }
        applyingStyle = other.applyingStyle;
        normalStyle = other.normalStyle;
    }

    protected Attributes focus(Attributes focusStyle, int direction) {
        if (!applyingStyle) {
            normalStyle = style;
        }
        return super.focus(focusStyle, direction);
    }

    public void applyContentStyle(Attributes style, boolean reset) {
        super.applyContentStyle(style, reset);
        String on = style.getString(choiceType == 2 ? 9 : 11);
        String off = style.getString(choiceType == 2 ? 10 : 12);
        try {
            if (on != null) {
                onImage = ThemeStyles.loadImage(on, true);
            }
            if (off != null) {
                offImage = ThemeStyles.loadImage(off, true);
            }
        } catch (IOException e) {
            // the box is drawn instead
        }
    }

    private boolean hasBox() {
        return framed && (choiceType == 1 || choiceType == 2);
    }

    private int boxSize() {
        Image image = selected ? onImage : offImage;
        return image != null ? image.getWidth() : font.getHeight() * 2 / 3;
    }

    protected void layoutSizes(int first, int availWidth, int availHeight) {
        int box = hasBox() ? boxSize() + viewX : 0;
        super.layoutSizes(first - box, availWidth - box, availHeight);
        if (box > 0) {
            contentWidth += box;
            contentHeight = Math.max(contentHeight, boxSize());
        }
    }

    protected void paintContent(int x, int y, int left, int right, Graphics g) {
        if (hasBox()) {
            int size = boxSize();
            int boxY = y + (contentHeight - size) / 2;
            Image image = selected ? onImage : offImage;
            if (image != null) {
                g.drawImage(image, x, boxY, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(foregroundColor);
                if (choiceType == 1) {
                    g.drawArc(x, boxY, size - 1, size - 1, 0, 360);
                    if (selected) {
                        g.fillArc(x + 2, boxY + 2, size - 4, size - 4, 0, 360);
                    }
                } else {
                    g.drawRect(x, boxY, size - 1, size - 1);
                    if (selected) {
                        g.fillRect(x + 2, boxY + 2, size - 4, size - 4);
                    }
                }
            }
            x += size + viewX;
            left = x;
        }
        super.paintContent(x, y, left, right, g);
    }
}
