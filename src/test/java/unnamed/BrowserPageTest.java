/*
 * Drives the started MIDlet's browser against a local HttpServer that is set as the JVM's HTTP
 * proxy, so each request for the portal host reaches it and is logged. Setup makes the images,
 * starts the server and the MIDlet, takes the BrowserForm and its private BrowserScreen by
 * reflection and shows it. Before each test the browser reloads the home page and the history and
 * request log are emptied. waitFor is the shared sync point: it polls until the wanted URL is
 * loaded, then idles through the page request and the image fetch.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velsator.mobile.config.VelsaTorPreferences;

/**
 * The browser screen (BrowserForm with its BrowserScreen and PageTagHandler) of the started
 * MIDlet loads pages in the portal's markup from a small HTTP server, the JVM's proxy here.
 */
@RunWith(MeRunner.class)
public class BrowserPageTest {

    /**
     * Every URL the tests load; with the proxy set, this host is never looked up and only the path
     * reaches the server.
     */
    static final String BASE = "http://mobile.portal.example/mobile/";
    static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html><head><title>T</title>";
    /**
     * The credentials block is expected to store uid and ac in the preferences, as the first test
     * asserts.
     */
    static final String HOME = HEAD + "</head><body>\n<div>Hello movies</div>\n<a href=\"other.aspx\">Other</a>\n<a href=\"form.aspx\">Next</a>\n"
            + "<img src=\"pic.png\"/>\n<div id=\"credentials\">uid=U9|ac=AC9|un=bob|pw=pw9</div>\n</body></html>";
    /**
     * An empty text input q and a select g whose preselected value is 2; submitting it posts q and
     * g.
     */
    static final String FORM = HEAD + "</head><body>\n<form action=\"send.aspx\" method=\"post\">\n"
            + "<input type=\"text\" name=\"q\" title=\"Query\" value=\"\"/>\n<select name=\"g\"><option value=\"1\">One</option>"
            + "<option value=\"2\" selected=\"selected\">Two</option></select>\n<input type=\"submit\" value=\"Send\"/>\n"
            + "</form>\n</body></html>";
    /**
     * The reply for any name not matched in the handler, send.aspx included; after the post the
     * test expects to be back on home.aspx with no history.
     */
    static final String SENT = HEAD + "<meta name=\"goback\" content=\"1\"/></head><body>Sent</body></html>";
    /** A picture too large for the resource cache, shown twice around another one. */
    static final String PICS = HEAD + "</head><body>\n<img src=\"huge.png\"/>\n<img src=\"wide.png\"/>\n<img src=\"huge.png\"/>\n</body></html>";
    /** An animated GIF, then one that the server does not have. */
    static final String GIFS = HEAD + "</head><body>\n<img src=\"badge.gif\"/>\n<img src=\"gone.gif\"/>\n<div>After</div>\n</body></html>";

    /**
     * One "METHOD path body" entry per request. The handler thread adds and the test thread reads,
     * which a synchronized Vector allows.
     */
    static final Vector requests = new Vector();
    static BrowserForm screen;
    static BrowserScreen browser;

