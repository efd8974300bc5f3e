/*
 * Stand-in for the movie portal and shop servers that the phone client talks to (the hosts
 * mobile.example, mobile.portal.example, mobile.app.example, mobile.service.example,
 * mobile.cellposition.example, mobile.provider.example and shop.example), which cannot be had.
 * It is reached as the emulator JVM's HTTP and HTTPS proxy (http.proxyHost/http.proxyPort and
 * https.proxyHost/https.proxyPort = 127.0.0.1:<port>): plain HTTP arrives as absolute-URI
 * requests; HTTPS arrives as CONNECT host:443, which is answered 200 and then served inside a
 * server-side TLS socket made from the PKCS12 keystore named by -Dportal.keystore /
 * -Dportal.storepass (run.sh makes it). Every URL is answered by its path, whatever the host; the
 * work itself (accounts, sessions, tokens, pages, shop) is done by Portal from PortalData.
 * One request a connection: every reply says "Connection: close".
 *
 * Start: java -cp target/classes -Dportal.keystore=K -Dportal.storepass=P -Dsms.outbox=DIR
 *        [-Dportal.state=FILE] portal.PortalServer PORT
 * In a test: PortalServer s = PortalServer.start(0, keystore, storepass, outboxDir);
 *            ... s.getPort() ... s.stop();
 */
package portal;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class PortalServer {

    private final ServerSocket server;
    private final Portal portal;
    private final SSLSocketFactory tls;

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        Thread.currentThread().join();
    }

    /** Starts on port (0: a free one) with the keystore and outbox of the system properties. */
    public static PortalServer start(int port) throws IOException {
        String outbox = System.getProperty("sms.outbox", System.getProperty("user.home") + "/sms/outbox");
        return start(port, System.getProperty("portal.keystore"), System.getProperty("portal.storepass"),
                new File(outbox));
    }

    /**
     * Starts the server in this JVM on 127.0.0.1:port (0: a free port; see getPort()). Without a
     * keystore HTTPS tunnels are refused (502). Stop it with stop().
     */
    public static PortalServer start(int port, String keystore, String storepass, File smsOutbox)
            throws IOException {
        PortalServer s = new PortalServer(port, keystore == null ? null : tls(keystore, storepass),
                new Portal(smsOutbox));
        log("portal stand-in on 127.0.0.1:" + s.getPort() + ", https " + (keystore != null ? "from "
                + keystore : "off") + ", sms outbox " + smsOutbox.getAbsolutePath());
        return s;
    }

    private PortalServer(int port, SSLSocketFactory tls, Portal portal) throws IOException {
        this.tls = tls;
        this.portal = portal;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread acceptor = new Thread("portal-accept") {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        Thread t = new Thread("portal-conn") {
                            public void run() {
                                serve(s);
                            }
                        };
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public Portal getPortal() {
        return portal;
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    private static SSLSocketFactory tls(String keystore, String storepass) throws IOException {
        char[] pass = storepass == null ? new char[0] : storepass.toCharArray();
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(keystore);
            try {
                ks.load(in, pass);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx.getSocketFactory();
        } catch (Exception e) {
            throw new IOException("cannot use keystore " + keystore + ": " + e, e);
        }
    }

    /** One request; a CONNECT first opens the TLS tunnel the request then comes through. */
    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(60000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            Map<String, String> headers = new HashMap<String, String>();
            String[] line = readHead(in, headers);
            String scheme = "http";
            String tunnelHost = null;
            if ("CONNECT".equals(line[0])) {
                if (tls == null) {
                    write(out, Portal.Reply.text(502, "no TLS here (start with -Dportal.keystore)"));
                    return;
                }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.createSocket(socket, null, true);
                ssl.setUseClientMode(false);
                in = ssl.getInputStream();
                out = ssl.getOutputStream();
                scheme = "https";
                tunnelHost = line[1];
                headers.clear();
                line = readHead(in, headers);
            }
            String cl = headers.get("content-length");
            byte[] body = new byte[cl == null ? 0 : Integer.parseInt(cl.trim())];
            new DataInputStream(in).readFully(body);

            // "http://host:80/path?q" from a proxy request, or "/path?q" with the Host header
            String uri = line[1];
            String host = headers.containsKey("host") ? headers.get("host") : tunnelHost;
            int s = uri.indexOf("://");
            if (s > 0) {
                int p = uri.indexOf('/', s + 3);
                host = uri.substring(s + 3, p < 0 ? uri.length() : p);
                uri = p < 0 ? "/" : uri.substring(p);
            }
            host = host.replaceFirst(":.*", "").toLowerCase(Locale.ROOT);
            int q = uri.indexOf('?');
            Portal.Request req = new Portal.Request(line[0], scheme, host, q < 0 ? uri : uri.substring(0, q),
                    q < 0 ? null : uri.substring(q + 1), headers, body);
            Portal.Reply reply;
            try {
                reply = portal.handle(req);
            } catch (Exception e) {
                e.printStackTrace();
                reply = Portal.Reply.text(500, "portal stand-in failed: " + e);
            }
            // logged before it is sent, so a request is in the log once its reply can be seen
            log(line[0] + " " + req.url() + " " + String.valueOf(req.params).replaceAll("pw=[^,}]*", "pw=***")
                    + " -> " + reply.status + " " + reply.type
                    + (reply.headers.containsKey("Set-mmid") ? " +session" : "")
                    + (reply.who != null ? " [" + reply.who + "]" : ""));
            write(out, reply);
        } catch (Exception e) {
            log("connection ended: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    /** The request line split at spaces; the headers go into the map with lower-case names. */
    private static String[] readHead(InputStream in, Map<String, String> headers) throws IOException {
        String[] line = readLine(in).split(" ");
        for (String h = readLine(in); h.length() > 0; h = readLine(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
        }
        return line;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed in the request head");
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static void write(OutputStream out, Portal.Reply r) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(r.status).append(r.status == 200 ? " OK" : " Status").append("\r\n");
        sb.append("Content-Type: ").append(r.type).append("\r\n");
        sb.append("Content-Length: ").append(r.body.length).append("\r\n");
        sb.append("Connection: close\r\n");
        for (Map.Entry<String, String> e : r.headers.entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        out.write(sb.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(r.body);
        out.flush();
    }

    static void log(String line) {
        System.out.println("[portal " + new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(new Date()) + "] " + line);
    }
}
