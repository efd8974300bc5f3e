package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import portal.PortalServer;

/**
 * Runs MIDlet code in the test JVM through MicroEmulator's device, without a window: the display,
 * fonts, input and an in-memory record store are MicroEmulator's own. The project's classes and the
 * tests are loaded by MicroEmulator's MIDlet class loader, which rewrites them as the emulator does
 * (resources, system properties), so they run as they do on the emulated phone.
 */
public final class MeTestSupport {

    private static boolean started;
    static MIDletClassLoader loader;

    public static synchronized void setUp() throws Exception {
        if (started) return;
        EmulatorContext context = new EmulatorContext() {
            final DisplayComponent displayComponent = new NoUiDisplayComponent();
            final InputMethod inputMethod = new J2SEInputMethod();
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return MeTestSupport.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(context);
        MIDletBridge.setMicroEmulator(common);
        common.setRecordStoreManager(new MemoryRecordStoreManager());
        DeviceFactory.setDevice(DeviceImpl.create(context, MeTestSupport.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        // relaxed, as the emulator's MIDlet loader: it loads the JDK's reflection classes itself
        loader = new MIDletClassLoader(MeTestSupport.class.getClassLoader()) {
            protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("unnamed.MeTestSupport") || name.equals("unnamed.MeRunner") || !(name.startsWith("unnamed.") || name.startsWith("com.velsator.") || name.startsWith("j2me.") || name.startsWith("jdk.internal.reflect."))) {
                    return getParent().loadClass(name);
                }
                return super.loadClass(name, resolve);
            }
        };
        loader.configure(new MIDletClassLoaderConfig(), false);
        File testClasses = new File(MeTestSupport.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        loader.addURL(new File(testClasses.getParentFile(), "classes").toURI().toURL());
        loader.addURL(testClasses.toURI().toURL());
        MIDletResourceLoader.classLoader = loader;
        started = true;
    }

    /**
     * Starts the portal stand-in as the phone's HTTP and HTTPS proxy, with the certificate run.sh
     * makes (made here the same way when missing; its key entry is also the trust anchor).
     */
    public static PortalServer startPortal(File smsOutbox) throws Exception {
        File ks = new File("target/portal-cert/portal-server.p12");
        if (!ks.exists()) {
            ks.getParentFile().mkdirs();
            String san = "SAN=DNS:mobile.example,DNS:mobile.portal.example,DNS:mobile.app.example,DNS:mobile.service.example,"
                    + "DNS:mobile.cellposition.example,DNS:mobile.provider.example,DNS:shop.example,DNS:localhost";
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-noprompt", "-alias", "portal",
                    "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=mobile.example", "-ext", san, "-storetype", "PKCS12",
                    "-keystore", ks.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start().waitFor();
        }
        PortalServer portal = PortalServer.start(0, ks.getPath(), "changeit", smsOutbox);
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(portal.getPort()));
        }
        System.setProperty("javax.net.ssl.trustStore", ks.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("sms.outbox", smsOutbox.getPath());
        System.setProperty("sms.from", "+15550001"); // the phone is the demo account's
        return portal;
    }

    /** Creates the MIDlet of that class (loaded as the emulator loads it) and starts it. */
    public static MIDlet startMidlet(String className) throws Exception {
        setUp();
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        MIDlet midlet = (MIDlet) loader.loadClass(className).newInstance();
        MIDletBridge.setCurrentMIDlet(midlet);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        return midlet;
    }

    /**
     * Presses and releases a key on the current displayable, as the phone's keypad does, and waits
     * until the phone has handled it.
     */
    public static void key(int keyCode) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        onEventThread(null);
    }

    /**
     * Runs the task (null: none) on the phone's event thread after the events queued there before
     * it, and waits for it. The phone paints on that thread, and MicroEmulator's graphics share one
     * colour table that two threads painting at once can break for good: a test paints here.
     */
    public static void onEventThread(final Runnable task) throws Exception {
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                try {
                    if (task != null) task.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                synchronized (done) {
                    done[0] = true;
                    done.notify();
                }
            }
        });
        synchronized (done) {
            for (int i = 0; i < 300 && !done[0]; i++) done.wait(100);
        }
        if (failure[0] instanceof Error) throw (Error) failure[0];
        if (failure[0] != null) throw (RuntimeException) failure[0];
        if (!done[0]) throw new AssertionError("the phone's event thread is still busy");
    }

    /** Fires the current screen's command with that label, as the phone's soft key does. */
    public static void command(String label) {
        java.util.Vector commands = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            javax.microedition.lcdui.Command c = ((org.microemu.device.ui.CommandUI) commands.elementAt(i)).getCommand();
            if (label.equals(c.getLabel())) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent());
                return;
            }
        }
        throw new IllegalStateException("no command " + label + " on the screen");
    }

    /** Paints the phone's screen (the current displayable and its command bar) into a PNG file. */
    public static void screenshot(File png) throws Exception {
        final J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        final BufferedImage image = new BufferedImage(display.getFullWidth(), display.getFullHeight(), BufferedImage.TYPE_INT_RGB);
        onEventThread(new Runnable() {
            public void run() {
                display.paintDisplayable(image.createGraphics(), 0, 0, display.getFullWidth(), display.getFullHeight());
            }
        });
        ImageIO.write(image, "png", png);
    }
}
