/*
 * Starts a PortalServer on a free port as the HTTP proxy and launches the MIDlet once, then tests
 * the screen layer. The tests cover DisplayManager's history, the commands the canvas hands to the
 * emulator, alerts and where they return, and the factory that maps names to screens. The helpers
 * read the emulator's command UI through MIDletBridge, and they press a command by calling
 * MainCanvas.commandAction directly. paintUntilShown waits for a screen and saves a screenshot.
 * The manager, the canvas and the MIDlet are shared by every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

import com.velsator.mobile.ui.VelsaTorDisplayableFactory;

import portal.PortalServer;

/** The screen layer as the MIDlet joins it: history, the canvas's commands, alerts, the factory. */
@RunWith(MeRunner.class)
public class ScreensTest {

    private static PortalServer portal;
    private static MIDlet midlet;
    private static DisplayManager manager;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // Port 0 picks a free port, which the proxy property then names.
        portal = PortalServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(portal.getPort()));
        midlet = MeTestSupport.startMidlet("com.velsator.mobile.mymovies.VelsaTorMIDlet");
        // The tests would otherwise race the MIDlet's own start screens.
        StartActivationTest.waitFor(AlertScreen.class); // the start ends on its prompt before the tests show screens
        manager = AppContext.getAlertManager();
    }

    @AfterClass
    public static void stopPortal() {
        // Stops the server so its port is released after the class.
        portal.stop();
    }

    /** Waits until the phone shows the screen, or a screen of the class; its picture is target/png.png. */
    private static void paintUntilShown(Object expected, String png) throws Exception {
        StartActivationTest.waitFor(expected);
        // Each call writes over the picture of the same name.
        MeTestSupport.screenshot(new File("target/" + png + ".png"));
    }

    /** The labels of the commands the phone shows for the canvas, sorted. */
    private static String canvasCommands() {
        // These are the commands the emulator currently shows for the displayable on screen.
        Vector ui = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI();
        Vector labels = new Vector();
        for (int i = 0; i < ui.size(); i++) {
            String label = ((CommandUI) ui.elementAt(i)).getCommand().getLabel();
            int at = 0;
            while (at < labels.size() && ((String) labels.elementAt(at)).compareTo(label) < 0) at++;
            labels.insertElementAt(label, at);
        }
        return labels.toString();
    }

    /** Chooses the first command the phone shows, as its soft key does. */
    private static void pressFirstCommand() {
        // Uses the emulator's own order, not the sorted one. If no command is shown, elementAt
        // throws.
        Vector ui = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI();
        MainCanvas.instance.commandAction(((CommandUI) ui.elementAt(0)).getCommand(), MainCanvas.instance);
    }

    private static Form form() {
        return new Form(null, ThemeStyles.blankFormStyle);
    }

    @Test
    public void historyGoesBackAndKeepsTheLastTenScreens() throws Exception {
        // After twelve screens are shown, f[11] is current and f[1]..f[10] are behind it; f[0] has
        // been dropped to keep ten.
        Form[] f = new Form[12];
        for (int i = 0; i < f.length; i++) {
            manager.showScreen(f[i] = form());
        }
        // f[11] is already current, so showing it again leaves the history as it is.
        manager.showScreen(f[11]);
        for (int i = 10; i >= 1; i--) {
            manager.goBack();
            assertSame(f[i], manager.getCurrentScreen());
        }
        // Going back from the oldest kept screen leaves the current screen in place.
        manager.goBack();
        assertSame("f[0] fell out of the bounded history", f[1], manager.getCurrentScreen());
        paintUntilShown(f[1], "history");

        // showing a screen that is in the history returns to it
        manager.showScreen(f[2]);
        manager.showScreen(f[3]);
        // f[2] is already in the history behind f[3], so showing it cuts the history back to f[2].
        // Going back then reaches f[1], not f[3].
        manager.showScreen(f[2]);
        manager.goBack();
        assertSame(f[1], manager.getCurrentScreen());
    }

    @Test
    public void canvasShowsTheCommandsOfItsScreenAndSendsThemToItsListener() throws Exception {
        Command2 a1 = new Command2("a1", 1, 1), a2 = new Command2("a2", 1, 2), a3 = new Command2("a3", 1, 3);
        Command2 b1 = new Command2("b1", 1, 1), shared = new Command2("shared", 2, 5);
        Form a = form();
        a.addCommand(a1);
        a.addCommand(a2);
        a.addCommand(a3);
        a.addCommand(shared);
        // Removed before the form is shown, so a2 never reaches the emulator.
        a.removeCommand(a2);
        MainCanvas.instance.setScreen(a);
        paintUntilShown(a, "commands");
        assertEquals("[a1, a3, shared]", canvasCommands());

        Form b = form();
        b.addCommand(b1);
        b.addCommand(shared);
        final Vector got = new Vector();
        b.setListener(new CommandHandler() {
            public void commandAction(Command2 c, Screen s) {
                got.addElement(c);
                got.addElement(s);
            }
        });
        MainCanvas.instance.setScreen(b);
        paintUntilShown(b, "commands");
        assertEquals("[b1, shared]", canvasCommands());
        // Changes to the shown screen's commands reach the emulator at once, with no repaint in
        // between.
        b.removeCommand(shared);
        b.addCommand(a3);
        assertEquals("[a3, b1]", canvasCommands());

        // The canvas passes the command and its own screen, b, to b's listener.
        MainCanvas.instance.commandAction(b1, MainCanvas.instance);
        assertEquals(2, got.size());
        assertSame(b1, got.elementAt(0));
        assertSame(b, got.elementAt(1));

        // the emulator's menu, a list made current, hides the canvas; a command removed meanwhile
        // leaves it too. Closing it sets the canvas current, and so do the screens its command
        // sets: the emulator hides the canvas late, while it shows the last one
        Display display = Display.getDisplay(midlet);
        display.setCurrent(new List("Menu", Choice.IMPLICIT));
        // Waits up to 5 s for the list to hide b.
        for (int i = 0; i < 50 && b.isShown(); i++) {
            Thread.sleep(100);
        }
        // Removed while the canvas is hidden; the check below shows the removal still reaches the
        // emulator.
        b.removeCommand(b1);
        display.setCurrent(MainCanvas.instance);
        // Sets a and then b, so the late hides from these switches arrive while b is current.
        MainCanvas.instance.setScreen(a);
        MainCanvas.instance.setScreen(b);
        paintUntilShown(b, "commands");
        // Waits up to 2 s for any late hide; b has to remain shown through all of them.
        for (int i = 0; i < 20 && b.isShown(); i++) {
            Thread.sleep(100); // the hides come after the shows
        }
        assertTrue(b.isShown());
        assertEquals("[a3]", canvasCommands());

        // a transition that has already shown its page leaves the soft keys on when the thread
        // that started it shows its commands late
        ((RenderTask) ThemeStyles.picViewerFormStyle.getObject(62)).showCommands();
        assertEquals(Boolean.FALSE, MediaTest.field(MainCanvas.instance, Displayable.class, "fullScreenMode"));
    }

    @Test
    public void alertReturnsToTheScreenItCoversOnItsCommandOrTimeout() throws Exception {
        Form covered = form();
        manager.showScreen(covered);
        paintUntilShown(covered, "alert");
        AlertScreen alert = new AlertScreen(null, "Covers the form", null, ResultType.ALT_TYPE);
        Command2 extra = new Command2("Extra", 1, 1);
        alert.addCommand(extra);
        // With its only extra command gone, the alert shows its OK command again.
        alert.removeCommand(extra); // OK comes back
        MainCanvas.instance.setScreen(alert);
        paintUntilShown(alert, "alert");
        assertEquals("[OK]", canvasCommands());
        pressFirstCommand();
        paintUntilShown(covered, "alert");

        // the timeout returns to the screen the manager names
        Form below = form();
        // below has never been shown; the alert names it as the screen to show when 1000 ms run
        // out.
        manager.showInfo("Times out", 1000, below);
        paintUntilShown(AlertScreen.class, "alert");
        paintUntilShown(below, "alert");
        // A plain form with no commands, so the emulator shows none.
        assertEquals("[]", canvasCommands());
    }

    @Test
    public void aProgressAlertOffersTheCommandsItIsGivenToItsHandler() throws Exception {
        Command2 stop = new Command2("Stop", 3, 1);
        final Vector got = new Vector();
        manager.showOrUpdateAlert(null, "Working", new Command2[] {stop}, new CommandHandler() {
            public void commandAction(Command2 c, Screen s) {
                got.addElement(c);
            }
        });
        // The progress alert is held in the manager's private alert field.
        paintUntilShown(MediaTest.field(manager, DisplayManager.class, "alert"), "progress");
        assertEquals("[Stop]", canvasCommands());
        pressFirstCommand();
        // The handler receives only the command it was given, not the screen.
        assertEquals(1, got.size());
        assertSame(stop, got.elementAt(0));
    }

    @Test
    public void factoryMakesTheNamedScreensAndLoadsAnyOtherNameInTheBrowser() throws Exception {
        DisplayableFactory factory = DisplayableFactory.getInstance(midlet);
        // The factory for this MIDlet is also the program's displayable manager.
        assertTrue(factory instanceof VelsaTorDisplayableFactory);
        assertSame(factory, AppContext.getDisplayableManager());
        String[] names = {"activation", "login", "login.helper", "message", "preferences", "about", "geocoding",
                "filesystem", "filesystemdirs", "sms", "locale", "payment", "splashwl", "browser"};
        Class[] types = {ActivationScreen.class, LoginScreen.class, LoginScreen.class, ExitScreen.class,
                SettingsForm.class, InfoScreen.class, GeocodeForm.class, FileBrowserForm.class, FileBrowserForm.class,
                SmsForm.class, LanguageScreen.class, PurchaseScreen.class, AboutForm.class, BrowserForm.class};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], types[i], factory.getDisplayable(names[i]).getClass());
        }
        // "sms" gives a new screen on each call.
        assertNotSame(factory.getDisplayable("sms"), factory.getDisplayable("sms"));

        String url = "http://mobile.portal.example/mobile/showcontent.aspx?cid=2&history=0";
        BrowserForm browser = (BrowserForm) factory.getDisplayable("browser");
        // A name that is not one of the factory's screens is loaded as a URL in the same browser
        // the factory returns.
        manager.showScreenByName(url);
        assertSame(browser, manager.getCurrentScreen());
        // Waits up to 5 s for the browser to take the URL.
        for (int i = 0; i < 100 && !url.equals(browser.getUrl()); i++) {
            Thread.sleep(50);
        }
        assertEquals(url, browser.getUrl());
        MediaTest.idle(); // the page shows its screen again just after its URL is set
        paintUntilShown(browser, "browser");
    }

    @Test
    public void newScreensOpenAndDraw() throws Exception {
        String[] names = {"sms", "geocoding", "splashwl"};
        for (int i = 0; i < names.length; i++) {
            // Each name opens its screen, and each one is painted to its own screenshot.
            manager.showScreenByName(names[i]);
            paintUntilShown(manager.getCurrentScreen(), "screen-" + names[i]);
        }
        Screen splash = manager.getCurrentScreen();
        // "splashwl" is the last one shown, and it is an AboutForm.
        assertTrue(splash instanceof AboutForm);

        // A BROWSER-kind alert renders its text as markup and offers a single Close command.
        manager.showAlert("Note", "<b>Bold</b> and plain", null, ComponentKind.BROWSER, null, null, -2, null);
        paintUntilShown(BrowserAlert.class, "screen-browseralert");
        assertEquals("[Close]", canvasCommands());
        // Close returns to the screen the alert covered.
        pressFirstCommand();
        paintUntilShown(splash, "closed");
    }
}
