/*
 * Starts the MIDlet once and waits for its prompt. Each test then builds forms, containers, choice
 * groups, text items, an image or a carousel directly, shows them through MainCanvas on the event
 * thread and drives them with MeTestSupport key codes. Results are read back as focus, selection,
 * measured sizes and painted pixels. filled gives an item a solid background colour so that pixel
 * reads tell items apart, and colourOver paints a whole screen off screen. Fields that are not
 * reachable, such as carousel alpha arrays or the scroll target, are read by reflection through
 * MediaTest.field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The item rules the screens rest on: layout, painting, focus, choice groups and text wrapping. */
@RunWith(MeRunner.class)
public class ItemsTest {

    /**
     * Phone key codes for MeTestSupport.key: -1 up, -2 down, -4 right, -5 fire.
     */
    private static final int DOWN = -2, UP = -1, FIRE = -5, RIGHT = -4;

    @BeforeClass
    public static void start() throws Exception {
        MeTestSupport.startMidlet("com.velsator.mobile.mymovies.VelsaTorMIDlet");
        // Waiting for the prompt keeps the start's own screens from replacing the ones the tests
        // show.
        StartActivationTest.waitFor(AlertScreen.class); // the start ends on its prompt before the tests show screens
    }

    /** Shows the screen on the phone's event thread (its transition paints) and waits until it is shown. */
    private static void show(final Screen screen) throws Exception {
        // setScreen runs on the event thread because its transition paints; waitFor then blocks
        // until the screen is current.
        MeTestSupport.onEventThread(new Runnable() {
            public void run() {
                MainCanvas.instance.setScreen(screen);
            }
        });
        StartActivationTest.waitFor(screen);
    }

