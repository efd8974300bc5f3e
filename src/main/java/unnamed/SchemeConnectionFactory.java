package unnamed;

import java.io.IOException;

import javax.microedition.io.StreamConnection;

/**
 * Link handler for one URL scheme, registered with the browser: it opens (or acts on) the URLs
 * whose text before ':' equals its scheme.
 */
public abstract class SchemeConnectionFactory {

    /**
     * The scheme handled, without the ':'.
     */
    protected final String scheme;

    protected SchemeConnectionFactory(String scheme) {
        this.scheme = scheme;
    }

    /**
     * Opens the URL, or acts on it and returns null when it gives no stream.
     */
    public abstract StreamConnection openConnection(String url) throws IOException;
}
