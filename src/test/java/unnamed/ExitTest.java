/*
 * Starts the MIDlet, puts bytes into the resource cache and a username into the preferences, then
 * exits through the browser's exit command and the static exit command of the prompt that follows.
 * After exit, MainCanvas.instance is null. A second start must land on the activation screen and
 * still find the cached bytes and the username. Commands are private fields, so they are read by
 * reflection and fired through the canvas's commandAction.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import com.velsator.mobile.config.VelsaTorPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Exit from the browser's menu, then a new start of the MIDlet. */
@RunWith(MeRunner.class)
public class ExitTest {

    /**
     * Reads a private Command2 field by reflection; pass null for o when the field is static, as
     * DisplayManager's exitCommand is.
     */
    static Command2 command(Class owner, Object o, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return (Command2) f.get(o);
    }

    /**
     * Hands the command to the canvas as both source and displayable, so this works only while
     * MainCanvas.instance is still set.
     */
    static void fire(Command2 c) {
        MainCanvas.instance.commandAction(c, MainCanvas.instance);
    }

    @Test
    public void exitFlushesTheCacheAndARestartFindsTheStores() throws Exception {
        MeTestSupport.startMidlet("com.velsator.mobile.mymovies.VelsaTorMIDlet");
        StartActivationTest.waitFor(AlertScreen.class); // the start ends on its prompt
        ResourceCache.getInstance().put("http://mobile.example/mobile/images/a.png", new byte[] {1, 2, 3});
        VelsaTorPreferences prefs = (VelsaTorPreferences) AppContext.getPreferencesStore().getPreferences();
        prefs.setUsername("anna");
        AppContext.getPreferencesStore().setPreferences(prefs);

        AppContext.getAlertManager().showScreenByName("browser");
        Screen browser = StartActivationTest.waitFor(AppContext.getAlertManager().getCurrentScreen());
        // The browser's exit only brings up a prompt; the MIDlet ends when the prompt's own exit
        // command fires.
        fire(command(BrowserForm.class, browser, "exitCommand"));
        StartActivationTest.waitFor(AlertScreen.class);
        fire(command(DisplayManager.class, null, "exitCommand"));
        assertNull(MainCanvas.instance);

        MeTestSupport.startMidlet("com.velsator.mobile.mymovies.VelsaTorMIDlet");
        assertTrue(AppContext.getAlertManager().getCurrentScreen() instanceof ActivationScreen);
        assertArrayEquals(new byte[] {1, 2, 3}, ResourceCache.getInstance().get("http://mobile.example/mobile/images/a.png"));
        assertEquals("anna", ((VelsaTorPreferences) AppContext.getPreferencesStore().getPreferences()).getUsername());
    }
}