    @BeforeClass
    public static void startPortalAndMidlet() throws Exception {
        // Served as pic.png; the first test checks its width of 7.
        BufferedImage png = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
        final ByteArrayOutputStream pngBytes = new ByteArrayOutputStream();
        ImageIO.write(png, "png", pngBytes);
        final byte[] wide = MediaTest.png(9, 5);
        BufferedImage noise = new BufferedImage(320, 300, BufferedImage.TYPE_INT_RGB);
        // Random pixels keep PNG compression from shrinking the image, so huge.png stays large.
        for (int i = 0; i < 320 * 300; i++) noise.setRGB(i % 320, i / 320, (int) (Math.random() * 0xffffff));
        final ByteArrayOutputStream huge = new ByteArrayOutputStream();
        ImageIO.write(noise, "png", huge);
        final ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "gif", gif);
        // Port 0 lets the system pick a free port, read back below for the proxy setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) {
                try {
                    String path = ex.getRequestURI().getPath();
                    requests.addElement(ex.getRequestMethod() + " " + path + " " + read(ex.getRequestBody()));
                    // Only the last path segment selects the reply, so /mobile/form.aspx and
                    // /form.aspx get the same body.
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    if (name.equals("gone.gif")) {
                        // A length of -1 sends the 404 with no body.
                        ex.sendResponseHeaders(404, -1);
                        ex.close();
                        return;
                    }
                    // For example send.aspx matches no name and gets SENT.
                    byte[] body = name.equals("pic.png") ? pngBytes.toByteArray() : name.equals("wide.png") ? wide
                            : name.equals("huge.png") ? huge.toByteArray() : name.equals("badge.gif") ? gif.toByteArray()
                            : (name.equals("home.aspx") ? HOME : name.equals("form.aspx") ? FORM : name.equals("pics.aspx") ? PICS
                            : name.equals("gifs.aspx") ? GIFS : SENT).getBytes("UTF-8");
                    // Pages get text/html, since only .png and .gif names have their own type.
                    ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "text/html");
                    ex.sendResponseHeaders(200, body.length);
                    OutputStream out = ex.getResponseBody();
                    out.write(body);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        MeTestSupport.startMidlet("com.velsator.mobile.mymovies.VelsaTorMIDlet");
        StartActivationTest.waitFor(AlertScreen.class); // the start ends on its prompt
        screen = (BrowserForm) AppContext.getDisplayableManager().getDisplayable("browser");
        Field f = BrowserForm.class.getDeclaredField("browser");
        f.setAccessible(true);
        browser = (BrowserScreen) f.get(screen);
        AppContext.getAlertManager().showScreen(screen);
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads to end of stream; a GET has an empty body, so its log entry ends in a space, as in
        // "GET /mobile/form.aspx ".
        for (int c; (c = in.read()) >= 0;) out.write(c);
        return out.toString("UTF-8");
    }

    /** Waits until the page of url is built with its images and shown. */
    static void waitFor(String url) throws Exception {
        // At most 600 polls of 50 ms, about 30 seconds; on timeout the assertEquals below reports
        // the URL actually shown.
        for (int i = 0; i < 600 && !(browser.isPageLoaded() && (BASE + url).equals(browser.getCurrentUrl())); i++) {
            Thread.sleep(50);
        }
        MediaTest.idle(); // the page's request, which queues the fetch of its images as it ends
        MediaTest.idle(); // that fetch
        assertEquals(BASE + url, browser.getCurrentUrl());
        // Then waits for the form to be the screen shown.
        StartActivationTest.waitFor(screen);
    }

    /** All items of the page, the ones inside blocks too, depth first. */
    static Vector items(Container2 c, Vector all) {
        for (int i = 0; i < c.size(); i++) {
            all.addElement(c.getItem(i));
            // A ChoiceGroup counts as one item; its options are not descended into.
            if (c.getItem(i) instanceof Container2 && !(c.getItem(i) instanceof ChoiceGroup)) {
                items((Container2) c.getItem(i), all);
            }
        }
        return all;
    }

    /** The first item of the page of that type (with that text, when text is not null). */
    static Item find(Class type, String text) {
        Vector all = items(browser, new Vector());
        for (int i = 0; i < all.size(); i++) {
            Item item = (Item) all.elementAt(i);
            // A non-null text is compared through a TextItem cast, so callers pass TextItem or a
            // subclass as type.
            if (type.isInstance(item) && (text == null || text.equals(((TextItem) item).getText()))) return item;
        }
        return null;
    }

    /** Focuses item (top-level on the page) and presses fire. */
    static void fire(Item item) throws Exception {
        // indexOf looks only at the top level of the page; -5 is the fire key.
        browser.selectItem(browser.indexOf(item));
        MeTestSupport.key(-5);
    }

    @Before
    public void loadHome() throws Exception {
        // Clearing the URL first makes waitFor wait for the new home load instead of passing at
        // once on the page a previous test left.
        browser.setCurrentUrl(null);
        screen.loadUrl(BASE + "home.aspx");
        waitFor("home.aspx");
        // Emptying these makes historySize and request indexes count only what the test itself
        // does.
        browser.history.removeAllElements();
        requests.removeAllElements();
    }

    @Test
    public void buildsThePageOpensTheLinkOnFireAndGoesBack() throws Exception {
        Vector all = items(browser, new Vector());
        // Index 1 of the depth-first list is the div's text.
        TextItem text = (TextItem) all.elementAt(1);
        assertEquals("Hello movies", text.getText());
        Item link = find(TextItem.class, "Next");
        assertEquals("form.aspx", link.getAttribute("href"));
        ImageItem image = (ImageItem) find(ImageItem.class, null);
        assertEquals(7, image.displayedImage.getWidth());
        VelsaTorPreferences prefs = (VelsaTorPreferences) AppContext.getPreferencesStore().getPreferences();
        assertEquals("U9", prefs.getUserID());
        assertEquals("AC9", prefs.getActivationID());
        assertTrue(prefs.isMidletActivated());

        fire(link);
        waitFor("form.aspx");
        // Entry 0 is the link's GET with an empty body.
        assertEquals("GET /mobile/form.aspx ", requests.elementAt(0));
        assertEquals(1, browser.historySize());
        // The history's top is the page that was left.
        assertEquals(BASE + "home.aspx", ((HistoryEntry) browser.history.peek()).url);

        Field back = BrowserForm.class.getDeclaredField("backCommand");
        back.setAccessible(true);
        // Fires the private back command as the phone's menu would.
        MainCanvas.instance.commandAction((Command2) back.get(screen), MainCanvas.instance);
        waitFor("home.aspx");
        assertEquals(0, browser.historySize());
        // Going back focuses the link that was fired again.
        assertEquals("Next", ((TextItem) browser.getCurrentItem()).getText());
    }

    @Test
    public void submitsTheFormAndTheReplyGoesBack() throws Exception {
        fire(find(TextItem.class, "Next"));
        waitFor("form.aspx");
        ((TextInput) find(TextInput.class, null)).setText("star wars");
        assertEquals(2, ((ChoiceGroup) find(ChoiceGroup.class, null)).size());
        fire(find(Button.class, null));
        waitFor("home.aspx");
        // Entry 1, after the form's GET: the space is encoded as + and g keeps its preselected
        // value 2.
        assertEquals("POST /mobile/send.aspx q=star+wars&g=2", requests.elementAt(1));
        assertEquals(0, browser.historySize());
    }

    /** The widths of the page's images, as they are shown. */
    static String imageWidths() {
        Vector all = items(browser, new Vector());
        String widths = "";
        for (int i = 0; i < all.size(); i++) {
            // Yields a string such as "320 9 320 ", one width and a space per image.
            if (all.elementAt(i) instanceof ImageItem) widths += ((ImageItem) all.elementAt(i)).displayedImage.getWidth() + " ";
        }
        return widths;
    }

    /** The number of the page's animations. */
    static int animations() {
        Vector all = items(browser, new Vector());
        int n = 0;
        for (int i = 0; i < all.size(); i++) {
            if (all.elementAt(i) instanceof AnimationItem) n++;
        }
        return n;
    }

    @Test
    public void imagesAndAnimationsKeepTheirOwnBytesInTheCache() throws Exception {
        screen.loadUrl(BASE + "pics.aspx");
        waitFor("pics.aspx");
        // huge.png shows twice at its full width; the second load after another page checks the
        // cache gives the same.
        assertEquals("320 9 320 ", imageWidths());
        screen.loadUrl(BASE + "home.aspx");
        waitFor("home.aspx");
        screen.loadUrl(BASE + "pics.aspx");
        waitFor("pics.aspx");
        assertEquals("320 9 320 ", imageWidths());

        // a GIF that cannot be fetched shows as an image, and the page goes on after it
        screen.loadUrl(BASE + "gifs.aspx");
        waitFor("gifs.aspx");
        // badge.gif makes one animation, and the 404 for gone.gif does not stop the page.
        assertEquals(1, animations());
        assertNotNull(find(TextItem.class, "After"));
        screen.loadUrl(BASE + "home.aspx");
        waitFor("home.aspx");
        screen.loadUrl(BASE + "gifs.aspx");
        waitFor("gifs.aspx");
        // The animation count stays the same when the page is built again.
        assertEquals(1, animations());
    }
}
