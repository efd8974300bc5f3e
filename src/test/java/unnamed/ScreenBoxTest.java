package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

/** How the screens place their content in their theme's box, on the real MIDlet. */
@RunWith(MeRunner.class)
public class ScreenBoxTest {

    @Test
    public void alertAndSheetKeepTheirBoxAndARebuiltFormTakesTheFocus() throws Exception {
        MeTestSupport.startMidlet("com.velsator.mobile.mymovies.VelsaTorMIDlet");

        // the "not activated" prompt: its text is inset by the alert's margin (8) and padding (6)
        AlertScreen prompt = (AlertScreen) StartActivationTest.waitFor(AlertScreen.class);
        MeTestSupport.screenshot(new File("target/prompt.png"));
        assertEquals(14, prompt.contentX);
        assertEquals(176 - 2 * 14, prompt.contentWidth);

        StartActivationTest.press("SOFT2");
        ActivationScreen activation = (ActivationScreen) StartActivationTest.waitFor(ActivationScreen.class);

        // an action sheet's group draws the sheet's box once: 10 from the left edge, no second inset
        AppContext.getAlertManager().showItemsAlert(new ChoiceItem[] {
                new ChoiceItem("One", null, 3, ThemeStyles.browserOptionItemStyle)}, null);
        OptionList sheet = (OptionList) StartActivationTest.waitFor(OptionList.class);
        MeTestSupport.screenshot(new File("target/sheet.png")); // paints, and so lays out, the sheet
        assertEquals(10, sheet.contentX + sheet.getRoot().marginLeft);
        MainCanvas.instance.setScreen(activation);
        StartActivationTest.waitFor(ActivationScreen.class);

        // the form built again for the password path gives its first field the focus
        MeTestSupport.command("Use password");
        for (int i = 0; i < 50 && activation.getFocusedItem() == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(activation.getFocusedItem());
        assertTrue(activation.getFocusedItem() instanceof TextInput);
    }
}
