/*
 * Checks the theme's style table and what its styles paint. One test walks every static Attributes
 * field of ThemeStyles by reflection and checks that each is built and found again by its own
 * name; an unknown name gives null, and a lower-case and a mixed-case spelling of one name give
 * the same style. Another reads typed values by numeric key and sets a child style. The last
 * paints backgrounds and borders on a 40×40 image filled black and samples single pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The theme: its styles, their values, and the fills and borders they paint. */
@RunWith(MeRunner.class)
public class ThemeStylesTest {

    private static Attributes style(String name) {
        return ThemeStyles.getStyle(name);
    }

    @Test
    public void everyStyleIsBuiltAndFoundByName() throws Exception {
        // getDeclaredFields includes private fields, hence setAccessible before each static field
        // is read.
        Field[] fields = ThemeStyles.class.getDeclaredFields();
        int styles = 0;
        for (int i = 0; i < fields.length; i++) {
            // Only static Attributes fields are counted; the total must stay 242, so adding or
            // removing a style field means changing that number.
            if (fields[i].getType() == Attributes.class && Modifier.isStatic(fields[i].getModifiers())) {
                fields[i].setAccessible(true);
                Attributes style = (Attributes) fields[i].get(null);
                assertNotNull(fields[i].getName(), style);
                // A style's own name must lead back to the same object.
                assertSame(fields[i].getName(), style, ThemeStyles.getStyle(style.name));
                styles++;
            }
        }
        assertEquals(242, styles);
        assertSame(ThemeStyles.getStyle("subtitletextstyle"), ThemeStyles.getStyle("subtitleTextStyle"));
        assertNull(ThemeStyles.getStyle("nosuchstyle"));
        // a screen without a style of its own takes the one named after its type
        assertSame(style("form"), new Form("title").attributes);
    }

    @Test
    public void stylesAnswerTheirKeysByType() {
        Attributes title = ThemeStyles.titleStyle;
        // Each getter returns the value stored under the key in its own type: integer, color,
        // child style, boolean or string.
        assertEquals(0, title.getInteger(89).intValue());
        assertEquals(0xffffff, title.getForeground());
        assertEquals(16, title.getInteger(-15).intValue());
        assertSame(style("alerttitlestyle"), ThemeStyles.alertStyle.getObject(2));
        assertEquals(Boolean.FALSE, ThemeStyles.getStyle("labelnotextwrap").getBoolean(150));
        assertEquals("/arrow-left.png", ThemeStyles.horizontalChoiceStyle.getString(135));
        assertEquals(0xffffff, style("form").getBackground());
        assertEquals(8, ThemeStyles.alertStyle.marginLeft(176));
        assertNull(ThemeStyles.centeredStyle.getObject(1));
        // The child stays set on the shared static style after this test.
        ThemeStyles.centeredStyle.setChild(1, ThemeStyles.focusedStyle);
        assertSame(ThemeStyles.focusedStyle, ThemeStyles.centeredStyle.getObject(1));
    }

    /**
     * Reads one pixel with getRGB and masks off alpha, so colors compare as 0xRRGGBB.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void theThemesFillsAndBordersPaintTheirPixels() {
        // Filled black first, so any painted pixel differs from 0.
        Image image = Image.createImage(40, 40);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 40, 40);
        // the form's white fill and the text field's round box with its 1 pixel rounded border
        style("form").background.paint(0, 0, 20, 20, g);
        assertEquals(0xffffff, pixel(image, 19, 19));
        assertEquals(0, pixel(image, 20, 20));
        // The text field's box starts at x = 20: its corner (20,0) stays black because the border
        // is rounded, the left edge halfway down has the border color, and the inside is white.
        style("textfield").background.paint(20, 0, 20, 20, g);
        style("textfield").border.paint(20, 0, 20, 20, g);
        assertEquals(0, pixel(image, 20, 0));
        assertEquals(0x083080, pixel(image, 20, 10));
        assertEquals(0xffffff, pixel(image, 30, 10));
        // the menu bar's line along its top, the title item's line along its bottom
        g.setColor(0);
        // Cleared to black again so the border checks see only the borders.
        g.fillRect(0, 0, 40, 40);
        // The menu bar's border paints row 0 of its 10-pixel height and leaves row 1 black.
        ThemeStyles.menuBarStyle.border.paint(0, 0, 40, 10, g);
        assertEquals(0xf88e03, pixel(image, 20, 0));
        assertEquals(0, pixel(image, 20, 1));
        // The title item's border lies on its last row, y = 19, and leaves its top row, y = 10,
        // black.
        style("titleitemnobackground").border.paint(0, 10, 40, 10, g);
        assertEquals(0x7089bd, pixel(image, 20, 19));
        assertEquals(0, pixel(image, 20, 10));
        // the menu's 2 pixel frame
        ThemeStyles.menuStyle.border.paint(0, 20, 40, 20, g);
        // A 2-pixel frame: the pixels 1 in from the top-left and bottom-right corners are colored,
        // while (2,22), 2 in, stays black.
        assertEquals(0xf88e03, pixel(image, 1, 21));
        assertEquals(0xf88e03, pixel(image, 38, 38));
        assertEquals(0, pixel(image, 2, 22));
    }
}
