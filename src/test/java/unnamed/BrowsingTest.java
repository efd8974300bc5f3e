package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import portal.PortalServer;

/**
 * Browsing the portal stand-in in the real MIDlet, set up as a finished activation leaves it
 * (demo's uid, account, user name and password): it logs in over HTTPS and shows the groups page.
 */
@RunWith(MeRunner.class)
public class BrowsingTest {

    private static PortalServer server;
    /** What the stand-in logs: one line a request, with the parameters it read. */
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private static BrowserForm screen;
    private static BrowserScreen browser;
    /** The first item of the page shown before the last action: the next page replaces it. */
    private static Item before;

    @BeforeClass
    public static void startPortalAndPhone() throws Exception {
        System.setOut(new PrintStream(log, true));
        server = MeTestSupport.startPortal(new File("target/test-outbox"));
        LoginTest.startActivated("demo123");
        screen = LoginTest.shownBrowser();
        java.lang.reflect.Field f = BrowserForm.class.getDeclaredField("browser");
        f.setAccessible(true);
        browser = (BrowserScreen) f.get(screen);
        waitFor("Drama (3)");
    }

    @AfterClass
    public static void stopPortal() {
        server.stop();
    }

    /** The first item of the page (or of a block in it) showing text, or null. */
    private static Item find(Container2 c, String text) {
        Item[] items = c.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof TextItem && text.equals(((TextItem) items[i]).getText())) {
                return items[i];
            }
            Item inner = items[i] instanceof Container2 ? find((Container2) items[i], text) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Waits for the page that the last action loads, with text on it, shown. */
    private static Item waitFor(String text) throws Exception {
        for (int i = 0; i < 150 && (find(browser, text) == null || !browser.isPageLoaded()
                || browser.firstItem() == before); i++) {
            Thread.sleep(100);
        }
        Item item = find(browser, text);
        assertNotNull("page with " + text, item);
        StartActivationTest.waitFor(screen);
        return item;
    }

    /** Focuses the item on the page and presses fire, as the user opens a link or a button. */
    private static void fire(Item item) throws Exception {
        before = browser.firstItem();
        browser.selectItem(browser.indexOf(item));
        MeTestSupport.key(-5);
    }

    /** Fires a command of the browser's menu, as the phone does. */
    private static void command(String name) throws Exception {
        before = browser.firstItem();
        java.lang.reflect.Field f = BrowserForm.class.getDeclaredField(name);
        f.setAccessible(true);
        MainCanvas.instance.commandAction((Command2) f.get(screen), MainCanvas.instance);
    }

    /** How many requests the stand-in has logged with this text in their line. */
    private static int requests(String line) {
        String all = log.toString();
        int n = 0;
        for (int i = all.indexOf(line); i >= 0; i = all.indexOf(line, i + 1)) {
            n++;
        }
        return n;
    }

    @Test
    public void followsALinkSubmitsAFormAndGoesBack() throws Exception {
        command("groupsCommand");
        Item link = waitFor("Search movies");
        int homeLoads = requests("/mobile/groups.aspx?sid=41 {");
        browser.selectItem(browser.indexOf(link));
        int scroll;
        do {
            scroll = screen.content.getScrollOffset();
            Thread.sleep(500);
        } while (scroll != screen.content.getScrollOffset());
        assertTrue(scroll < 0);
        fire(link);
        Item button = waitFor("Find");
        assertEquals(0, screen.content.getScrollOffset());
        assertEquals(1, requests("GET http://mobile.portal.example/mobile/search.aspx {} -> 200"));

        ((TextInput) browser.getItem(browser.indexOf(button) - 2)).setText("sun");
        ((ChoiceGroup) browser.getItem(browser.indexOf(button) - 1)).setSelectedIndex(3, true);
        fire(button);
        waitFor("1 movie found.");
        assertEquals(1, requests("POST http://mobile.portal.example/mobile/search.aspx {q=sun, gid=3} -> 200"));
        assertNotNull(find(browser, "Orbit of Glass (2018)").getAttribute("href"));

        command("backCommand");
        waitFor("Drama (3)");
        assertEquals("Search movies", ((TextItem) browser.getCurrentItem()).getText());
        for (int i = 0; i < 50 && scroll != screen.content.getScrollOffset(); i++) {
            Thread.sleep(100);
        }
        assertEquals(scroll, screen.content.getScrollOffset());
        assertEquals(homeLoads, requests("/mobile/groups.aspx?sid=41 {"));
    }

