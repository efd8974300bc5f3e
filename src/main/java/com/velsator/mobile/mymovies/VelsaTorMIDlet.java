/*
 * Starts and stops the application and picks its first screen. startApp shows a splash screen, and
 * init builds the first screen: it loads the preferences and the localized strings for their
 * locale, builds and stores the HTTP user agent, registers the preferences and the location
 * provider as connection listeners, and registers media handlers by content type. If the
 * application is activated, init opens each SMS push port that has pending input and waits for
 * notifyIncomingMessage to store a target address in urlToGo before starting login. Otherwise it
 * shows the activation screen and makes sure an SMS push connection is registered. destroyApp
 * releases the shared singletons.
 */
package com.velsator.mobile.mymovies;

import com.velsator.mobile.config.VelsaTorPreferences;

import java.io.IOException;

import javax.microedition.io.PushRegistry;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import unnamed.AppContext;
import unnamed.BaseMidlet;
import unnamed.CameraScreen;
import unnamed.ConnectionManager;
import unnamed.DisplayManager;
import unnamed.DisplayableFactory;
import unnamed.LocalizedStrings;
import unnamed.LocationProvider2;
import unnamed.LoginScreen;
import unnamed.MediaCoverForm;
import unnamed.MediaPlayerScreen;
import unnamed.MediaRegistry;
import unnamed.PreferencesStore;
import unnamed.RecordStorage;
import unnamed.ResourceCache;
import unnamed.Screen;
import unnamed.SmsConnectionManager;
import unnamed.DisplayHelper;
import unnamed.VideoScreen;

public class VelsaTorMIDlet extends BaseMidlet implements MessageListener {

    /**
     * Login screen name
     */
    public final static String CONTEXT_KEY_LOGINFORM = "login.form";

    /**
     * Login form
     */
    private LoginScreen loginForm = null;

    /**
     * Address passed by as an sms message when the midlet has
     * been started
     */
    private String urlToGo  = null;

    public VelsaTorMIDlet() {
        super();
    }


    protected void startApp() {
        // Uses a white background, and each ". " in the notice becomes a line break so the text
        // wraps on the splash screen.
        startAppWithSplashScreen (null, 0xffffff, DisplayHelper.replaceAll("\u00a9 2008-2010 Example Srl", ". ", "\n"), 0);
    }


    protected void destroyApp(boolean unconditional) {
        LocationProvider2.getInstance().dispose();

        // The cache is flushed first and released in the finally block, so release still runs when
        // flush throws.
        ResourceCache resCache = ResourceCache.getInstance();
        try {
            resCache.flush();
        } catch (Exception ex) {
        } finally {
            resCache.release();
        }

        ConnectionManager connMgr  = ConnectionManager.getInstance();
        connMgr.shutdown();

        SmsConnectionManager smsConnMgr  = SmsConnectionManager.getInstance();
        smsConnMgr.closeAll();

        RecordStorage.closeAll();

        DisplayableFactory.getInstance(this).clearCache();
    }


    protected void pauseApp() {
    }


