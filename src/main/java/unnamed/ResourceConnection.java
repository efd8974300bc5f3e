/*
 * Opens bundled application resources read-only as a StreamConnection. The input stream comes from
 * the class path, both output methods throw IOException, and close does nothing, so the caller
 * closes each stream it opens.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.StreamConnection;

/**
 * Read-only connection to a resource of the application: "resource://name" reads "/name" from the
 * class path.
 */
public final class ResourceConnection implements StreamConnection {

    private final String url;

    public ResourceConnection(String url) {
        this.url = url;
    }

    public InputStream openInputStream() throws IOException {
        String name = url.startsWith("resource://") ? url.substring("resource://".length()) : url;
        InputStream in = getClass().getResourceAsStream("/" + name);
        // A missing resource surfaces as ConnectionNotFoundException, an IOException, rather than
        // as a null stream.
        if (in == null) {
            throw new ConnectionNotFoundException(url);
        }
        return in;
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public OutputStream openOutputStream() throws IOException {
        throw new IOException("read-only: " + url);
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        throw new IOException("read-only: " + url);
    }

    public void close() {
    }
}
