/*
 * Checks that an activated store with the password prompt turned on makes the MIDlet start on the
 * login screen. A first MIDlet instance, created in a new MIDletContext and made current, writes
 * the preferences. The MIDlet started afterwards through the emulator reads them from the record
 * store.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

import com.velsator.mobile.config.VelsaTorPreferences;

@RunWith(MeRunner.class)
public class StartLoginTest {

    @Test
    public void activatedStoreAskingThePasswordShowsLogin() throws Exception {
        // a first run of the MIDlet stores its preferences: activated, password asked at start
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        MIDlet first = (MIDlet) Class.forName("com.velsator.mobile.mymovies.VelsaTorMIDlet").newInstance();
        MIDletBridge.setCurrentMIDlet(first);
        PreferencesStore store = PreferencesStore.getInstance(first);
        VelsaTorPreferences prefs = (VelsaTorPreferences) store.getPreferences();
        prefs.setMidletActivated(true);
        prefs.setActivationID("AC-5001");
        prefs.setUsername("demo");
        // The value 1 turns the password prompt at start on.
        prefs.setAskPasswordAtStartup(1);
        store.setPreferences(prefs);

        MIDlet midlet = MeTestSupport.startMidlet("com.velsator.mobile.mymovies.VelsaTorMIDlet");
        // The login screen is current right after start; waitFor then also requires it to be shown
        // with its soft keys on.
        assertTrue(DisplayManager.getInstance(midlet).getCurrentScreen() instanceof LoginScreen);
        StartActivationTest.waitFor(LoginScreen.class);
    }
}
