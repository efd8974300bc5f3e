/*
 * Starts a JDK HttpServer on a free loopback port and makes it the phone's HTTP proxy. It records
 * each request as method and URI, headers and body in the static requests vector. It answers by
 * path: old.aspx redirects to profile.aspx, secret.aspx gets 401, getpositionbycell.aspx gets a
 * position reply, and everything else gets HTML plus session headers. Each test clears the vector,
 * calls ConnectionManager.connect and reads requests by index right after the call, so a call
 * whose last argument is false must have reached the server by then. The one call with true waits
 * on its listener. All tests share one server, one MIDlet and one known bug, "x y".
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Requests of the started MIDlet's ConnectionManager, answered by a small server that the phone
 * reaches as its HTTP proxy: method, headers, URL expansion, bodies, and what the listener gets.
 */
@RunWith(MeRunner.class)
public class HttpRequestTest {

    /** Each request seen by the server: "METHOD URI", the headers, then the body. */
    static final Vector requests = new Vector();

    @BeforeClass
    public static void startServerAndMidlet() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back from getAddress for
        // the proxy property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = ex.getRequestBody();
                // The body is read byte by byte until end of stream and decoded as ISO-8859-1, so
                // each byte becomes one char and multipart bodies compare exactly.
                for (int b; (b = in.read()) >= 0;) body.write(b);
                requests.addElement(new Object[] {ex.getRequestMethod() + " " + ex.getRequestURI(), ex.getRequestHeaders(), body.toString("ISO-8859-1")});
                String path = ex.getRequestURI().getPath();
                String reply = "<p>done</p>";
                // A 302 with no body (length -1) whose Location is profile.aspx; the listener then
                // reports the profile.aspx URL, not old.aspx.
                if (path.endsWith("/old.aspx")) {
                    ex.getResponseHeaders().add("Location", "http://mobile.example/mobile/profile.aspx");
                    ex.sendResponseHeaders(302, -1);
                    ex.close();
                    return;
                } else if (path.endsWith("/secret.aspx")) {
                    // A 401 with no body; the listener receives it as an UnauthorizedException
                    // through onError.
                    ex.sendResponseHeaders(401, -1);
                    ex.close();
                    return;
                } else if (path.endsWith("/getpositionbycell.aspx")) {
                    // A lat of 45.5 in this reply is what {position.lat} later expands to.
                    reply = "<r status=\"OK\"><pos lat=\"45.5\" lon=\"9.25\" alt=\"120\"/></r>";
                }
                ex.getResponseHeaders().add("Content-Type", "text/html");
                // Each 200 reply sets these session headers, and the next request must send them
                // back as Mmid and Cookie.
                ex.getResponseHeaders().add("Set-mmid", "S-1");
                ex.getResponseHeaders().add("Set-Cookie", "c=1; path=/");
                byte[] bytes = reply.getBytes("UTF-8");
                // The exact length lets the client read the body to its end.
                ex.sendResponseHeaders(200, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // Started after the proxy properties are set, so its connections go to the recording
        // server.
        MeTestSupport.startMidlet("com.velsator.mobile.mymovies.VelsaTorMIDlet");
        ((com.velsator.mobile.config.VelsaTorPreferences) AppContext.getPreferencesStore().getPreferences()).addKnownBug("x y");
    }

    /** Records what a DataListener is handed. */
    static final class Recorder implements DataListener {
        /**
         * Callbacks in arrival order, e.g. "stream 200 <url>;complete;".
         */
        final StringBuffer events = new StringBuffer();
        String body;
        Hashtable headers;

        /**
         * Synchronized along with the other callbacks, so events and the fields change under the
         * lock that the waiting test holds.
         */
        public synchronized void onStreamReceived(String url, InputStream in, int code, Hashtable headers) throws IOException {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // The stream is read to its end inside the callback, before onResponseComplete
            // follows.
            for (int b; (b = in.read()) >= 0;) data.write(b);
            body = data.toString("UTF-8");
            this.headers = headers;
            events.append("stream ").append(code).append(' ').append(url).append(';');
        }

        /**
         * notifyAll here and in onResponseComplete wakes a test waiting on this recorder.
         */
        public synchronized void onError(String url, Throwable t) {
            events.append("error ").append(t.getClass().getName()).append(';');
            notifyAll();
        }

        public synchronized void onResponseComplete(String url) {
            events.append("complete;");
            notifyAll();
        }
    }

    static Object[] request(int i) {
        return (Object[]) requests.elementAt(i);
    }

    static String header(int i, String name) {
        return ((com.sun.net.httpserver.Headers) request(i)[1]).getFirst(name);
    }

