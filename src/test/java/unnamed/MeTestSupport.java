package unnamed;

import java.io.File;
import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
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
        loader = new MIDletClassLoader(MeTestSupport.class.getClassLoader()) {
            protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("unnamed.Me") || !(name.startsWith("unnamed.") || name.startsWith("com.velsator."))) {
                    return getParent().loadClass(name);
                }
                return super.loadClass(name, resolve);
            }
        };
        File testClasses = new File(MeTestSupport.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        loader.addURL(new File(testClasses.getParentFile(), "classes").toURI().toURL());
        loader.addURL(testClasses.toURI().toURL());
        MIDletResourceLoader.classLoader = loader;
        started = true;
    }
}
