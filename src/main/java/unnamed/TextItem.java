package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An item showing a text. The text is wrapped at spaces to the width it is given, unless its style
 * (key 150 false) or setWrapMode(0) keeps it on one line; a newline always starts a line. The
 * font comes from the style keys -16 (face), -14 (style) and -15 (size), the colour from -17, and
 * a text effect under key 88 may draw it.
 */
public class TextItem extends Item {

    public String text;
    public Font font;
    public int foregroundColor;
    public int backgroundColor;

    private int wrapMode = 1;
    private boolean wrapStyle = true;
    private BaseTextStyle textEffect;
    private String[] lines;

    public TextItem(String label, String text) {
        this(label, text, 0, null);
    }

    public TextItem(String label, String text, Attributes style) {
        this(label, text, 0, style);
    }

    public TextItem(String label, String text, int appearanceMode) {
        this(label, text, appearanceMode, null);
    }

    public TextItem(String label, String text, int appearanceMode, Attributes style) {
        super(style);
        this.text = text;
        this.appearanceMode = appearanceMode;
        setLabel(label);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        refresh();
    }

    /**
     * 0 keeps the text on one line; any other mode wraps it.
     */
    public void setWrapMode(int mode) {
        wrapMode = mode;
        refresh();
    }

    /** The height of the text. */
    public int getTextHeight() {
        return contentHeight;
    }

    public void applyContentStyle(Attributes style, boolean reset) {
        super.applyContentStyle(style, reset);
        Integer face = style.getInteger(-16);
        Integer fontStyle = style.getInteger(-14);
        Integer size = style.getInteger(-15);
        if (reset || font == null || face != null || fontStyle != null || size != null) {
            Font base = (reset || font == null) ? Font.getDefaultFont() : font;
            font = Font.getFont(face != null ? face.intValue() : base.getFace(),
                    fontStyle != null ? fontStyle.intValue() : base.getStyle(),
                    size != null ? size.intValue() : base.getSize());
        }
        Integer color = style.getInteger(-17);
        if (color != null) {
            foregroundColor = color.intValue();
        } else if (reset) {
            foregroundColor = 0;
        }
        Boolean wrap = style.getBoolean(150);
        if (wrap != null) {
            wrapStyle = wrap.booleanValue();
        } else if (reset) {
            wrapStyle = true;
        }
        Object effect = style.getObject(88);
        if (reset || effect != null) {
            textEffect = (BaseTextStyle) effect;
        }
        if (textEffect != null) {
            textEffect.applyAttributes(style, reset);
        }
    }

    protected void layoutSizes(int first, int availWidth, int availHeight) {
        lines = split(text, font, wrapMode != 0 && wrapStyle ? availWidth : Integer.MAX_VALUE);
        int widest = 0;
        for (int i = 0; i < lines.length; i++) {
            widest = Math.max(widest, font.stringWidth(lines[i]));
        }
        contentWidth = widest;
        contentHeight = lines.length * font.getHeight();
    }

    /**
     * Breaks the text into lines no wider than width, at spaces where it can and inside a word
     * that is wider than a whole line.
     */
    private static String[] split(String text, Font font, int width) {
        Vector result = new Vector();
        if (text != null && text.length() > 0) {
            int start = 0;
            while (start <= text.length()) {
                int end = text.indexOf('\n', start);
                if (end == -1) {
                    end = text.length();
                }
                String paragraph = text.substring(start, end);
                while (paragraph.length() > 1 && font.stringWidth(paragraph) > width) {
                    int cut = paragraph.length();
                    while (cut > 1 && font.substringWidth(paragraph, 0, cut) > width) {
                        cut--;
                    }
                    int space = paragraph.lastIndexOf(' ', cut);
                    if (space > 0) {
                        cut = space;
                    }
                    result.addElement(paragraph.substring(0, cut));
                    paragraph = paragraph.substring(space > 0 ? cut + 1 : cut);
                }
                result.addElement(paragraph);
                start = end + 1;
            }
        }
        String[] array = new String[result.size()];
        result.copyInto(array);
        return array;
    }

    /**
     * Draws the lines from (x, y), each placed between left and right by the layout word.
     */
    protected void paintContent(int x, int y, int left, int right, Graphics g) {
        g.setFont(font);
        g.setColor(foregroundColor);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int lineX = x;
            if (isHCenter()) {
                lineX = left + (right - left - font.stringWidth(line)) / 2;
            } else if (isRight()) {
                lineX = right - font.stringWidth(line);
            }
            if (textEffect instanceof ShadowedTextStyle) {
                ((ShadowedTextStyle) textEffect).drawShadowedText(line, foregroundColor, lineX, y, Graphics.TOP | Graphics.LEFT, g);
            } else {
                g.drawString(line, lineX, y, Graphics.TOP | Graphics.LEFT);
            }
            y += font.getHeight();
        }
    }
}
