/*
 * Runs the SMS activation end to end. The portal starts with a cleared outbox, the MIDlet
 * continues from its start prompt to the activation screen, and activating leads to an SMS written
 * as a file into the outbox. The test takes the token from that file and waits for the activation
 * poll to store the account's credentials with that token as activation id. It then continues to a
 * login that must land on the groups page with a session id.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.velsator.mobile.config.VelsaTorPreferences;

@RunWith(MeRunner.class)
public class SmsActivationTest {

    @Test
    public void theTokenSentBySmsActivatesThePhoneAndItLogsIn() throws Exception {
        File outbox = new File("target/sms-activation-test/outbox");
        File[] old = outbox.listFiles();
        // Old files are deleted so the first file found later is this run's SMS; listFiles gives
        // null while the directory does not exist.
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        MeTestSupport.startPortal(outbox);
        MeTestSupport.startMidlet("com.velsator.mobile.mymovies.VelsaTorMIDlet");
        StartActivationTest.waitFor(AlertScreen.class);
        MeTestSupport.command("Continue");
        ActivationScreen form = (ActivationScreen) StartActivationTest.waitFor(ActivationScreen.class);
        MeTestSupport.key(-5); // Activate: the token request, then the SMS
        // Polls up to 10 s (100 × 100 ms) for the SMS file; list() is null until the directory
        // exists.
        for (int i = 0; i < 100 && (outbox.list() == null || outbox.list().length == 0); i++) Thread.sleep(100);
        MediaTest.idle(); // the reply that sent it ends
        StartActivationTest.waitFor(ActivationScreen.class);
        assertEquals("SMS sent. Waiting for the confirmation...", form.statusLabel.getText());
        String sms = new String(Files.readAllBytes(outbox.listFiles()[0].toPath()), "UTF-8");
        assertTrue(sms, sms.startsWith("To: +15550100\n"));
        // The token is all text after the last " tk " marker, trimmed; for example a body ending
        // in " tk AB12\n" gives "AB12".
        String token = sms.substring(sms.lastIndexOf(" tk ") + 4).trim();

        // the first poll comes 30 s after the SMS and gets the demo account's credentials
        VelsaTorPreferences prefs = (VelsaTorPreferences) AppContext.getPreferencesStore().getPreferences();
        // Waits up to 45 s, more than the 30 s before the first poll; prefs is the object the
        // store handed out, and the loop expects its flag to turn true in place.
        for (int i = 0; i < 450 && !prefs.isMidletActivated(); i++) Thread.sleep(100);
        MediaTest.idle(); // the rest of the reply: the credentials, the form's Continue
        StartActivationTest.waitFor(ActivationScreen.class);
        assertEquals("U1001", prefs.getUserID());
        assertEquals("demo", prefs.getUsername());
        assertEquals("demo123", prefs.getPassword());
        // The stored activation id must be the very token the SMS carried.
        assertEquals(token, prefs.getActivationID());

        MeTestSupport.key(-2);
        MeTestSupport.key(-5); // Continue: the login with the stored credentials
        BrowserForm browser = LoginTest.shownBrowser();
        // The login with the stored credentials ends on the groups page, with session id 41 in its
        // URL.
        assertEquals("http://mobile.portal.example/mobile/groups.aspx?sid=41", browser.getUrl());
    }
}
