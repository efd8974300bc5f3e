/*
 * Connection factory for the external scheme that hands the rest of the URL to the MIDlet's
 * platformRequest instead of opening a stream.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.StreamConnection;
import javax.microedition.midlet.MIDlet;

public final class PlatformConnector extends SchemeConnectionFactory {
    private MIDlet midlet;

    public PlatformConnector(MIDlet midlet) {
        this("external", midlet);
    }

    private PlatformConnector(String scheme, MIDlet midlet) {
        super(scheme);
        this.midlet = midlet;
    }

    public StreamConnection openConnection(String url) throws ConnectionNotFoundException {
        // Skips the scheme and the one separator character after it, e.g. external:abc gives abc;
        // the returned connection is always null.
        midlet.platformRequest(url.substring(this.scheme.length() + 1));
        return null;
    }
}