    @Test
    public void theFirstPageTheLoginOpenedHasNoBackOnceGoneBackTo() throws Exception {
        command("groupsCommand");
        fire(waitFor("Drama (3)"));
        waitFor("Winter Orchard (2011)");
        do {
            command("backCommand");
            for (int i = 0; i < 150 && (!browser.isPageLoaded() || browser.firstItem() == before); i++) {
                Thread.sleep(100);
            }
            StartActivationTest.waitFor(screen);
        } while (browser.historySize() > 0);
        waitFor("Drama (3)");
        Command2 back = (Command2) MediaTest.field(screen, BrowserForm.class, "backCommand");
        IdentityArrayList commands = (IdentityArrayList) MediaTest.field(screen, Screen2.class, "commands");
        for (int i = 0; i < 50 && commands.containsIdentity(back); i++) {
            Thread.sleep(100);
        }
        assertFalse(commands.containsIdentity(back));
    }

    @Test
    public void movingDownPastAPagesLastLinkScrollsItsLastLineIntoView() throws Exception {
        command("groupsCommand");
        fire(waitFor("Search movies"));
        fire(waitFor("Find")); // an empty word finds every movie
        Item end = waitFor("9 movies found.");
        Item last = find(browser, "Rivers of the North (2017)");
        browser.selectItem(browser.indexOf(last));
        for (int i = 0; i < 6; i++) {
            MeTestSupport.key(-2); // down
        }
        int bottom = Integer.MAX_VALUE; // of the last line, in the page's view
        for (int i = 0; i < 100 && bottom > screen.contentHeight; i++) {
            Thread.sleep(50);
            int[] bounds = screen.content.boundsOf(end);
            bottom = bounds[1] + bounds[3] + screen.content.getScrollOffset();
        }
        assertTrue(bottom <= screen.contentHeight);
        assertSame(last, browser.getCurrentItem()); // the empty bar below the page takes no focus
    }

    @Test
    public void aCachedPageComesFromTheCacheUntilItIsCleared() throws Exception {
        command("clearCommand");
        Item link = waitFor("Drama (3)");
        String drama = "/mobile/groups.aspx?sid=41&gid=1 {";
        int loads = requests(drama);
        fire(link);
        waitFor("Winter Orchard (2011)");
        // past some sixteen pages the JVM builds the views' constructors as classes of its own (see pom.xml)
        for (int i = 0; i < 10; i++) {
            command("backCommand");
            fire(waitFor("Drama (3)"));
            waitFor("Winter Orchard (2011)");
        }
        MeTestSupport.screenshot(new File("target/browsing.png")); // paints, and so lays out, the page
        assertTrue(find(browser, "Winter Orchard (2011)").isInitialized());
        assertEquals(loads + 1, requests(drama));

        command("clearCommand");
        fire(waitFor("Drama (3)"));
        waitFor("Winter Orchard (2011)");
        assertEquals(loads + 2, requests(drama));
    }

    @Test
    public void theGroupsPageGoneBackToFromSavingAVisibilityShowsIt() throws Exception {
        command("groupsCommand");
        fire(waitFor("Visibility: hidden"));
        Item save = waitFor("Save");
        ((ChoiceGroup) browser.getItem(browser.indexOf(save) - 1)).setSelectedIndex(2, true);
        fire(save);
        waitFor("Visibility: city");
    }

    @Test
    public void anActionSheetChoiceActsAndTheBrowserStaysShown() throws Exception {
        command("groupsCommand");
        fire(waitFor("Drama (3)"));
        fire(waitFor("The Quiet Harbour (2009)"));
        fire(waitFor("Share"));
        OptionList sheet = (OptionList) StartActivationTest.waitFor(OptionList.class);
        assertEquals("Call the box office", sheet.getItem(sheet.getSelectedIndex()).getText());
        MainCanvas.instance.commandAction(OptionList.selectCommand, MainCanvas.instance);
        Thread.sleep(2000);
        assertEquals(screen, MainCanvas.instance.getCurrentScreen());
        assertTrue(find(browser, "Share") != null && browser.isPageLoaded());
    }
}
