/*
 * Supplies one shared location object, built lazily by getInstance as LocationTracker when the
 * device reports a location API version and as this class otherwise. setPosition stores a saved
 * position and writes it to preferences, while server replies fill lastKnownPosition. Lookups run
 * on a java.util.Timer that fires a CellLocationTask. Replies arrive through the DataListener
 * callbacks: onStreamReceived parses the body and onResponseComplete acts on its status. Status,
 * accuracy and best-position changes are sent to the registered listeners.
 */
package unnamed;

import com.velsator.mobile.config.VelsaTorPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

/**
 * Singleton location source. Keeps a saved position, persisted in preferences, and a last known
 * position, with the saved one taking priority. Status, accuracy and position changes are pushed
 * to LocationStatusListener listeners.
 */
public class LocationProvider2
extends Thread
implements DataListener,
UrlDataProvider {
    /**
     * dispose clears it and createInstance replaces it, so after dispose the next getInstance call
     * builds a fresh one.
     */
    private static LocationProvider2 instance = null;
    protected int accuracyLevel = 1;
    private boolean active = false;
    private int status = 2;
    protected LocationPoint lastKnownPosition = null;
    protected LocationPoint savedPosition = null;
    protected String address = null;
    private Vector listeners = null;
    protected Thread worker = null;
    private Timer keepAliveTimer = null;
    private KeepAliveTask keepAliveTask = null;
    protected boolean paused = false;
    /**
     * Cleared only by an OFF reply; while true, restartUpdates starts timed lookups and run leaves
     * the status alone.
     */
    protected boolean running = false;
    protected Timer geoTimer = null;
    private GpsMessageParser responseParser = null;
    private int textColor = -16777216;
    private int colorCode = -16764567;

    /**
     * With a stored position: status 3, unpaused. Without one: status 2, paused, and restartUpdates
     * starts the cell lookups, because running is true until an OFF reply.
     */
    protected LocationProvider2() {
        this.listeners = new Vector();
        this.running = true;
        this.savedPosition = ((VelsaTorPreferences)AppContext.getPreferencesStore().getPreferences()).getLastGeocodingPosition();
        if (this.savedPosition != null) {
            this.setStatus(3);
            this.setPaused(false);
        } else {
            this.setStatus(2);
            this.setPaused(true);
            this.restartUpdates();
        }
    }

    public static synchronized LocationProvider2 getInstance() {
        if (instance == null) {
            // The property is the standard one set by the optional location API; when present, a
            // LocationTracker subclass instance is used instead.
            if (System.getProperty("microedition.location.version") != null) {
                instance = new LocationTracker();
            } else {
                instance = new LocationProvider2();
            }
        }
        return instance;
    }

    /**
     * Always replaces any existing instance with a plain LocationProvider2, even where getInstance
     * would have chosen LocationTracker.
     */
    protected static synchronized LocationProvider2 createInstance() {
        instance = new LocationProvider2();
        return instance;
    }

    public void run() {
        if (!this.running) {
            this.setStatus(3);
        }
    }

    public void startPeriodicUpdates() {
        // Any running timer is cancelled first so only one lookup schedule exists, and a cancelled
        // Timer cannot be reused. The first lookup comes after 2 s, then every 120 s at a fixed
        // rate.
        if (this.geoTimer != null) {
            this.geoTimer.cancel();
            this.geoTimer = null;
        }
        this.geoTimer = new Timer();
        this.geoTimer.scheduleAtFixedRate(new CellLocationTask(this), 2000L, 120000L);
    }

    public void stopPeriodicUpdates() {
        if (this.geoTimer != null) {
            this.geoTimer.cancel();
            this.geoTimer = null;
        }
    }

    public final void dispose() {
        // While running, setPaused(false) also stops the lookup timer; clearing instance makes the
        // next getInstance build a new provider.
        this.stopKeepAlive();
        this.setPaused(false);
        instance = null;
        this.lastKnownPosition = null;
        this.savedPosition = null;
    }

    public final void scheduleKeepAlive(long delayMs) {
        // Schedules at most once until stopKeepAlive clears the timer, and a negative delay is
        // clamped to 0 because Timer.schedule rejects it. On failure the timer is dropped so a
        // later call can try again.
        if (this.keepAliveTimer == null) {
            this.keepAliveTimer = new Timer();
            try {
                this.keepAliveTask = new KeepAliveTask();
                this.keepAliveTimer.schedule(this.keepAliveTask, delayMs > 0L ? delayMs : 0L, 120000L);
            }
            catch (Exception e) {
                System.out.println("KeepAlive not scheduled: " + e);
                this.keepAliveTimer = null;
            }
        }
    }

    public static void runKeepAliveOnce() {
        // Runs a fresh task on its own thread, apart from the timer and from the flag set through
        // setKeepAliveActive.
        new Thread(new KeepAliveTask()).start();
    }

    public final void stopKeepAlive() {
        if (this.keepAliveTimer != null) {
            this.keepAliveTimer.cancel();
            this.keepAliveTimer = null;
        }
    }

    public final void setKeepAliveActive(boolean active) {
        // Has no effect until scheduleKeepAlive has created a task; after stopKeepAlive the old
        // task object still takes the flag.
        if (this.keepAliveTask != null) {
            this.keepAliveTask.enabled = active;
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        // Unpausing while running stops the timed lookups; pausing starts nothing, which is left
        // to restartUpdates.
        if (!paused && this.running) {
            this.stopPeriodicUpdates();
        }
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final LocationPoint getBestPosition() {
        if (this.savedPosition != null) {
            return this.savedPosition;
        }
        return this.lastKnownPosition;
    }

    public final LocationPoint getSavedPosition() {
        return this.savedPosition;
    }

    public final void setPosition(LocationPoint position) {
        // Non-null: status 3 and unpaused. Null: if there is no enabled last known point, a
        // disabled copy of the old saved position becomes the last known point. This copy must
        // happen before savedPosition is cleared, which comes before restartUpdates so that a
        // replayed fix is no longer held back by the old saved position.
        if (position != null) {
            this.setPaused(false);
            this.onReset();
            this.setStatus(3);
        } else {
            if (this.lastKnownPosition == null || !this.lastKnownPosition.enabled) {
                if (this.savedPosition != null) {
                    this.lastKnownPosition = new LocationPoint(this.savedPosition.latitude, this.savedPosition.longitude, this.savedPosition.altitude, this.savedPosition.bearing, this.savedPosition.accuracy, this.savedPosition.timestamp, false);
                }
            }
            this.savedPosition = null;
            if (this.supportsGeocoding()) {
                this.setStatus(2);
            }
            this.setPaused(true);
            this.restartUpdates();
        }
        this.savedPosition = position;
        // The new value, null included, is written to preferences, where the constructor reads it
        // back. A failed save is ignored, so the in-memory state still changes.
        VelsaTorPreferences prefs = (VelsaTorPreferences)AppContext.getPreferencesStore().getPreferences();
        prefs.setLastGeocodingPosition(position);
        try {
            AppContext.getPreferencesStore().setPreferences(prefs);
        }
        catch (Exception exception) {
        }
        // Listeners hear of a position only when one was set; clearing it pushes nothing.
        if (this.savedPosition != null) {
            this.pushPosition();
        }
    }

    protected void restartUpdates() {
        if (this.running) {
            this.startPeriodicUpdates();
        }
    }

    protected void onReset() {
    }

    /**
     * Keeps at most six fraction digits by cutting, not rounding, so 12.3456789 becomes
     * "12.345678". Any exception while reshaping returns the plain String.valueOf text.
     */
    public static String formatCoordinate(double d) {
        try {
            String tmp = String.valueOf(d);
            int exp = tmp.indexOf('E');
            if (exp > 0 && d > -1 && d < 1) {
                // Near zero the value prints with an exponent: "1.5E-4" is written out as "0.00015".
                int start = d < 0 ? 1 : 0;
                StringBuffer plain = new StringBuffer(d < 0 ? "-0." : "0.");
                // Appends one zero fewer than minus the exponent. For -2.5E-5, start is 1 and four
                // zeros follow, giving "-0.000025".
                for (int i = Integer.parseInt(tmp.substring(exp + 1)); i < -1; i++) plain.append('0');
                tmp = plain.append(tmp.charAt(start)).append(tmp.substring(start + 2, exp)).toString();
            }
            String[] arr = DisplayHelper.split(tmp, '.');
            StringBuffer sb = new StringBuffer(arr[0]);
            sb.append('.');
            String str = arr[1];
            if (str.length() > 6) {
                sb.append(str.substring(0, 6));
            } else {
                sb.append(str);
            }
            return sb.toString();
        }
        catch (Exception ex) {
            return String.valueOf(d);
        }
    }

    public final void setAccuracy(int accuracy) {
        this.accuracyLevel = accuracy;
        if (this.active) {
            this.pushAccuracy();
        }
    }

    public final void setStatus(int status) {
        this.status = status;
        // Every listener is told, even when the status is unchanged; setColor relies on this to
        // resend the current one.
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((LocationStatusListener)this.listeners.elementAt(i)).setGpsStatus(this.status);
        }
    }

    public final void setActive(boolean active) {
        this.active = active;
        this.pushAccuracy();
    }

    public boolean supportsGeocoding() {
        return false;
    }

    /**
     * The URL argument is not used. Parameters come from the best position and the search
     * preferences, or null is returned when no position exists. Hashtable refuses null values, so
     * a null search area from preferences throws here.
     */
    public Hashtable getDataForURL(String s) {
        LocationPoint gps = this.savedPosition != null ? this.savedPosition : this.lastKnownPosition;
        if (gps != null) {
            Hashtable params = new Hashtable();
            params.put("lat", new Double(gps.latitude));
            params.put("lon", new Double(gps.longitude));
            params.put("alt", new Double(gps.altitude));
            params.put("ts", new Long(gps.timestamp));
            VelsaTorPreferences prefs = (VelsaTorPreferences)AppContext.getPreferencesStore().getPreferences();
            params.put("dis", prefs.getGpsSearchArea());
            params.put("usemile", new Integer(prefs.getGpsSearchUnit()));
            return params;
        }
        return null;
    }

    public final void onStreamReceived(String url, InputStream stream, int responseCode, Hashtable headers) throws IOException {
        // Each reply gets a new parser, kept in a field so onResponseComplete reads the one filled
        // here. The charset falls back to UTF-8 when the content.encoding header is absent.
        this.responseParser = new GpsMessageParser();
        String enc = (String)headers.get("content.encoding");
        if (enc == null) {
            enc = "UTF-8";
        }
        this.responseParser.parse(new InputStreamReader(stream, enc));
    }

    public final void onError(String url, Throwable t) {
    }

    /**
     * An OK reply gives an enabled point from the parsed coordinates, with zero bearing and
     * accuracy and the current time, and sets status 4; no position is pushed. An OFF reply sets
     * running false and stops the timer. Any other status changes nothing. The parser is not
     * cleared, so a further completion without a new stream repeats the last outcome.
     */
    public final void onResponseComplete(String url) {
        if (this.responseParser != null) {
            if ("OK".equalsIgnoreCase(this.responseParser.getStatus())) {
                this.lastKnownPosition = new LocationPoint(this.responseParser.latitude.doubleValue(), this.responseParser.longitude.doubleValue(), this.responseParser.altitude.doubleValue(), 0.0f, 0.0f, System.currentTimeMillis(), true);
                this.setStatus(4);
            } else if ("OFF".equalsIgnoreCase(this.responseParser.getStatus())) {
                this.running = false;
                this.stopPeriodicUpdates();
                this.setPaused(true);
            }
        }
    }

    public final void setAddress(String s) {
        this.address = s;
        // The address is attached only to lastKnownPosition, but the position pushed is the best
        // one, which may be the saved position.
        if (this.lastKnownPosition != null) {
            this.lastKnownPosition.description = s;
            if (this.getBestPosition() != null && !this.getBestPosition().selected) {
                this.pushPosition();
            }
        }
    }

    public final void unregisterKeys(String[] keys) {
        if (keys != null && keys.length > 0) {
            ConnectionManager cm = ConnectionManager.getInstance();
            for (int i = 0; i < keys.length; ++i) {
                cm.removeListener(keys[i], this);
            }
        }
    }

    public void registerKeys(String[] keys) {
        // Null or empty key arrays do nothing; each key registers this object with the shared
        // ConnectionManager.
        if (keys != null && keys.length > 0) {
            ConnectionManager cm = ConnectionManager.getInstance();
            for (int i = 0; i < keys.length; ++i) {
                cm.addListener(keys[i], this);
            }
        }
    }

    public final void addListener(LocationStatusListener listener) {
        // Duplicates are not added, but the caller always receives the current status at once.
        if (!this.listeners.contains(listener)) {
            this.listeners.addElement(listener);
        }
        listener.setGpsStatus(this.status);
    }

    private void pushAccuracy() {
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((LocationStatusListener)this.listeners.elementAt(i)).setLeftIconState(this.active ? this.accuracyLevel : -1);
        }
    }

    protected final void pushPosition() {
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((LocationStatusListener)this.listeners.elementAt(i)).onEvent(this.getBestPosition());
        }
    }

    public final void setColor(int colorCode) {
        this.colorCode = colorCode;
        this.setStatus(this.status);
    }
}