    @Test
    public void getsWithExpandedUrlAndSessionHeadersFollowingRedirects() throws Exception {
        requests.removeAllElements();
        Hashtable props = new Hashtable();
        props.put("http://method", "POST");
        props.put("http://postdata", "cellid=11&mcc=222&mnc=1&lac=5");
        // LocationProvider2 is the listener, so the reply sets the position and the session that
        // the next request reuses. This body is sent exactly as given, with nothing appended.
        ConnectionManager.getInstance().connect("http://mobile.cellposition.example/mobile/getpositionbycell.aspx", props, null, LocationProvider2.getInstance(), false);
        assertEquals("cellid=11&mcc=222&mnc=1&lac=5", request(0)[2]);

        requests.removeAllElements();
        props = new Hashtable();
        props.put(ConnectionManager.refererKey, "http://mobile.example/mobile/groups.aspx?sid=41");
        Recorder listener = new Recorder();
        // {preferences} becomes preference fields, including bugs=%40x+y%40 for the known bug.
        // {position.lat} becomes lat=45.5 from the earlier reply. {position.none} expands to
        // nothing, so the URI ends in "&lat=45.5&".
        ConnectionManager.getInstance().connect("http://mobile.example/mobile/old.aspx?{preferences}&{position.lat}&{position.none}", props, null, listener, false);

        String uri = (String) request(0)[0];
        assertTrue(uri, uri.startsWith("GET http://mobile.example/mobile/old.aspx?"));
        assertTrue(uri, uri.indexOf("bugs=%40x+y%40") > 0 && uri.indexOf("localmaps=0") > 0);
        assertTrue(uri, uri.endsWith("&lat=45.5&"));
        assertTrue(header(0, "User-Agent").startsWith("examplewl/j2meclient/"));
        assertEquals("en", header(0, "Accept-Language"));
        assertEquals("http://mobile.example/mobile/groups.aspx?sid=41", header(0, "Referer"));
        // the session of the position reply
        assertEquals("S-1", header(0, "Mmid"));
        assertEquals("c=1; path=/", header(0, "Cookie"));
        // The redirect is followed inside the same call, so there is one stream event, for
        // profile.aspx.
        assertEquals("stream 200 http://mobile.example/mobile/profile.aspx;complete;", listener.events.toString());
        assertEquals("<p>done</p>", listener.body);
        // The headers table also carries the content type under "content.type" and the raw reply
        // bytes under "content".
        assertEquals("text/html", listener.headers.get("content.type"));
        assertEquals("<p>done</p>", new String((byte[]) listener.headers.get("content"), "UTF-8"));
    }

    @Test
    public void postsFormAndMultipartBodies() throws Exception {
        requests.removeAllElements();
        Hashtable props = new Hashtable();
        // A postdata entry turns the request into a POST: spaces become "+", the empty ac= stays,
        // and preference fields are added after a further "&".
        props.put("http://postdata", "msg=ciao a tutti&to=U1&ac=");
        Recorder listener = new Recorder();
        ConnectionManager.getInstance().connect("http://mobile.example/mobile/processmsg.aspx", props, null, listener, false);
        assertEquals("POST http://mobile.example/mobile/processmsg.aspx", request(0)[0]);
        assertEquals("application/x-www-form-urlencoded", header(0, "Content-Type"));
        String body = (String) request(0)[2];
        assertTrue(body, body.startsWith("msg=ciao+a+tutti&to=U1&ac=&") && body.indexOf("bugs=%40x+y%40") > 0);

        props = new Hashtable();
        props.put("http://postdata", "title=Film 1");
        Hashtable files = new Hashtable();
        // The hashtable key "clip" does not name the part; getLabel gives the part name "upload"
        // and getFileName gives the filename.
        files.put("clip", new RemoteResource() {
            public byte[] getData() { return new byte[] {'J', 'P', 'G'}; }
            public String getContentType() { return "image/jpeg"; }
            public String getLabel() { return "upload"; }
            public String getFileName() { return "clip.jpg"; }
        });
        props.put("http://postfiledata", files);
        ConnectionManager.getInstance().connect("http://mobile.example/mobile/upload.aspx", props, null, listener, false);
        assertEquals("POST http://mobile.example/mobile/upload.aspx", request(1)[0]);
        assertEquals("multipart/form-data; boundary=AaB03x", header(1, "Content-Type"));
        // The boundary is fixed. A form value is URL-encoded even inside a multipart part, so
        // "Film 1" is sent as "Film+1".
        assertEquals("--AaB03x\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nFilm+1\r\n--AaB03x"
                + "\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"clip.jpg\"\r\nContent-Type: image/jpeg\r\n"
                + "Content-Transfer-Encoding: binary\r\n\r\nJPG\r\n--AaB03x--\r\n", request(1)[2]);

        StringBuffer longUrl = new StringBuffer("http://mobile.example/mobile/search.aspx?q=");
        while (longUrl.length() <= 240) longUrl.append('a');
        ConnectionManager.getInstance().connect(longUrl.toString(), null, null, listener, false);
        assertEquals("POST http://mobile.example/mobile/search.aspx", request(2)[0]);
        assertTrue(((String) request(2)[2]).startsWith("q=aaa"));

        // a login's values as typed, with '&' and '=' in them
        props = new Hashtable();
        props.put("http://postdata", "un=tom&jerry&pw=a=b&ac=AC-1");
        ConnectionManager.getInstance().connect("http://mobile.example/mobile/login.aspx", props, null, listener, false);
        // For the login page the typed values keep their '&' and '=', which are encoded as %26 and
        // %3D instead of splitting the fields.
        assertEquals("un=tom%26jerry&pw=a%3Db&ac=AC-1", request(3)[2]);
    }

    @Test
    public void unauthorizedReachesTheListenerAsError() throws Exception {
        Recorder listener = new Recorder();
        // The lock is taken before connect, so the notifyAll from the callback cannot happen
        // before wait starts; the wait gives up after 10 s.
        synchronized (listener) {
            ConnectionManager.getInstance().connect("http://mobile.example/mobile/secret.aspx", null, null, listener, true);
            listener.wait(10000);
        }
        // A 401 yields only the error event: no stream and no complete.
        assertEquals("error unnamed.UnauthorizedException;", listener.events.toString());
    }
}
