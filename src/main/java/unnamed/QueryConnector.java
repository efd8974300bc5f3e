/*
 * Turns a URL into media playback: the part before '?' names the resource, and the query pairs
 * become player parameters.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.StreamConnection;

/**
 * Connector that fetches the base URL with its query string parsed into
 * parameters.
 */
public final class QueryConnector extends SchemeConnectionFactory {

    public QueryConnector(String scheme) {
        super(scheme);
    }

    /**
     * Only pairs that split into exactly a name and a value are kept, and a URL without '?' passes
     * null parameters. Example: "clip?vol=5&loop" gives {vol=5}. The player is started and null is
     * always returned.
     */
    public final StreamConnection openConnection(final String url) throws IOException {
        final String[] parts = DisplayHelper.split(url, '?');
        Hashtable params = null;

        if (parts.length > 1) {
            params = new Hashtable();
            String[] pairs = DisplayHelper.split(parts[1], '&');
            for (int i = 0; i < pairs.length; i++) {
                String[] pair;
                if ((pair = DisplayHelper.split(pairs[i], '=')) != null && pair.length == 2) {
                    params.put(pair[0], pair[1]);
                }
            }
        }
        MediaHandler handler = AppContext.getMediaRegistry().createPlayer(parts[0], parts[0], params);
        handler.play();
        return null;
    }

}
