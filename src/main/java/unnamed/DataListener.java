package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Receives the outcome of a request run by ConnectionManager: the response body, an error, or the
 * end of a successful request.
 */
public interface DataListener {

    /**
     * The response body. headers holds content.type, content.encoding, content.length (Long) and,
     * for text, content (byte[]); it is null for non-HTTP fetches. The stream is closed after the
     * call.
     */
    void onStreamReceived(String url, InputStream in, int responseCode, Hashtable headers) throws IOException;

    /**
     * The request failed; a 401 arrives as UnauthorizedException.
     */
    void onError(String url, Throwable t);

    /**
     * Called after a successful request only.
     */
    void onResponseComplete(String url);
}