    private static Attributes filled(int flags, int color, short[] keys, Object[] values) {
        // flags carries the layout: in these tests 1, 2 and 3 place an item left, right and
        // centred, and 0x100 starts a new line.
        return new Attributes("t" + color, flags, new ColorFill(new ColorSpec(color, false)), null, keys, values);
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        // getRGB returns ARGB; the mask drops alpha so results compare with plain RGB constants.
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void containerPlacesItemsByItsPaddingsMarginAndTheirLayoutWithItsLabelAbove() throws Exception {
        // margin 2 all round, padding 3 (so 3 between items too) and 10 on the left
        final Container2 box = new Container2("label", false, filled(0, 0x0000ff, new short[] {32712, -6, -7},
                new Object[] {new LengthValue(2), new LengthValue(3), new LengthValue(10)}), -1);
        // The widest item; its width (inner) sets the content width that the right and centred
        // items align within.
        TextItem left = new TextItem(null, "wide wide wide", filled(1, 0xff0000, null, null));
        TextItem right = new TextItem(null, "x", filled(2, 0x00ff00, null, null));
        TextItem centre = new TextItem(null, "x", filled(3, 0xffff00, null, null));
        box.add(left);
        box.add(right);
        box.add(centre);
        final Image image = Image.createImage(150, 150);
        MeTestSupport.onEventThread(new Runnable() {
            public void run() {
                box.measureWidth(150, 150, 150);
                box.paint(0, 0, 0, 150, image.getGraphics());
            }
        });

        int inner = left.width;
        int lineHeight = left.height;
        // the label sits above the background, which starts below it
        int top = 2 + box.label.height + 3;
        // Width is margin 2, left padding 10, inner, right padding 3 and margin 2; with inner 60,
        // that gives 77.
        assertEquals(2 + 10 + inner + 3 + 2, box.width);
        // Height is top, padding 3, three lines, two gaps of 3 between items, padding 3 and margin
        // 2.
        assertEquals(top + 3 + 3 * lineHeight + 2 * 3 + 3 + 2, box.height);
        // The row just above top is white and the row at top is blue: the background starts below
        // the label.
        assertEquals(0xffffff, pixel(image, 2, top - 1));
        assertEquals(0x0000ff, pixel(image, 2, top));
        // Column 1 is inside the 2-pixel margin, so it stays white.
        assertEquals(0xffffff, pixel(image, 1, top + 1));
        // Content starts at column 12 (margin 2 plus padding 10), so column 11 is still background
        // and column 12 is the red item.
        assertEquals(0x0000ff, pixel(image, 11, top + 3));
        assertEquals(0xff0000, pixel(image, 12, top + 3));
        assertEquals(0xff0000, pixel(image, 12 + inner - 1, top + 3));
        // The row right under the first line is the 3-pixel gap, so it shows the container's blue.
        assertEquals(0x0000ff, pixel(image, 12, top + 3 + lineHeight));
        // the right-aligned item ends where the widest one ends, the centred one sits in the middle
        int secondTop = top + 3 + lineHeight + 3;
        // The right-aligned item's last column matches the widest item's last column, 12 + inner -
        // 1.
        assertEquals(0x00ff00, pixel(image, 12 + inner - 1, secondTop));
        assertEquals(0x0000ff, pixel(image, 12 + inner - right.width - 1, secondTop));
        int thirdTop = secondTop + lineHeight + 3;
        assertEquals(0xffff00, pixel(image, 12 + inner / 2, thirdTop));
        // The column just left of the centred item, at 12 + (inner - width) / 2 - 1, is
        // background.
        assertEquals(0x0000ff, pixel(image, 12 + (inner - centre.width) / 2 - 1, thirdTop));
    }

    @Test
    public void arrowKeysMoveTheFocusOverPlainItemsAndStopAtTheEndsOfAForm() throws Exception {
        Form form = new Form("focus");
        Button first = new Button("first", null, ThemeStyles.buttonStyle);
        Button last = new Button("last", null, ThemeStyles.buttonStyle);
        form.add(new TextItem(null, "plain", ThemeStyles.textItemStyle));
        form.add(first);
        form.add(new TextItem(null, "plain", ThemeStyles.textItemStyle));
        form.add(last);
        show(form);
        // When shown, first holds the focus; the plain text items take none, so one DOWN jumps to
        // last and a second DOWN stays there.
        MeTestSupport.key(DOWN);
        assertSame(last, form.getFocusedItem());
        assertTrue(last.hasFocus);
        assertFalse(first.hasFocus);
        MeTestSupport.key(DOWN);
        assertSame(last, form.getFocusedItem());
        MeTestSupport.key(UP);
        // The first UP reaches first and the second stays on it, because the top end does not
        // wrap.
        MeTestSupport.key(UP);
        assertSame(first, form.getFocusedItem());
    }

    @Test
    public void anItemInsertedIntoAShownFormTakesTheGivenPlace() throws Exception {
        final Form form = new Form("insert");
        form.add(new TextItem(null, "first", ThemeStyles.textItemStyle));
        form.add(new TextItem(null, "last", ThemeStyles.textItemStyle));
        show(form);
        final TextItem middle = new TextItem(null, "middle", ThemeStyles.textItemStyle);
        MeTestSupport.onEventThread(new Runnable() {
            public void run() {
                // Inserted on the event thread because the form is already shown and may be
                // painting.
                form.insert(1, middle);
            }
        });
        assertSame(middle, form.content.getItem(1));
    }

    @Test
    public void theFocusWrapsAroundInAnOptionList() throws Exception {
        OptionList list = new OptionList(null, 3, ThemeStyles.browserOptionItemStyle);
        for (int i = 0; i < 3; i++) {
            list.addItem(new ChoiceItem("entry " + i, null, 3, ThemeStyles.browserOptionItemStyle));
        }
        show(list);
        // UP from entry 0 wraps to entry 2, and DOWN from 2 wraps back to 0, unlike a form.
        MeTestSupport.key(UP);
        assertEquals(2, list.getSelectedIndex());
        MeTestSupport.key(DOWN);
        assertEquals(0, list.getSelectedIndex());
    }

    private static ChoiceGroup group(Form form, int type, Attributes style, int size) {
        ChoiceGroup group = new ChoiceGroup(null, type, style);
        for (int i = 0; i < size; i++) {
            group.append("option " + i, null, ThemeStyles.browserOptionItemStyle);
        }
        form.add(group);
        return group;
    }

    private static boolean selected(ChoiceGroup group, int index) {
        return ((ChoiceItem) group.getItem(index)).selected;
    }

    @Test
    public void anExclusiveGroupKeepsOneSelectionAMultipleOneSeveral() throws Exception {
        Form form = new Form("choices");
        // Types 1, 2 and 4 are used with the exclusive, multiple and popup styles.
        ChoiceGroup exclusive = group(form, 1, ThemeStyles.browserChoiceGroupExclusiveStyle, 3);
        ChoiceGroup multiple = group(form, 2, ThemeStyles.browserChoiceGroupMultipleStyle, 3);
        show(form);
        // Focus starts on entry 0. DOWN and FIRE select entry 1; DOWN and FIRE then select entry 2
        // and clear entry 1.
        MeTestSupport.key(DOWN);
        MeTestSupport.key(FIRE);
        MeTestSupport.key(DOWN);
        MeTestSupport.key(FIRE);
        assertEquals(2, exclusive.getSelectedIndex());
        assertFalse(selected(exclusive, 1));
        assertTrue(selected(exclusive, 2));

        // DOWN from the exclusive group's last entry moves the focus into the multiple group.
        MeTestSupport.key(DOWN);
        assertSame(multiple, form.getFocusedItem());
        MeTestSupport.key(FIRE);
        MeTestSupport.key(DOWN);
        MeTestSupport.key(FIRE);
        boolean[] flags = new boolean[3];
        // FIRE on entry 0, then DOWN and FIRE on entry 1, leaves two flags set; the count of set
        // flags is returned.
        assertEquals(2, multiple.getSelectedFlags(flags));
        assertTrue(flags[0] && flags[1] && !flags[2]);
        // FIRE again toggles entry 1 off, and the exclusive group's pick is not touched.
        MeTestSupport.key(FIRE);
        assertFalse(selected(multiple, 1));
        assertEquals(2, exclusive.getSelectedIndex());
    }

    @Test
    public void aGroupKeepsAnEntryAppendedSelectedAndItsIconAndAMultipleOneClearsAnEntry() throws Exception {
        ChoiceItem picked = new ChoiceItem("picked", null, 1, ThemeStyles.browserRadioStyle);
        picked.setSelected(true);
        ChoiceGroup exclusive = new ChoiceGroup(null, 1, new ChoiceItem[] {picked,
                new ChoiceItem("other", null, 1, ThemeStyles.browserRadioStyle)}, ThemeStyles.browserChoiceGroupExclusiveStyle, false);
        // A selection set before the group is built is kept, not reset.
        assertTrue(picked.selected);
        assertEquals(0, exclusive.getSelectedIndex());

        ChoiceGroup multiple = group(new Form("multiple"), 2, ThemeStyles.browserChoiceGroupMultipleStyle, 2);
        multiple.setSelectedIndex(1, true);
        // In a multiple group, setSelectedIndex with false clears just that entry.
        multiple.setSelectedIndex(1, false);
        assertFalse(selected(multiple, 1));

        multiple.append("option 1", Image.createImage(20, 20), ThemeStyles.browserOptionItemStyle);
        multiple.measureWidth(176, 176, 220);
        // Entries with the same text differ only by the 20-pixel icon, so the icon one is at least
        // 20 wider.
        assertTrue(multiple.getItem(2).contentWidth >= multiple.getItem(1).contentWidth + 20);
    }

    /** Paints the screen and returns the colour at the top left corner of the item. */
    private static int colourOver(final BaseScreen screen, Item item) throws Exception {
        final Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        MeTestSupport.onEventThread(new Runnable() {
            public void run() {
                screen.paint(image.getGraphics());
            }
        });
        // Reads one pixel inside the item's corner so that an outline on its edge is not read.
        return pixel(image, item.getX() + 1, item.getY() + 1);
    }

    @Test
    public void aPopupGroupOpensOverTheItemsBelowOnFireAndClosesWithThePick() throws Exception {
        Form form = new Form("popup");
        ChoiceGroup popup = group(form, 4, ThemeStyles.browserChoiceGroupPopupStyle, 3);
        TextItem below = new TextItem(null, "below", filled(1, 0xff0000, null, null));
        form.add(below);
        show(form);
        assertEquals(0xff0000, colourOver(form, below));
        MeTestSupport.key(FIRE);
        // FIRE opens the popup list, which is painted over the red item below.
        assertFalse(colourOver(form, below) == 0xff0000);
        MeTestSupport.key(DOWN);
        // DOWN then FIRE picks entry 1 and closes the list, and the red item shows again.
        MeTestSupport.key(FIRE);
        assertEquals(0xff0000, colourOver(form, below));
        assertEquals(1, popup.getSelectedIndex());
    }

    @Test
    public void aPopupGroupClosedByMovingPastItsLastEntryIsScrolledIntoViewWhenFocusedAgain() throws Exception {
        Form form = new Form("closed");
        for (int i = 0; i < 8; i++) {
            form.add(new Button("button " + i, null, ThemeStyles.buttonStyle));
        }
        // Twelve entries make the open list taller than the view.
        ChoiceGroup popup = group(form, 4, ThemeStyles.browserChoiceGroupPopupStyle, 12); // its list is taller than the view
        Button below = new Button("below", null, ThemeStyles.buttonStyle);
        form.add(below);
        show(form);
        // Index 8 is the popup, after the eight buttons at 0 to 7.
        form.content.setFocusIndex(8);
        MeTestSupport.key(FIRE);
        // Eleven DOWNs go from entry 0 to entry 11; the twelfth leaves the list.
        for (int i = 0; i < 12; i++) {
            MeTestSupport.key(DOWN); // the last one leaves the list: it closes and the button below takes the focus
        }
        assertSame(below, form.getFocusedItem());
        MeTestSupport.key(UP);
        assertSame(popup, form.getFocusedItem());
        // targetOffset is where the scroll animation is heading. The popup's top plus that offset
        // being 0 or more means its top will be in view.
        int offset = ((Integer) MediaTest.field(form.content, Container2.class, "targetOffset")).intValue();
        assertTrue(form.content.boundsOf(popup)[1] + offset >= 0); // where the scroll goes
    }

    @Test
    public void anOpenPopupInAContainerWithAViewLiesOverTheItemsAfterIt() throws Exception {
        Form form = new Form("view");
        Container2 box = new Container2(false, ThemeStyles.browserStyle); // a page's flowing view
        ChoiceGroup popup = new ChoiceGroup(null, 4, ThemeStyles.browserChoiceGroupPopupStyle);
        for (int i = 0; i < 3; i++) {
            popup.append("option " + i, null, ThemeStyles.browserOptionItemStyle);
        }
        // in a row of its own (0x100: a new line before it)
        TextItem below = new TextItem(null, "below", filled(0x101, 0xff0000, null, null));
        box.add(popup);
        box.add(below);
        form.add(box);
        show(form);
        assertEquals(0xff0000, colourOver(form, below));
        MeTestSupport.key(FIRE);
        // The open list lies over the later item inside the same flowing container, not only over
        // items of the form.
        assertFalse(colourOver(form, below) == 0xff0000);
    }

    @Test
    public void textWrapsToTheWidthUnlessItsStyleKeepsOneLineAndAnEmptyFieldKeepsALine() {
        String text = "one two three four five six seven eight nine ten";
        TextItem wrapped = new TextItem(null, text, ThemeStyles.textItemStyle);
        wrapped.measureWidth(80, 80, 300);
        Font font = wrapped.font;
        // Lines are counted as content height over font height; at 80 pixels the sentence takes
        // more than two.
        int lines = wrapped.contentHeight / font.getHeight();
        assertTrue(lines > 2);
        assertTrue(wrapped.contentWidth <= 80);
        TextItem single = new TextItem(null, text, ThemeStyles.getStyle("labelnotextwrap"));
        single.measureWidth(80, 80, 300);
        // The no-wrap style keeps one line at the text's full width, even past the 80 offered.
        assertEquals(single.font.getHeight(), single.contentHeight);
        assertEquals(single.font.stringWidth(text), single.contentWidth);
        TextInput empty = new TextInput("label", "", 50, 0, ThemeStyles.textFieldNativeStyle);
        empty.measureWidth(80, 80, 300);
        // An empty field still measures one font height, so it does not collapse.
        assertEquals(empty.font.getHeight(), empty.contentHeight);
    }

    @Test
    public void aHorizontalChoiceScrollsItsRowWithinTheRoom() {
        ChoiceGroup row = new ChoiceGroup("label", 1, ThemeStyles.horizontalChoiceStyle);
        for (int i = 0; i < 8; i++) {
            row.append("option " + i, null, ThemeStyles.choiceItemStyle);
        }
        // The measured width is the full 176 offered, with the row scrolling inside that room.
        assertEquals(176, row.measureWidth(176, 176, 220));
    }

    @Test
    public void anEmptyChoiceRowWithEqualSpacingIsLaidOut() {
        Attributes equal = new Attributes("equal", 0, null, null, new short[] {39, 404}, new Object[] {new ArrowSelector(), new Integer(1)});
        // With no entries at all, measuring still completes and returns the full 176.
        assertEquals(176, new ChoiceGroup("label", 1, equal).measureWidth(176, 176, 220));
    }

    @Test
    public void anImageSizedByAPercentWithADecimalTakesThatShareOfTheWidth() {
        // as a page's <img width="12.5%"> is built, its picture set once it is fetched
        ScaledImageItem image = new ScaledImageItem(null, null, new LengthValue("12.5%"), null, 0, "");
        // The picture is set after construction, as it is for a fetched one. 12.5% of 160 is 20,
        // so the 40-wide image is scaled to 20.
        image.setImage(Image.createImage(40, 30));
        image.measureWidth(160, 160, 200);
        assertEquals(20, image.displayedImage.getWidth());
    }

    /** A carousel (the theme's fisheye list) of buttons, each a white picture with a name. */
    private static Container2 carousel(int count) throws Exception {
        Form form = new Form("carousel");
        Container2 box = new Container2(false, ThemeStyles.getStyle("fisheyelist"));
        for (int i = 0; i < count; i++) {
            box.add(new Button("item " + i, Image.createImage(20, 20), ThemeStyles.getStyle("fisheyelisticon")));
        }
        form.add(box);
        show(form);
        return box;
    }

    private static int[] alphas(Container2 box, String name) throws Exception {
        // Reads an int[] field of the carousel layout by name: current or target alphas, or scaled
        // sizes.
        return (int[]) MediaTest.field(box.view, CarouselLayout.class, name);
    }

    /** Waits until the carousel's animation has brought every item to its alpha level. */
    private static int[] settled(Container2 box) throws Exception {
        // Polls for up to 100 × 50 ms until every current alpha equals its target.
        for (int i = 0; i < 100 && !Arrays.equals(alphas(box, "currentAlpha"), alphas(box, "targetAlpha")); i++) {
            Thread.sleep(50);
        }
        assertEquals(Arrays.toString(alphas(box, "targetAlpha")), Arrays.toString(alphas(box, "currentAlpha")));
        return alphas(box, "currentAlpha");
    }

    @Test
    public void aCarouselOfOneItemCentresItAndBringsItToFullOpacity() throws Exception {
        Container2 box = carousel(1);
        Item only = box.getItem(0);
        // A single item's centre sits at the view's centre.
        assertEquals(box.view.width / 2, only.x + only.width / 2);
        assertEquals(255, settled(box)[0]);
    }

    @Test
    public void carouselItemsNearingTheFocusBrightenToTheirLevel() throws Exception {
        Container2 box = carousel(5);
        // RIGHT moves the focus from item 0 to item 1.
        MeTestSupport.key(RIGHT); // item 1 takes the focus, items 0 and 2 come next to it
        assertEquals(1, box.focusedIndex);
        int[] levels = settled(box);
        // Holding the layout's lock keeps an animation step from rewriting the scaled images while
        // they are checked.
        synchronized (MediaTest.field(box.view, CarouselLayout.class, "lock")) { // the last step has ended
            int[][] images = (int[][]) MediaTest.field(box.view, CarouselLayout.class, "scaledImages");
            int[] widths = alphas(box, "scaledWidths");
            int[] heights = alphas(box, "scaledHeights");
            for (int i = 0; i < 5; i++) {
                // The focused item is skipped. For every other item, each ARGB pixel of its scaled
                // picture, shifted by 24 to get its alpha, is either transparent or at the item's
                // settled level.
                for (int j = 0; i != 1 && j < widths[i] * heights[i]; j++) {
                    int alpha = images[i][j] >>> 24;
                    assertTrue("item " + i + " alpha " + alpha, alpha == 0 || alpha == levels[i]);
                }
            }
        }
    }
}
