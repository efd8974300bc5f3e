/*
 * Starts the portal server and the MIDlet, moves from the start prompt to the activation form's
 * password path, and checks three submissions: empty fields, a wrong password and the right one.
 * activate() fills the first two items, focuses the button and fires, then uses MediaTest's
 * helpers to wait for the reply and read the alert. After a successful activation, the browser
 * shows the catalogue with the session id, and the preferences hold the ids and credentials from
 * the reply.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.velsator.mobile.config.VelsaTorPreferences;

@RunWith(MeRunner.class)
public class PasswordActivationTest {

    /** Types the user name and password and fires the form's button; returns the alert's text. */
    static String activate(ActivationScreen form, String un, String pw) throws Exception {
        ((TextItem) form.content.getItem(0)).setText(un);
        ((TextItem) form.content.getItem(1)).setText(pw);
        // Items 0 and 1 are the user-name and password fields, and item 2 is the button.
        form.content.setFocusIndex(2); // the button
        MeTestSupport.key(-5);
        // Lets the reply's processing run before alertText waits for the alert.
        MediaTest.idle(); // the reply
        return MediaTest.alertText();
    }

    @Test
    public void theFormRefusesEmptyFieldsAndWrongPasswordsAndActivatesWithTheRightOne() throws Exception {
        MeTestSupport.startPortal(new File("target/password-activation-test/outbox"));
        MeTestSupport.startMidlet("com.velsator.mobile.mymovies.VelsaTorMIDlet");
        StartActivationTest.waitFor(AlertScreen.class);
        MeTestSupport.command("Continue");
        ActivationScreen form = (ActivationScreen) StartActivationTest.waitFor(ActivationScreen.class);
        MeTestSupport.command("Use password");
        StartActivationTest.waitFor(form);

        // Each missing field gets its own line, ending with a newline.
        assertEquals("Please fill in: User name\nPlease fill in: Password\n", activate(form, "", ""));
        // OK closes the alert, and the form comes back with what was typed still in its fields.
        MeTestSupport.command("OK");
        StartActivationTest.waitFor(ActivationScreen.class);
        assertEquals("Unknown user name or wrong password.", activate(form, "demo", "wrong"));
        MeTestSupport.command("OK");
        StartActivationTest.waitFor(ActivationScreen.class);

        ((TextItem) form.content.getItem(1)).setText("demo123");
        form.content.setFocusIndex(2);
        MeTestSupport.key(-5);
        // Waits for the browser that the activation opens.
        BrowserForm browser = LoginTest.shownBrowser();
        assertEquals("http://mobile.portal.example/mobile/groups.aspx?sid=41", browser.getUrl());
        VelsaTorPreferences prefs = (VelsaTorPreferences) AppContext.getPreferencesStore().getPreferences();
        assertTrue(prefs.isMidletActivated());
        assertEquals("U1001", prefs.getUserID());
        assertEquals("AC-5001", prefs.getActivationID());
        assertEquals("demo", prefs.getUsername());
        assertEquals("demo123", prefs.getPassword());
    }
}
