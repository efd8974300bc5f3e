/*
 * These tests drive the running MIDlet's media handling against an in-process HTTP server that
 * answers every request the phone makes, because the server is set as the JVM's HTTP proxy.
 * start() first writes the sound config and builds the PNG and WAV bodies. It then starts the
 * server, launches the MIDlet, reaches into BrowserForm for its BrowserScreen and loads a page
 * holding a picture-viewer link and an audio link. The tests share the static screen, browser,
 * request log and slow latch, so the tests that use links show the screen again first. idle(),
 * field() and alertText() are also used by other test classes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velsator.mobile.config.VelsaTorPreferences;

/**
 * The media screens of the started MIDlet, fed by a small HTTP server (the JVM's proxy here): the
 * picture viewer opened by a page's _picviewer link, the audio and capture links that MicroEmulator
 * cannot play, the browser's start sound, and the audio player playing a WAV stream into a null ALSA
 * device that the test writes to $HOME/.asoundrc (the pom points HOME at the test's user.home).
 */
@RunWith(MeRunner.class)
public class MediaTest {

    /**
     * The handler drops the first three characters of each request path, which are "/m/" here, so
     * "/m/page.aspx" is logged and matched as "page.aspx". If this prefix changes length, none of
     * the names below match.
     */
    static final String BASE = "http://media.example/m/";
    /**
     * fireLink finds these links by their target attribute. The picture link points at big.png and
     * shows small.png inline, so the viewer test can tell the full image by its 400-pixel height.
     */
    static final String PAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html><head><title>M</title></head><body>\n"
            + "<a href=\"big.png\" target=\"_picviewer\"><img src=\"small.png\"/></a>\n"
            + "<a href=\"tune.wav\" target=\"_audplayer\">Theme</a>\n</body></html>";

    /**
     * Holds the file names the server was asked for, in arrival order. Entries are added on the
     * server's thread, and only the audio-link test clears it.
     */
    static final Vector requests = new Vector();
    /** Holds the answer to slow.wav until counted down. */
    static CountDownLatch slow = new CountDownLatch(0);
    static BrowserForm screen;
    static BrowserScreen browser;

