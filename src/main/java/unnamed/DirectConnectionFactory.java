package unnamed;

import java.io.IOException;

import javax.microedition.io.StreamConnection;

/**
 * Link handler for http and https: returns an unopened HttpConnectionImpl, which follows
 * redirects.
 */
public final class DirectConnectionFactory extends SchemeConnectionFactory {

    public DirectConnectionFactory(String scheme) {
        super(scheme);
    }

    public StreamConnection openConnection(String url) throws IOException {
        return new HttpConnectionImpl(url, null);
    }
}
