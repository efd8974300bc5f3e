package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Stand-in for the JSR-179 (Location API) class of the same name, which no registry serves for
 * MicroEmulator; only the members the program calls. The device's positions come from the text
 * file named by the system property "location.file", one a line: "latitude longitude altitude"
 * (degrees, degrees, metres; a missing altitude is NaN, as in the real API). A registered
 * listener gets the next line's position once per interval on a daemon thread, starting again at
 * the first line after the last. The file is read again at every interval, so editing it moves
 * the device; while it holds no position the provider is TEMPORARILY_UNAVAILABLE. Without the
 * property, or when the file holds no position, getInstance throws LocationException, as the real
 * API does when no provider is in service.
 */
public class LocationProvider {

    public static final int AVAILABLE = 1;

    public static final int TEMPORARILY_UNAVAILABLE = 2;

    /** Interval in seconds for -1, the provider's default interval. */
    private static final int DEFAULT_INTERVAL = 5;

    private final String fileName;

    private volatile int state = AVAILABLE;

    /** Index of the line whose position is delivered next. */
    private int nextLine = 0;

    /** The thread feeding the current listener; null when none is registered. */
    private volatile Thread worker = null;

    private LocationProvider(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns a provider fed from the file named by "location.file". The criteria are not
     * checked: the file-fed provider is the only one the device has.
     */
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        String name = System.getProperty("location.file");
        if (name == null) {
            throw new LocationException("No location provider");
        }
        LocationProvider provider = new LocationProvider(name);
        if (provider.readPositions().size() == 0) {
            throw new LocationException("No position in " + name);
        }
        return provider;
    }

    public int getState() {
        return state;
    }

    /**
     * Registers the listener, replacing any earlier one; null stops the updates. An interval of
     * -1 selects the default interval, 0 asks for state changes only. Timeout and maximum age do
     * not apply to positions read from a file.
     */
    public void setLocationListener(final LocationListener listener, final int interval, int timeout, int maxAge) {
        Thread old = worker;
        worker = null;
        if (old != null) {
            old.interrupt();
        }
        if (listener != null) {
            Thread feeder = new Thread() {
                public void run() {
                    feed(this, listener, interval == -1 ? DEFAULT_INTERVAL : interval);
                }
            };
            feeder.setDaemon(true);
            worker = feeder;
            feeder.start();
        }
    }

    /**
     * Reads the file and hands the listener one position per interval, and every state change,
     * until another listener replaces this thread's one.
     */
    private void feed(Thread self, LocationListener listener, int seconds) {
        while (worker == self) {
            Vector positions = readPositions();
            int newState = (positions.size() > 0) ? AVAILABLE : TEMPORARILY_UNAVAILABLE;
            if (newState != state) {
                state = newState;
                listener.providerStateChanged(this, newState);
            }
            if (seconds > 0 && positions.size() > 0) {
                if (nextLine >= positions.size()) {
                    nextLine = 0;
                }
                QualifiedCoordinates position = (QualifiedCoordinates) positions.elementAt(nextLine++);
                listener.locationUpdated(this, new Location(position, System.currentTimeMillis()));
            }
            try {
                Thread.sleep(1000L * (seconds > 0 ? seconds : DEFAULT_INTERVAL));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Returns the positions of the file's lines; lines that are not two or three numbers are
     * skipped, and a file that cannot be read gives none.
     */
    private Vector readPositions() {
        Vector positions = new Vector();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(fileName));
            String line;
            while ((line = in.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 2 || parts.length > 3) {
                    continue;
                }
                try {
                    double latitude = Double.parseDouble(parts[0]);
                    double longitude = Double.parseDouble(parts[1]);
                    float altitude = (parts.length == 3) ? Float.parseFloat(parts[2]) : Float.NaN;
                    positions.addElement(new QualifiedCoordinates(latitude, longitude, altitude));
                } catch (NumberFormatException e) {
                }
            }
        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return positions;
    }
}
