/*
 * Drives the settings and about screens of one MIDlet started once for the whole class. start()
 * brings up a portal that writes into an outbox directory, then an activated start, then waits for
 * the shown browser. menu() puts the people page on the browser and fires a named menu command, so
 * each test begins from that page whatever the previous test left on screen. Each test changes
 * settings or the activation through the UI, then checks them with stored(). stored() reads the
 * record store from a second MIDlet in a new MIDletContext, so what is checked is what a fresh
 * instance reads back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static unnamed.LanguageTest.command;
import static unnamed.LanguageTest.fire;

import java.io.File;

import com.velsator.mobile.config.VelsaTorPreferences;
import com.velsator.mobile.mymovies.VelsaTorMIDlet;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The settings and about screens, opened from the browser's menu of the running MIDlet. */
@RunWith(MeRunner.class)
public class SettingsAboutTest {

    /**
     * Prefix the browser's address must start with before menu() fires; the page itself is shown
     * by this name through the alert manager.
     */
    private static final String PEOPLE = "http://mobile.example/mobile/profiles.aspx";

    /**
     * Runs once for both tests, so they share one started MIDlet; the portal must be up before the
     * activated start, and the browser must be shown before any test fires a menu command.
     */
    @BeforeClass
    public static void start() throws Exception {
        MeTestSupport.startPortal(new File("target/settings-test/outbox"));
        LoginTest.startActivated("demo123");
        LoginTest.shownBrowser();
    }

    /** Fires a command of the browser's menu, with the people page of the portal stand-in shown. */
    static void menu(String name) throws Exception {
        AppContext.getAlertManager().showScreenByName(PEOPLE);
        BrowserForm browser = (BrowserForm) AppContext.getDisplayableManager().getDisplayable("browser");
        // Polls up to 50 times 100 ms, about 5 s, for the browser to report the page's URL,
        // treating a null URL as not loaded yet; after the limit the loop ends without failing.
        for (int i = 0; i < 50 && (browser.getUrl() == null || !browser.getUrl().startsWith(PEOPLE)); i++) {
            Thread.sleep(100);
        }
        MediaTest.idle(); // its request ends
        // Waits until the browser is the shown screen, then looks up the command by name on it and
        // fires it.
        fire(command(StartActivationTest.waitFor(browser), name));
    }

    /** The preferences a new MIDlet (in a context of its own) reads from the record store. */
    static VelsaTorPreferences stored() {
        // Keeps the running MIDlet's context so the finally block can put it back on this thread
        // even when reading the store throws.
        MIDletContext running = MIDletBridge.getMIDletContext();
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        try {
            // A new MIDlet under the new context gets a store of its own, so the preferences are
            // read from the record store, not taken from the running app's objects.
            return (VelsaTorPreferences) PreferencesStore.getInstance(new VelsaTorMIDlet()).getPreferences();
        } finally {
            MIDletBridge.setThreadMIDletContext(running);
        }
    }

    @Test
    public void settingsAreSavedAndShownAgain() throws Exception {
        // The form opens on the default range of 10 km; the key steps below change range and unit,
        // each as its comment says.
        menu("preferencesCommand");
        SettingsForm form = (SettingsForm) StartActivationTest.waitFor(SettingsForm.class);
        assertEquals("10 km", form.getSelectedUnit());
        MeTestSupport.key(-4); // search range 10 -> 20
        MeTestSupport.key(-2);
        MeTestSupport.key(-4); // show the range
        MeTestSupport.key(-2);
        MeTestSupport.key(-4); // miles: the range labels follow
        // The selected label follows both changes at once: the range is now 20 and the unit miles.
        assertEquals("20 mi", form.getSelectedUnit());
        for (int i = 0; i < 3; i++) {
            MeTestSupport.key(-2); // past the maps and the password
        }
        MeTestSupport.key(-3); // play sound at startup: No -> Yes
        // Reads the browser form's field "browser" to watch its content: the identity of the first
        // item changes when the page is loaded again after saving.
        BrowserForm browser = (BrowserForm) AppContext.getDisplayableManager().getDisplayable("browser");
        BrowserScreen page = (BrowserScreen) MediaTest.field(browser, BrowserForm.class, "browser");
        Item shown = page.firstItem();
        fire(form.primaryCommand);
        // Waits up to 5 s for the reload; assertNotSame below fails if it never happens.
        for (int i = 0; i < 50 && page.firstItem() == shown; i++) {
            Thread.sleep(100); // the people page below is loaded again
        }
        assertNotSame(shown, page.firstItem());

        // What a fresh instance reads: range "20", screen info 1 for the range shown, unit 1 for
        // the miles chosen.
        VelsaTorPreferences read = stored();
        assertEquals("20", read.getGpsSearchArea());
        assertEquals(1, read.getScreeninfoVisibility());
        assertEquals(1, read.getGpsSearchUnit());
        assertEquals(0, read.getPlayAudioAtStartup());
        // The saved screen-info flag already holds in the running app, without a restart.
        assertTrue(AppContext.getAlertManager().isScreenInfoShown());
        // The settings screen kept under the name "preferences" shows the saved unit when looked
        // up again.
        SettingsForm again = (SettingsForm) AppContext.getDisplayableManager().getDisplayable("preferences");
        assertEquals("20 mi", again.getSelectedUnit());
    }

    @Test
    public void aboutCommandClearsTheActivationOnly() throws Exception {
        // Stores an activated account with a user id and a name, so the test can tell which of
        // them the about screen's activate command clears.
        VelsaTorPreferences prefs = (VelsaTorPreferences) AppContext.getPreferencesStore().getPreferences();
        prefs.setMidletActivated(true);
        prefs.setUserID("U1001");
        prefs.setUsername("demo");
        AppContext.getPreferencesStore().setPreferences(prefs);
        menu("aboutCommand");
        InfoScreen about = (InfoScreen) StartActivationTest.waitFor(InfoScreen.class);

        // Activate must switch straight to the activation screen and store a cleared activation:
        // flag false and user id empty, while the username is kept.
        fire(command(about, "activateCommand"));
        assertTrue(AppContext.getAlertManager().getCurrentScreen() instanceof ActivationScreen);
        VelsaTorPreferences read = stored();
        assertFalse(read.isMidletActivated());
        assertEquals("", read.getUserID());
        assertEquals("demo", read.getUsername());
    }
}