    /**
     * Builds and returns the first screen. The setup order matters because
     * saveHttpUserAgentinPreferences needs the locale and reads the display's current screen.
     */
    public Screen init() {
        Screen           screen        = null;
        DisplayableFactory  factory       = null;
        ConnectionManager connMgr  = null;
        VelsaTorPreferences   preferences = null;
        LocationProvider2 locProvider = null;

        factory  = DisplayableFactory.getInstance(this);
        // The login helper is kept both in the context and in loginForm; the activated branch
        // below calls startLogin on it.
        context.setAttribute(CONTEXT_KEY_LOGINFORM,
                             (loginForm = (LoginScreen)factory.getDisplayable("login.helper")));

        PreferencesStore prefStore = PreferencesStore.getInstance(this);
        preferences = (VelsaTorPreferences)prefStore.getPreferences();

        // getLocale falls back to the device locale or to "en" when none was saved, so a .loc
        // resource name can always be built. A failed load is ignored.
        String locale = preferences.getLocale();
        try {
            LocalizedStrings.loadFromResource("/"+locale+".loc");
        } catch (Exception ex) {
        }

        connMgr  = ConnectionManager.getInstance();
        ResourceCache resCache = ResourceCache.getInstance();

        saveHttpUserAgentinPreferences(locale);

        locProvider = LocationProvider2.getInstance();
        // The user visibility setting (0 or 1) is passed to the location provider as its accuracy.
        locProvider.setAccuracy(preferences.getUserVisibility());

        // The preferences object implements UrlDataProvider; its getDataForURL supplies localmaps,
        // userangeinmp, displayrange and bugs.
        connMgr.addListener("http://mobile.example/mobile/profile.aspx", preferences);
        connMgr.addListener("http://mobile.example/mobile/processmsg.aspx", preferences);
        connMgr.addListener("preferences", preferences);

        locProvider.registerKeys(new String[] { "http://mobile.example/mobile/profiles.aspx", "position" });

        // The header is fixed to "en" whatever locale was chosen above.
        connMgr.setHeader("Accept-Language", "en");

        MediaRegistry mediaRegistry = MediaRegistry.getInstance(this);
        MediaCoverForm coverCallback = new MediaCoverForm(null);
        mediaRegistry.registerHandler("image/png", coverCallback);
        mediaRegistry.registerHandler("image/jpg", coverCallback);

        MediaPlayerScreen mediaPlayerForm = null;
        // If a player screen can't be built it stays null, and the loop below then skips that
        // family of content types.
        try {
            mediaPlayerForm = new MediaPlayerScreen("");
        } catch (Exception ex) {
        }

        VideoScreen videoPlayerForm = null;
        try {
            videoPlayerForm = new VideoScreen("");
        } catch (Exception ex) {
        }

        // Each "audio..." type goes to the media player and each "video..." type to the video
        // screen; any other type gets no handler. For example, "audio/amr" maps to
        // mediaPlayerForm.
        String supTypes [] = MediaRegistry.getSupportedContentTypes("http");
        for (int i = 0; i < supTypes.length; ++i) {
            if (supTypes[i].startsWith("audio")) {
                if (mediaPlayerForm != null) {
                    mediaRegistry.registerHandler(supTypes[i], mediaPlayerForm);
                }
            } else if (supTypes[i].startsWith("video")) {
                if (videoPlayerForm != null) {
                    mediaRegistry.registerHandler(supTypes[i], videoPlayerForm);
                }
            }
        }

        // The camera screen is always created, but it is registered only when the matching
        // encodings property is non-empty. If both properties are set, devcam0 and devcam1 are
        // registered twice with the same handler.
        CameraScreen cameraForm = new CameraScreen(null);
        if ((System.getProperty("video.encodings") != null) &&
            (System.getProperty("video.encodings").length() > 0)) {

            mediaRegistry.registerHandler("capture://video", cameraForm);
            mediaRegistry.registerHandler("capture://devcam0", cameraForm);
            mediaRegistry.registerHandler("capture://devcam1", cameraForm);
        }
        if ((System.getProperty("video.snapshot.encodings") != null) &&
            (System.getProperty("video.snapshot.encodings").length() > 0)) {

            mediaRegistry.registerHandler("capture://image", cameraForm);
            mediaRegistry.registerHandler("capture://devcam0", cameraForm);
            mediaRegistry.registerHandler("capture://devcam1", cameraForm);
        }

        if (preferences.isMidletActivated()) {
            connMgr.setHeader("http://user-agent", preferences.getHttpUserAgent());

            // Passing true lists only push connections that have pending input, that is, an SMS
            // that launched the application.
            String [] connections = PushRegistry.listConnections(true);
            if (connections != null) {
                for (int i = 0; i < connections.length; i++) {
                    if (connections[i].startsWith("sms:")) {
                        try {
                            int port = Integer.parseInt(connections[i].substring(connections[i].indexOf(':', 5) + 1));

                            // wait until notifyIncomingMessage has read the pending message, at
                            // most ten seconds; the lock is taken before the listener is set, so
                            // its notify cannot come before the wait
                            synchronized (this) {
                                SmsConnectionManager.getInstance().open(port, this);
                                try {
                                    this.wait(10000);
                                } catch (Exception e) {
                                }
                            }
                            
                            // The port is closed after the wait whether or not a message arrived
                            // in time.
                            SmsConnectionManager.getInstance().closePort(port);
                        } catch (Exception e) {

                        }
                    }
                }
            }

            // A value of 1 shows the login screen with the SMS address as its redirect. Otherwise
            // login starts at once and the screen it made current is returned.
            if (preferences.getAskPasswordAtStartup() == 1) {
                screen = DisplayableFactory.getInstance(this).getDisplayable("login");
                ((LoginScreen)screen).redirectUrl = urlToGo;
            } else {
                AppContext.getAlertManager().updateAlert(LocalizedStrings.getString(170), "splash");
                loginForm.startLogin(urlToGo);
                screen = display.getCurrentScreen();
            }
        } else {
            // When not activated, init returns the activation screen and ensures an SMS push
            // connection is registered for later.
            screen = DisplayableFactory.getInstance(this).getDisplayable("activation");


            try {
                String [] connections = PushRegistry.listConnections(false);
                boolean iHaveToRegister = true;

                for (int i = 0; i < connections.length; i++) {
                    if (connections[i].startsWith("sms://:")) {
                        iHaveToRegister = false;
                        break;
                    }
                }

                // Make sure the port is not busy by registering it dynamically
                if (iHaveToRegister) {
                    PushRegistry.registerConnection("sms://:5000", getClass().getName(), "*");
                }
            } catch (Throwable t) {
            }
        }

        return screen;
    }


