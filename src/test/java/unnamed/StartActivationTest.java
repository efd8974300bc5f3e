package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.ui.CommandUI;

@RunWith(MeRunner.class)
public class StartActivationTest {

    /**
     * Waits until the phone shows the screen, or a screen of that class, as the user sees it: the
     * canvas is current, no transition runs (they end on the event thread), the screen's soft keys
     * are on, and the events queued meanwhile are handled.
     */
    static Screen waitFor(Object expected) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (isShown(expected)) {
                MeTestSupport.onEventThread(null);
                if (isShown(expected)) return MainCanvas.instance.activeDisplayable;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(expected + " is not shown but " + MainCanvas.instance.activeDisplayable);
    }

    private static boolean isShown(Object expected) {
        Screen2 shown = MainCanvas.instance.activeDisplayable;
        return (shown == expected || expected instanceof Class && ((Class) expected).isInstance(shown))
                && shown == MainCanvas.instance.getCurrentScreen() && shown.isShown() && MainCanvas.instance.isShown();
    }

    /** Presses a phone button through the emulator's keypad, which maps soft keys to commands. */
    static void press(String name) {
        J2SEInputMethod keypad = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
            J2SEButton button = (J2SEButton) e.nextElement();
            if (button.getName().equals(name)) {
                keypad.buttonPressed(button, '\0');
                keypad.buttonReleased(button, '\0');
            }
        }
    }

    /** The labels of the commands on the phone's soft keys. */
    static String softKeys() {
        Vector commands = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI();
        StringBuffer labels = new StringBuffer();
        for (int i = 0; i < commands.size(); i++) {
            labels.append(((CommandUI) commands.elementAt(i)).getCommand().getLabel()).append('|');
        }
        return labels.toString();
    }

    @Test
    public void emptyStoreShowsTheSplashThenActivationWhoseKeysAct() throws Exception {
        MIDlet midlet = MeTestSupport.startMidlet("com.velsator.mobile.mymovies.VelsaTorMIDlet");
        DisplayManager screens = DisplayManager.getInstance(midlet);
        assertTrue(screens.getCurrentScreen() instanceof ActivationScreen);
        assertTrue(screens.popScreen(false) instanceof AboutForm);

        // not activated yet: a prompt asks to continue, Continue is on the right soft key
        waitFor(AlertScreen.class);
        press("SOFT2");
        ActivationScreen activation = (ActivationScreen) waitFor(ActivationScreen.class);
        assertTrue(activation.getOverlayItem() instanceof BrandHeaderPanel);
        assertFalse(MIDletBridge.getMIDletAccess().getDisplayAccess().isFullScreenMode());

        String keys = softKeys();
        press("DOWN");
        for (int i = 0; i < 100 && keys.equals(softKeys()); i++) {
            Thread.sleep(50);
        }
        assertFalse(keys.equals(softKeys()));
    }
}
