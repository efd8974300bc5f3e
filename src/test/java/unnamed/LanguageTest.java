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

    /** Picks the language at index from the activation screen's menu; returns the result alert. */
    static LanguageScreen choose(int index) throws Exception {
        for (int i = 0; i < 50 && MainCanvas.instance.getCurrentScreen() instanceof RenderTask; i++) {
            Thread.sleep(100); // the prompt over the activation screen settles
        }
        fire(command(AppContext.getAlertManager().getCurrentScreen(), "localeCommand"));
        LanguageScreen screen = (LanguageScreen) AppContext.getAlertManager().getCurrentScreen();
        for (int i = 0; i < 50 && MainCanvas.instance.getCurrentScreen() != screen; i++) {
            Thread.sleep(100); // the transition to it ends
        }
        for (int i = 0; i <= index; i++) {
            MeTestSupport.key(i < index ? -4 : -2); // then down to the OK button
            Thread.sleep(200);
        }
        fire(command(screen, "applyCommand"));
        for (int i = 0; i < 50 && !(MainCanvas.instance.getCurrentScreen() instanceof AlertScreen); i++) {
            Thread.sleep(100);
        }
        return screen;
    }

    @Test
    public void switchReloadsTheStringsAndRebuildsTheScreens() throws Exception {
        MeTestSupport.startPortal(new File("target/language-test/outbox"));
        MeTestSupport.startMidlet("com.velsator.mobile.mymovies.VelsaTorMIDlet");
        assertEquals("Activation", title(AppContext.getAlertManager().getCurrentScreen()));
        AppContext.getDisplayableManager().getDisplayable("browser"); // pages are built in English first
        VelsaTorPreferences prefs = (VelsaTorPreferences) AppContext.getPreferences().getPreferences();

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
