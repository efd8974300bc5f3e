package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.velsator.mobile.config.VelsaTorPreferences;

/**
 * Purchases of the started MIDlet against the portal stand-in (in this JVM, the phone's HTTP and
 * HTTPS proxy), following the payment link of a movie page in the browser.
 */
@RunWith(MeRunner.class)
public class PurchaseTest {

    /**
     * The catalogue URL that a refused purchase returns to; the setup adds "&mid=1" to it to open
     * a movie page.
     */
    static final String CATALOGUE = "http://shop.example/mobile/groups.aspx?sid=41";
    static BrowserForm browser;
    /** The browser inside it, which opens the links of its pages. */
    static BrowserScreen page;

    /** The billing service answering paid: set only by these tests. */
    public static final class PaidManager extends PaymentManager {
        /**
         * The paid test relies on this state of 1.
         */
        public int getState() {
            return 1;
        }
    }

    @BeforeClass
    public static void startPortalAndMidlet() throws Exception {
        MeTestSupport.startPortal(new File("target/purchase-test/outbox"));
        MeTestSupport.startMidlet("com.velsator.mobile.mymovies.VelsaTorMIDlet");
        StartActivationTest.waitFor(AlertScreen.class); // the start ends on its prompt
        // Posts the same credentials as the password activation, with an empty activation code, so
        // the following requests have a session.
        post("https://mobile.example/mobile/activate.aspx", "un=demo&pw=demo123&ac="); // the session
        // A name that is a URL is loaded in the browser, which then becomes the current screen.
        AppContext.getAlertManager().showScreenByName(CATALOGUE + "&mid=1"); // a movie page
        browser = (BrowserForm) AppContext.getAlertManager().getCurrentScreen();
        page = (BrowserScreen) field(BrowserForm.class, browser, "browser");
        // Waits up to 20 s for the browser to take a URL. Nothing fails here if it never does.
        for (int i = 0; i < 200 && browser.getUrl() == null; i++) Thread.sleep(100);
    }

    /** Posts through the phone's ConnectionManager and returns the reply as PurchaseScreen reads it. */
    static ResponseParser post(String url, String body) throws Exception {
        final ResponseParser reply = new ResponseParser();
        // Receives either the error or the completion URL; the wait below stops as soon as either
        // arrives.
        final Vector done = new Vector();
        Hashtable props = new Hashtable();
        props.put("http://method", "POST");
        props.put("http://postdata", body);
        ConnectionManager.getInstance().connect(url, props, null, new DataListener() {
            public void onStreamReceived(String u, InputStream in, int code, Hashtable headers) throws IOException {
                // The reply body is parsed as UTF-8 into the parser that is returned.
                reply.parse(new InputStreamReader(in, "UTF-8"));
            }
            public void onError(String u, Throwable t) { done.addElement(t); }
            public void onResponseComplete(String u) { done.addElement(u); }
        }, true);
        // Waits at most 10 s. After a timeout the parser is returned with whatever it has read,
        // possibly nothing.
        for (int i = 0; i < 100 && done.isEmpty(); i++) Thread.sleep(100);
        return reply;
    }

    /**
     * The class comes before the object here, the reverse of MediaTest.field.
     */
    static Object field(Class c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void setManager(PaymentManager m) throws Exception {
        Field f = PaymentManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        // A static field, so null is passed as the object. The value stays set for every later
        // test until it is changed again.
        f.set(null, m);
    }

    /** Waits until the payment screen offers its retry command, at the end of every path, and is on show. */
    static PurchaseScreen settled() throws Exception {
        // Polls every 100 ms for up to 20 s, then fails.
        for (int i = 0; i < 200; i++) {
            Screen s = AppContext.getAlertManager().getCurrentScreen();
            // The command list is declared in Screen2, so it has to be read from there.
            // containsIdentity matches the screen's own retry command object, not an equal one.
            IdentityArrayList commands = s instanceof PurchaseScreen ? (IdentityArrayList) field(Screen2.class, s, "commands") : null;
            if (commands != null && commands.containsIdentity(field(PurchaseScreen.class, s, "retryCommand"))) {
                // Also waits until that screen is the one shown, before callers read its status.
                return (PurchaseScreen) StartActivationTest.waitFor(s);
            }
            Thread.sleep(100);
        }
        fail("the purchase did not end");
        // Never reached, because fail throws; the return only satisfies the compiler.
        return null;
    }

    static String status(PurchaseScreen p) throws Exception {
        return ((TextItem) field(PurchaseScreen.class, p, "statusBox")).getText();
    }

    static Hashtable stored() {
        return ((VelsaTorPreferences) AppContext.getPreferencesStore().getPreferences()).getPaymentTransactions();
    }

    @Test
    public void refusedPurchaseOffersRetryBackToTheCatalogue() throws Exception {
        // Clears the instance so the program creates its manager again, this time from the
        // MIDlet's class name.
        setManager(null); // made again from the MIDlet's class name: the billing stand-in
        AppContext.getAlertManager().showScreen(browser);
        StartActivationTest.waitFor(browser);
        // The sid, sc and sn parameters name the item being bought.
        page.openConnection("display://payment?sid=101&sc=SC299&sn=The Quiet Harbour");
        PurchaseScreen p = settled();
        assertEquals(LocalizedStrings.getString(177), status(p));
        assertTrue(stored().isEmpty());
        // The soft keys are only shown when the canvas is not in full-screen mode.
        assertFalse("soft keys reach the retry", ((Boolean) field(Displayable.class, MainCanvas.instance, "fullScreenMode")).booleanValue());

        // Chooses the command by its localized label.
        MeTestSupport.command(LocalizedStrings.getString(65)); // the retry
        // The retry loads the catalogue URL without the movie parameter; this waits up to 20 s for
        // it.
        for (int i = 0; i < 200 && !CATALOGUE.equals(browser.getUrl()); i++) Thread.sleep(100);
        assertEquals(CATALOGUE, browser.getUrl());
        assertTrue(AppContext.getAlertManager().getCurrentScreen() == browser);
    }

    @Test
    public void paidPurchaseIsProcessedAndForgotten() throws Exception {
        setManager(new PaidManager());
        // Uses the page left by the earlier test and does not show the browser first.
        page.openConnection("display://payment?sid=102&sc=SC399&sn=Letters to Vienna");
        assertEquals("Thank you: Letters to Vienna is yours.", status(settled()));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void storedTransactionIsReplayedAndForgotten() throws Exception {
        // Gets a real transaction id from the portal for the stored entry.
        String id = post("https://shop.example/mobile/gettransid.aspx", "sid=103").getId();
        // Stores a pending transaction keyed by its id, with its sid, sc and transid as a query
        // string.
        stored().put(id, "sid=103&sc=SC199&transid=" + id);
        // what BrowserForm does after the first page of a start
        Hashtable params = new Hashtable();
        // The parameters have to be set on the screen before it is shown.
        params.put("oldTransactions", stored());
        PurchaseScreen p = (PurchaseScreen) AppContext.getDisplayableManager().getDisplayable("payment");
        p.params = params;
        AppContext.getAlertManager().showScreen(p);
        assertEquals("Thank you: Parking Ticket Blues is yours.", status(settled()));
        assertTrue(stored().isEmpty());
    }
}
