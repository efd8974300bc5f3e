package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * An HttpConnection that follows redirects. Method, request properties and the body written to
 * openOutputStream are kept until the request is sent, which happens at the first call that needs
 * the response. A 301, 302, 303 or 307 answer with a Location is then followed, at most five
 * times, sending the same method, properties and body again (a 303 continues as a GET without
 * body), so getURL() gives the final URL. Every call is answered by the platform's connection to
 * the current URL.
 */
public final class HttpConnectionImpl implements HttpConnection {

    private static final int MAX_REDIRECTS = 5;

    /** The current URL: the given one, then the target of each redirect followed. */
    private String url;

    private final Hashtable requestProperties;

    private String method = GET;

    /** The request body written by the caller; null when none was opened. */
    private ByteArrayOutputStream body = null;

    /** The platform's connection to the current URL, opened on first use. */
    private HttpConnection connection = null;

    private boolean sent = false;

    /**
     * @param url the URL to request
     * @param requestProperties initial request properties, or null
     */
    public HttpConnectionImpl(String url, Hashtable requestProperties) {
        this.url = url;
        this.requestProperties = (requestProperties != null) ? requestProperties : new Hashtable();
    }

    private HttpConnection connection() throws IOException {
        if (connection == null) {
            connection = (HttpConnection) Connector.open(url);
        }
        return connection;
    }

    /**
     * Sends the request, following redirects, and returns the connection holding the response.
     */
    private HttpConnection send() throws IOException {
        if (sent) {
            return connection;
        }
        for (int redirects = 0;; redirects++) {
            HttpConnection c = connection();
            c.setRequestMethod(method);
            for (Enumeration e = requestProperties.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                c.setRequestProperty(key, (String) requestProperties.get(key));
            }
            if (body != null && POST.equals(method)) {
                OutputStream out = c.openOutputStream();
                out.write(body.toByteArray());
                out.close();
            }
            int code = c.getResponseCode();
            String location = c.getHeaderField("Location");
            if (redirects >= MAX_REDIRECTS || location == null
                    || (code != HTTP_MOVED_PERM && code != HTTP_MOVED_TEMP && code != HTTP_SEE_OTHER && code != HTTP_TEMP_REDIRECT)) {
                sent = true;
                return c;
            }
            url = new java.net.URL(new java.net.URL(url), location).toString();
            if (code == HTTP_SEE_OTHER) {
                method = GET;
                body = null;
            }
            connection = null;
            c.close();
        }
    }

    public String getURL() {
        return url;
    }

    public String getProtocol() {
        try {
            return connection().getProtocol();
        } catch (IOException e) {
            return null;
        }
    }

    public String getHost() {
        try {
            return connection().getHost();
        } catch (IOException e) {
            return null;
        }
    }

    public String getFile() {
        try {
            return connection().getFile();
        } catch (IOException e) {
            return null;
        }
    }

    public String getRef() {
        try {
            return connection().getRef();
        } catch (IOException e) {
            return null;
        }
    }

    public String getQuery() {
        try {
            return connection().getQuery();
        } catch (IOException e) {
            return null;
        }
    }

    public int getPort() {
        try {
            return connection().getPort();
        } catch (IOException e) {
            return -1;
        }
    }

    public String getRequestMethod() {
        return method;
    }

    public void setRequestMethod(String method) throws IOException {
        if (sent) {
            throw new IOException("already connected");
        }
        this.method = method;
    }

    public String getRequestProperty(String key) {
        return (String) requestProperties.get(key);
    }

    public void setRequestProperty(String key, String value) throws IOException {
        if (sent) {
            throw new IOException("already connected");
        }
        if (value == null) {
            requestProperties.remove(key);
        } else {
            requestProperties.put(key, value);
        }
    }

    public int getResponseCode() throws IOException {
        return send().getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        return send().getResponseMessage();
    }

    public long getExpiration() throws IOException {
        return send().getExpiration();
    }

    public long getDate() throws IOException {
        return send().getDate();
    }

    public long getLastModified() throws IOException {
        return send().getLastModified();
    }

    public String getHeaderField(String name) throws IOException {
        return send().getHeaderField(name);
    }

    public int getHeaderFieldInt(String name, int def) throws IOException {
        return send().getHeaderFieldInt(name, def);
    }

    public long getHeaderFieldDate(String name, long def) throws IOException {
        return send().getHeaderFieldDate(name, def);
    }

    public String getHeaderField(int n) throws IOException {
        return send().getHeaderField(n);
    }

    public String getHeaderFieldKey(int n) throws IOException {
        return send().getHeaderFieldKey(n);
    }

    public String getType() {
        try {
            return send().getType();
        } catch (IOException e) {
            return null;
        }
    }

    public String getEncoding() {
        try {
            return send().getEncoding();
        } catch (IOException e) {
            return null;
        }
    }

    public long getLength() {
        try {
            return send().getLength();
        } catch (IOException e) {
            return -1;
        }
    }

    public InputStream openInputStream() throws IOException {
        return send().openInputStream();
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    /**
     * The body is buffered and sent with the request, and again to each redirect target.
     */
    public OutputStream openOutputStream() throws IOException {
        if (sent) {
            throw new IOException("already connected");
        }
        if (body == null) {
            body = new ByteArrayOutputStream();
        }
        return body;
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    public void close() throws IOException {
        if (connection != null) {
            connection.close();
        }
    }
}
