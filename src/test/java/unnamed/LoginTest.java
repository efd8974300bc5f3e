package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

import com.velsator.mobile.config.VelsaTorPreferences;
import com.velsator.mobile.mymovies.VelsaTorMIDlet;

@RunWith(MeRunner.class)
public class LoginTest {

    /**
     * The browser the program shows, once it has a page (asking the factory while the login runs
     * could make a second browser).
     */
    static BrowserForm shownBrowser() throws Exception {
        BrowserForm browser = null;
        for (int i = 0; i < 300 && (browser == null || browser.getUrl() == null); i++) {
            Thread.sleep(100);
            Screen current = MainCanvas.instance.getCurrentScreen();
            browser = current instanceof BrowserForm ? (BrowserForm) current : browser;
        }
        return (BrowserForm) StartActivationTest.waitFor(browser);
    }

    /**
     * Starts the MIDlet on a phone activated for demo, as a finished activation leaves it; with an
     * empty password it asks for one at startup.
     */
    static void startActivated(String password) throws Exception {
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        VelsaTorMIDlet midlet = new VelsaTorMIDlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        PreferencesStore store = PreferencesStore.getInstance(midlet);
        VelsaTorPreferences prefs = (VelsaTorPreferences) store.getPreferences();
        prefs.setMidletActivated(true);
        prefs.setUserID("U1001");
        prefs.setActivationID("AC-5001");
        prefs.setUsername("demo");
        prefs.setPassword(password);
        prefs.setAskPasswordAtStartup(password.length() == 0 ? 1 : 0);
        store.setPreferences(prefs);
        MIDletBridge.getMIDletAccess(midlet).startApp();
    }

    @Test
    public void theLoginScreenRefusesAWrongPasswordAndOpensTheGroupsWithTheRightOne() throws Exception {
        MeTestSupport.startPortal(new File("target/login-test/outbox"));
        startActivated(""); // asks the password
        LoginScreen login = (LoginScreen) StartActivationTest.waitFor(LoginScreen.class);
        assertEquals("demo", ((TextItem) login.content.getItem(0)).getText());
        ((TextItem) login.content.getItem(1)).setText("wrong");
        login.content.setFocusIndex(2);
        MeTestSupport.key(-5);
        MediaTest.idle(); // the reply's alerts, a new login form's own before the last
        assertEquals("Unknown user name or wrong password.", MediaTest.alertText());
        MeTestSupport.command("OK");

        login = (LoginScreen) StartActivationTest.waitFor(LoginScreen.class); // a new login form
        ((TextItem) login.content.getItem(1)).setText("demo123");
        login.content.setFocusIndex(2);
        MeTestSupport.key(-5);
        BrowserForm browser = shownBrowser();
        assertEquals("http://mobile.portal.example/mobile/groups.aspx?sid=41", browser.getUrl());
        assertEquals("demo123", ((VelsaTorPreferences) AppContext.getPreferencesStore().getPreferences()).getPassword());
    }
}