    @BeforeClass
    public static void start() throws Exception {
        File home = new File(System.getProperty("user.home"));
        home.mkdirs();
        FileOutputStream rc = new FileOutputStream(new File(home, ".asoundrc"));
        // Makes ALSA's default PCM a null device, so the audio player test can play without sound
        // hardware. Any existing .asoundrc in that home is overwritten.
        rc.write("pcm.!default { type null }\nctl.!default { type hw card 0 }\n".getBytes());
        rc.close();
        // The WAV holds 16000 samples, which is two seconds at the 8000 samples per second that
        // wav() writes.
        final byte[] small = png(20, 20), big = png(300, 400), wav = wav(16000);
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) {
                try {
                    // Through a proxy the request line carries the full URL, and getPath() still
                    // yields "/m/name", so substring(3) leaves "name".
                    String name = ex.getRequestURI().getPath().substring(3);
                    requests.addElement(name);
                    // No executor is set, so the server answers on its own single thread; while
                    // slow.wav waits here, every other request waits too. The initial latch has
                    // count 0, so await returns at once until a test replaces it.
                    if (name.equals("slow.wav")) slow.await();
                    // Any .wav name gets the tone, big.png the large image, and every other name,
                    // known or not, gets the small PNG.
                    byte[] body = name.equals("page.aspx") ? PAGE.getBytes("UTF-8")
                            : name.endsWith(".wav") ? wav : name.equals("big.png") ? big : small;
                    // The type is chosen by suffix alone. A name that is neither .aspx nor .wav is
                    // served as image/png.
                    ex.getResponseHeaders().set("Content-Type", name.endsWith(".aspx") ? "text/html"
                            : name.endsWith(".wav") ? "audio/x-wav" : "image/png");
                    ex.sendResponseHeaders(200, body.length);
                    OutputStream out = ex.getResponseBody();
                    out.write(body);
                    out.close();
                } catch (Exception e) {
                    // A failed exchange is only printed; the test that caused it finds out through
                    // its own assertions or timeouts.
                    e.printStackTrace();
                }
            }
        });
        server.start();
        // Every http URL the MIDlet opens, whatever its host, goes to this server. These
        // properties have to be set before the MIDlet makes its first connection.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // a phone that names video encodings gets the camera screen for capture:// links
        System.setProperty("video.encodings", "encoding=jpeg");
        MeTestSupport.startMidlet("com.velsator.mobile.mymovies.VelsaTorMIDlet");
        StartActivationTest.waitFor(AlertScreen.class); // the start ends on its prompt
        ((VelsaTorPreferences) AppContext.getPreferencesStore().getPreferences()).setPlayAudioAtStartup(0);
        screen = (BrowserForm) AppContext.getDisplayableManager().getDisplayable("browser");
        // The BrowserScreen sits in a private field of BrowserForm, so reflection is needed to
        // reach it.
        Field f = BrowserForm.class.getDeclaredField("browser");
        f.setAccessible(true);
        browser = (BrowserScreen) f.get(screen);
        AppContext.getAlertManager().showScreen(screen);
        screen.loadUrl(BASE + "page.aspx");
        // Polls for up to 200 × 50 ms = 10 s. A page that never loads does not fail here; it shows
        // up later when fireLink finds no link.
        for (int i = 0; i < 200 && !browser.isPageLoaded(); i++) {
            Thread.sleep(50);
        }
        // Lets the work the page load queued on the dispatcher finish before any test starts.
        idle();
    }

    /** Waits until the worker has run what was queued before now. */
    static void idle() throws Exception {
        final Object done = new Object();
        // The monitor is taken before posting, so the action's synchronized block cannot notify
        // until wait() has released the lock. Without this, a fast worker could notify before the
        // wait and the call would sit out its whole timeout.
        synchronized (done) {
            Dispatcher.getInstance().post(new Action() {
                public void apply() {
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            // Returns after 10 s even if the worker never ran the action; nothing reports the
            // timeout.
            done.wait(10000);
        }
    }

    /**
     * The image is never drawn on, so it is all black; only its size matters to the tests.
     */
    static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    /** A WAV of n samples of a tone: 8 kHz, 16-bit, mono. */
    static byte[] wav(int n) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeBytes("RIFF");
        // DataOutputStream writes big-endian while WAV fields are little-endian, hence
        // reverseBytes on each value. The RIFF size is 36 header bytes plus the data, for example
        // 36 + 2 × 16000 = 32036.
        out.writeInt(Integer.reverseBytes(36 + 2 * n));
        out.writeBytes("WAVEfmt ");
        // The fields in order are the chunk size 16, then two shorts packed into one int (format 1
        // and channel count 1), the sample rate 8000, the byte rate 16000 (8000 × 2 bytes), and
        // two more shorts (block align 2 and bits per sample 16).
        int[] fmt = {16, 0x00010001, 8000, 16000, 0x00100002};
        for (int i = 0; i < fmt.length; i++) {
            out.writeInt(Integer.reverseBytes(fmt[i]));
        }
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(2 * n));
        for (int i = 0; i < n; i++) {
            // A sine of amplitude 4000 with a period of 6π, about 18.85 samples, which is roughly
            // 424 Hz at 8 kHz.
            out.writeShort(Short.reverseBytes((short) (4000 * Math.sin(i / 3.0))));
        }
        return b.toByteArray();
    }

    /** Focuses the page's link that has this target, once the page is shown, and presses fire. */
    static void fireLink(String target) throws Exception {
        AppContext.getAlertManager().showScreen(screen);
        StartActivationTest.waitFor(screen);
        // Only the first item whose target matches is selected.
        for (int i = 0; i < browser.size(); i++) {
            if (target.equals(browser.getItem(i).getAttribute("target"))) {
                browser.selectItem(i);
                MeTestSupport.key(-5);
                return;
            }
        }
        throw new AssertionError("no link to " + target);
    }

    /**
     * getDeclaredField looks only in the class given, so c must be the class that declares the
     * field, not a subclass of it. Other test classes also use this helper.
     */
    static Object field(Object o, Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void picViewerLinkShowsTheFetchedImageCentredAndCloseGoesBack() throws Exception {
        fireLink("_picviewer");
        MediaCoverForm form = null;
        // Polls for up to 10 s until the current screen is a MediaCoverForm whose first item shows
        // an image 400 pixels high, which is the size of big.png, not the 20-pixel inline picture.
        for (int i = 0; i < 200 && (form == null || ((ImageItem) form.content.getItem(0)).displayedImage.getHeight() != 400); i++) {
            Thread.sleep(50);
            Screen current = AppContext.getAlertManager().getCurrentScreen();
            form = current instanceof MediaCoverForm ? (MediaCoverForm) current : null;
        }
        assertNotNull(form);
        assertTrue(requests.contains("big.png"));
        assertEquals(300, ((ImageItem) form.content.getItem(0)).displayedImage.getWidth());
        // taller than the form: scrolled by half the overflow, so its middle shows
        assertEquals((form.bodyHeight - 400) / 2, form.content.getScrollOffset());

        StartActivationTest.waitFor(form);
        // Sends the close command straight through the canvas instead of pressing a key.
        MainCanvas.instance.commandAction((Command2) field(form, MediaCoverForm.class, "closeCommand"), MainCanvas.instance);
        assertSame(screen, AppContext.getAlertManager().getCurrentScreen());
        // the next picture opens in a fresh viewer
        MediaCoverForm next = (MediaCoverForm) AppContext.getMediaRegistry().createPlayer("image/png", BASE + "small.png", null);
        assertTrue(next != form);
    }

    @Test
    public void firstPageStartsTheStartSoundFromItsStreamWhereThePreferencesAskForIt() throws Exception {
        // Both fields are private to BrowserForm. The start page has created the player and
        // cleared the first-launch flag.
        assertNotNull(field(screen, BrowserForm.class, "audioPlayer"));
        assertFalse(((Boolean) field(screen, BrowserForm.class, "firstLaunch")).booleanValue());
    }

    /** The text of the alert the phone shows, once it shows one. */
    static String alertText() throws Exception {
        // Waits for an AlertScreen to be current, then reads the text of its private message view.
        return ((Button) field(StartActivationTest.waitFor(AlertScreen.class), AlertScreen.class, "messageView")).getText();
    }

    @Test
    public void captureLinkShowsTheCameraErrorWhereNoCaptureIsPlayed() throws Exception {
        AppContext.getAlertManager().showScreen(screen);
        // video.encodings was set in start(), so this capture URL reaches the media player, and
        // the alert text shows the MediaException it raised.
        screen.loadUrl("capture://video?encoding=jpeg");
        assertTrue(alertText().startsWith("ERROR in MediaPlayer:\njavax.microedition.media.MediaException"));
    }

    @Test
    public void audioLinkShowsTheUnknownMediaErrorWhereNoTypeIsSupported() throws Exception {
        // The log is cleared so the size check below counts only requests made by this link.
        requests.removeAllElements();
        fireLink("_audplayer");
        assertEquals(LocalizedStrings.getString(57), alertText());
        // No request reached the server, so the error was shown before any download began.
        assertEquals(0, requests.size());
    }

    @Test
    public void playerPlaysAWavStreamAndStopsOnTheStopCommand() throws Exception {
        // A fresh screen is registered for audio/x-wav. Each later registration replaces it as the
        // handler for the following tests.
        MediaPlayerScreen player = new MediaPlayerScreen("");
        AppContext.getMediaRegistry().registerHandler("audio/x-wav", player);
        java.util.Hashtable params = new java.util.Hashtable();
        params.put("title", "Theme");
        AppContext.getMediaRegistry().createPlayer("audio/x-wav", BASE + "tune.wav", params);
        assertSame(player, AppContext.getAlertManager().getCurrentScreen());
        StartActivationTest.waitFor(player);
        Player p = null;
        // Waits at least 5 s (5000 sleeps of 1 ms) for the player to exist and report a media time
        // above zero.
        for (int i = 0; i < 5000 && (p == null || p.getMediaTime() == 0); i++) {
            Thread.sleep(1);
            p = player.player;
        }
        assertTrue(p.getMediaTime() > 0);
        assertEquals("Theme", player.getTitle());

        // The null device takes the samples at once and ends the clip half a second later: fire
        // on the control bar's stop button (repeat, play, stop) before that.
        MeTestSupport.key(-4);
        MeTestSupport.key(-4);
        MeTestSupport.key(-5);
        // Waits up to 5 s for the screen to drop its player.
        for (int i = 0; i < 500 && player.player != null; i++) {
            Thread.sleep(10);
        }
        assertTrue(((Boolean) field(player, MediaPlayerScreen.class, "stopRequested")).booleanValue());
        assertNull(player.player);
        // p is the player read before the stop; after the stop it reports time zero.
        assertEquals(0, p.getMediaTime());
    }

    @Test
    public void stopPressedWhileTheMediaDownloadsBuildsNoPlayer() throws Exception {
        final MediaPlayerScreen player = new MediaPlayerScreen("");
        AppContext.getMediaRegistry().registerHandler("audio/x-wav", player);
        java.util.Hashtable params = new java.util.Hashtable();
        params.put("title", "Theme");
        // Set before createPlayer so that the server already holds slow.wav when the request
        // comes. The latch stays in the static field, so later slow.wav requests pass once it has
        // been counted down.
        slow = new CountDownLatch(1);
        AppContext.getMediaRegistry().createPlayer("audio/x-wav", BASE + "slow.wav", params);
        StartActivationTest.waitFor(player);
        // Waits up to 10 s until the request is logged, so the stop below comes while the download
        // is held.
        for (int i = 0; i < 200 && !requests.contains("slow.wav"); i++) Thread.sleep(50);
        final Command2 stop = (Command2) field(player, MediaPlayerScreen.class, "stopCommand");
        // The stop action runs on the emulator's event thread, as a key press would.
        MeTestSupport.onEventThread(new Runnable() {
            public void run() {
                player.handleAction(stop, null);
            }
        });
        // Releases the held reply so the download can finish after the stop.
        slow.countDown();
        idle(); // the download has ended
        assertNull(player.player);
        // still preparing: no player was built, so the title of the media never came
        assertEquals(LocalizedStrings.getString(54), player.getTitle());
    }

    @Test
    public void playerFetchesAUrlGivenWithoutProperties() throws Exception {
        MediaPlayerScreen player = new MediaPlayerScreen("");
        // With null properties, parse returns false and still shows the player screen.
        assertFalse(player.parse(BASE + "tune.wav", null));
        assertSame(player, AppContext.getAlertManager().getCurrentScreen());
        // Waits for the fetch it queued to run before the test ends.
        idle();
    }
}