    /**
     * The message argument is ignored and the named splash screen is shown, reporting success
     * every time.
     */
    protected boolean displaySplashScreen(String message) {
        DisplayManager.getInstance(this).showScreenByName("splashwl");

        return true;
    }


    /**
     * The returned name must stay equal to the fully qualified name of the preferences class cast
     * to in init.
     */
    public String getPreferencesClassName() {
        return "com.velsator.mobile.config.VelsaTorPreferences";
    }


    public String getDisplayableFactoryClassName() {
        return "com.velsator.mobile.ui.VelsaTorDisplayableFactory";
    }


    public String getPaymentManagerClassName() {
        return "j2me.common.payment.OpenbitPaymentManager";
    }


    /**
     * Builds the user agent from a fixed client string, the locale and the display's width, height
     * and colour depth. For locale "it" on a 240x320, 16-bit display it ends
     * "/it/display:240:320:16". The value is stored and persisted, and then set as a header.
     */
    public void saveHttpUserAgentinPreferences(String locale) {

        Screen currentScreen = display.getCurrentScreen();
        int width = currentScreen.getWidth();
        int height = currentScreen.getHeight();
        int bitsPixel = display.navigator.getColorDepth();

        StringBuffer uAgentBuf = new StringBuffer("example");
        uAgentBuf.append("wl");
        uAgentBuf.append("/j2meclient");
        uAgentBuf.append("/1.1.0.262");
        uAgentBuf.append("-");
        uAgentBuf.append("gj");
        uAgentBuf.append("041");

        uAgentBuf.append("/Nokia");
        uAgentBuf.append("/Series40E6Loc");

        uAgentBuf.append("/" + locale);

        uAgentBuf.append("/display:");
        uAgentBuf.append(width);
        uAgentBuf.append(':');
        uAgentBuf.append(height);
        uAgentBuf.append(':');
        uAgentBuf.append(bitsPixel);

        PreferencesStore prefStore = PreferencesStore.getInstance(this);
        VelsaTorPreferences preferences = (VelsaTorPreferences)(prefStore.getPreferences());
        preferences.setHttpUserAgent(uAgentBuf.toString());
        try {
            // A failed save is ignored, so the header below is still set for this session.
            prefStore.setPreferences(preferences);
        } catch (IOException e) {
        }

        ConnectionManager.getInstance().setHeader("http://user-agent",
                                                  uAgentBuf.toString());
    }


    /**
     * Invoked when a new sms arrive
     *
     * @param connection Sms connection
     */
    public void notifyIncomingMessage(MessageConnection connection) {
        try {
            // Only a text message with a non-blank payload replaces urlToGo, and it is stored
            // trimmed.
            javax.wireless.messaging.Message message = connection.receive();
            if (message instanceof TextMessage) {
                String address = ((TextMessage)message).getPayloadText();
                if ((address != null) && (address.trim().length() > 0)) {
                    urlToGo = address.trim();
                }
            }
        } catch (Exception ex) {
        } finally {
            // Notifying in finally wakes the waiting init even when receive fails or the message
            // is not text.
            synchronized (this) {
                this.notify();
            }
        }
    }
}
