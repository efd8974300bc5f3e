package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A background that draws a text in the font and colour of a named style, at an anchor point of
 * the painted area moved by an offset. The style is looked up by name on the first paint, since
 * the styles may not exist yet when the label is made.
 */
public final class LabelItem extends AbstractWidget {

    private String text;

    private String styleName;

    /** If not -1, colour to fill the area with. */
    private int fillColor;

    /** Graphics anchor bits of the text. */
    private int anchor;

    private int offsetX;

    private int offsetY;

    private Font font;

    private int color;

    public LabelItem(String text, String styleName, int fillColor, int anchor, int offsetX, int offsetY) {
        this.text = text;
        this.styleName = styleName;
        this.fillColor = fillColor;
        this.anchor = anchor;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Creates an empty LabelItem, for de-serialization.
     */
    public LabelItem() {
    }

    public void paint(int x, int y, int w, int h, Graphics g) {
        if (fillColor != -1) {
            g.setColor(fillColor);
            g.fillRect(x, y, w, h);
        }
        if (font == null) {
            // Face -16, style -14 and size -15; a missing key gives the system default.
            Attributes style = ThemeStyles.getStyle(styleName);
            int face = 0;
            int fontStyle = 0;
            int size = 0;
            if (style != null) {
                Integer i;
                if ((i = style.getInteger(-16)) != null) {
                    face = i.intValue();
                }
                if ((i = style.getInteger(-14)) != null) {
                    fontStyle = i.intValue();
                }
                if ((i = style.getInteger(-15)) != null) {
                    size = i.intValue();
                }
                color = style.getForeground();
            }
            font = Font.getFont(face, fontStyle, size);
        }
        // The anchor point moves to the matching edge or centre of the area, as in ImageCell.
        x += offsetX;
        y += offsetY;
        if ((anchor & Graphics.HCENTER) != 0) {
            x += w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += w;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y += h;
        }
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public void read(DataInputStream in) throws IOException {
        super.read(in);
        text = in.readUTF();
        styleName = in.readUTF();
        fillColor = in.readInt();
        anchor = in.readInt();
        offsetX = in.readInt();
        offsetY = in.readInt();
    }

    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeUTF(text);
        out.writeUTF(styleName);
        out.writeInt(fillColor);
        out.writeInt(anchor);
        out.writeInt(offsetX);
        out.writeInt(offsetY);
    }
}
