package unnamed;

/**
 * A link of a page that has both a title, shown as its text, and an alternative text, kept in its
 * attribute "alt".
 */
public class LinkItem extends Button {

    public LinkItem(String text, String altText, Attributes style) {
        super(text, null, style);
        setAttribute("alt", altText);
    }

    /**
     * Sets the text and, when one is given, the style.
     */
    public void setText(String text, Attributes style) {
        setText(text);
        if (style != null) {
            setStyle(style);
        }
    }
}
