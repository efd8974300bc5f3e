package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.StreamConnection;

public final class StreamFetcher
extends ListenerHolder {
    private String url = null;

    /**
     * The properties table is not kept.
     */
    public StreamFetcher(String url, Hashtable properties) {
        this.url = url;
    }

    public final void execute() {
        StreamConnection connection = null;
        InputStream stream = null;
        try {
            if (this.handler != null) {
                connection = (StreamConnection)this.handler.openConnection(this.url);
            }
            if (connection == null) {
                // No connection and no resource URL: returns without any listener callback, not
                // even onResponseComplete.
                if (this.url == null || !this.url.startsWith("resource://")) {
                    return;
                }
                connection = new ResourceConnection(this.url);
            }
            // The listener must read the stream inside onStreamReceived, because the finally block
            // closes it right after.
            stream = connection.openInputStream();
            if (this.listener != null) {
                this.listener.onStreamReceived(this.url, stream, 0, null);
            }
        }
        catch (ConnectionNotFoundException e) {
            if (this.listener != null) {
                this.listener.onError(this.url, new Exception(LocalizedStrings.getString(55)));
            }
        }
        catch (Exception e) {
            if (this.listener != null) {
                this.listener.onError(this.url, e);
            }
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (Exception exception) {}
            try {
                // onResponseComplete fires only when a connection was opened and closed without
                // throwing, and it fires after an error too.
                if (connection != null) {
                    connection.close();
                    if (this.listener != null) {
                        this.listener.onResponseComplete(this.url);
                    }
                }
            }
            catch (Exception exception) {}
        }
    }
}
