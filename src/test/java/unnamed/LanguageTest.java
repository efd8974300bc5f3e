package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;

import com.velsator.mobile.config.VelsaTorPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The language screen, opened from the activation screen's menu of the running MIDlet. */
@RunWith(MeRunner.class)
public class LanguageTest {

    static Command2 command(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (Command2) f.get(owner);
    }

    static void fire(Command2 c) {
        MainCanvas.instance.commandAction(c, MainCanvas.instance);
    }

    static String title(Screen screen) {
        return ((BrandHeaderPanel) ((BaseScreen) screen).titleItem).titleItem.getText();
    }

    /**
     * Continues past the prompt of a new activation screen and picks the language at index from its
     * menu; returns the language screen once the result alert shows.
     */
    static LanguageScreen choose(int index) throws Exception {
        StartActivationTest.waitFor(AlertScreen.class);
        MeTestSupport.command("Continue");
        fire(command(StartActivationTest.waitFor(ActivationScreen.class), "localeCommand"));
        LanguageScreen screen = (LanguageScreen) StartActivationTest.waitFor(LanguageScreen.class);
        for (int i = 0; i <= index; i++) {
            MeTestSupport.key(i < index ? -4 : -2); // then down to the OK button
        }
        fire(command(screen, "applyCommand"));
        StartActivationTest.waitFor(AlertScreen.class);
        return screen;
    }

    @Test
    public void switchReloadsTheStringsAndRebuildsTheScreens() throws Exception {
        MeTestSupport.startPortal(new File("target/language-test/outbox"));
        MeTestSupport.startMidlet("com.velsator.mobile.mymovies.VelsaTorMIDlet");
        assertEquals("Activation", title(AppContext.getAlertManager().getCurrentScreen()));
        AppContext.getDisplayableManager().getDisplayable("browser"); // pages are built in English first
        VelsaTorPreferences prefs = (VelsaTorPreferences) AppContext.getPreferencesStore().getPreferences();

        // French cannot be loaded: English stays
        File fr = new File(new File(LanguageTest.class.getResource("/en.loc").toURI()).getParentFile(), "fr.loc");
        File hidden = new File(fr.getPath() + ".hidden");
        fr.renameTo(hidden);
        LanguageScreen screen;
        try {
            screen = choose(3);
        } finally {
            hidden.renameTo(fr);
        }
        assertEquals("en", prefs.getLocale());
        fire(command(screen, "backCommand"));
        assertEquals("Activation", title(AppContext.getAlertManager().getCurrentScreen()));

        screen = choose(1);
        assertEquals("it", prefs.getLocale());
        assertEquals("it", ((VelsaTorPreferences) new RecordStorage("configuration")
                .get("preferences.com.velsator.mobile.mymovies.VelsaTorMIDlet")).getLocale());
        fire(command(screen, "backCommand"));
        assertEquals("Attivazione", title(AppContext.getAlertManager().getCurrentScreen()));

        // a page's link soft key is Italian too
        AppContext.getAlertManager().showScreenByName("http://mobile.portal.example/mobile/help.aspx");
        LoginTest.shownBrowser();
        MeTestSupport.command("Apri");
    }
}
