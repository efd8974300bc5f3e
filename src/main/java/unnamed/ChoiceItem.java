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
    private final Attributes plainStyle;

    public ChoiceItem(String text, Image image, int choiceType, Attributes style) {
        super(null, text, image, style);
        this.choiceType = choiceType;
        this.plainStyle = style;
    }

    /**
     * A selected entry shows the checked style of its style (key 389), if it has one, focused or
     * not; a focused entry that is no longer selected goes back to the plain look on losing focus.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        Attributes checked = checkedStyle();
        if (checked != null) {
            Attributes look = selected ? checked : plainStyle;
            if (hasFocus) {
                normalStyle = look;
            }
            if (style != look && (selected || !hasFocus)) {
                setStyle(look);
            }
        }
        repaint();
    }

    private Attributes checkedStyle() {
        return plainStyle == null ? null : (Attributes) plainStyle.getObject(389);
    }

    protected String getTypeName() {
        return "choiceitem";
    }

    /**
     * Shows the focused or the normal style.
     */
    public void setFocused(boolean focused) {
        if (focused && !hasFocus) {
            focus(getFocusStyle(), 0);
        } else if (!focused && hasFocus) {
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
        hasFocus = other.hasFocus;
        normalStyle = other.normalStyle;
    }

    /**
     * Goes back to the look setSelected chose last, rather than the one held when the focus came.
     */
    protected void defocus(Attributes original) {
        super.defocus(normalStyle != null && checkedStyle() != null ? normalStyle : original);
    }

    protected Attributes focus(Attributes focusStyle, int direction) {
        if (!hasFocus) {
            normalStyle = style;
        }
        Attributes old = super.focus(focusStyle, direction);
        if (normalStyle != null && normalStyle == checkedStyle()) {
            setStyle(normalStyle);
        }
        return old;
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
