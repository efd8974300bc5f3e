/*
 * Shows a headline button above a secondary text line, sizes itself from both, and paints them
 * stacked with a gap of viewY between them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DoubleItemPanel extends BasePanel {

    protected final Button textField;
    protected final TextItem secondaryField;

    public DoubleItemPanel(String line1, String line2, Attributes attributes) {
        super(null, attributes);
        textField = new Button(line1, null, ThemeStyles.messageHeadlineStyle);
        secondaryField = new TextItem(null, line2, ThemeStyles.messageTextStyle);
    }

    /**
     * Measures both fields against the screen width after setting their style and view to null,
     * and returns the wider of the two.
     */
    protected final int getPreferredWidth(int fontHeight) {
        int screenWidth = MainCanvas.getScreenWidth();
        textField.style = null;
        textField.view = null;
        int textWidth = textField.measureWidth(screenWidth, screenWidth, fontHeight);
        secondaryField.style = null;
        secondaryField.view = null;
        int secondaryWidth = secondaryField.measureWidth(screenWidth, screenWidth, fontHeight);
        return Math.max(textWidth, secondaryWidth);
    }

    /**
     * Height is the sum of both measured heights plus viewY, which matches the gap paintContent
     * leaves between the two fields.
     */
    protected int getPreferredHeight(int lineSpacing) {
        textField.style = null;
        textField.view = null;
        int textWidth = textField.measureHeight(lineSpacing, lineSpacing, 200);
        secondaryField.style = null;
        secondaryField.view = null;
        return textWidth + secondaryField.measureHeight(lineSpacing, lineSpacing, 200) + viewY;
    }

    public final void setText(String text, Attributes attributes) {
        textField.setText(text);
        // Null attributes keep the headline's current style.
        if (attributes != null) {
            textField.setStyle(attributes);
        }
    }

    public final void setImage(Image image) {
        textField.setImage(image);
    }

    protected void paintContent(Graphics g, int availableSize) {
        textField.paint(0, 0, 0, availableSize, g);
        // The second line starts below the headline's height plus viewY.
        secondaryField.paint(0, textField.height + viewY, 0, availableSize, g);
    }
}
