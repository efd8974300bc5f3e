/*
 * Stand-in for the movie portal and shop servers that the phone client talks to (the hosts
 * mobile.example, mobile.portal.example, mobile.app.example, mobile.service.example,
 * mobile.cellposition.example, mobile.provider.example and shop.example), which cannot be had.
 * It is reached as the emulator JVM's HTTP and HTTPS proxy (http.proxyHost/http.proxyPort and
 * https.proxyHost/https.proxyPort = 127.0.0.1:<port>): plain HTTP arrives as absolute-URI
 * requests; HTTPS arrives as CONNECT host:443, which is answered 200 and then served inside a
 * server-side TLS socket made from the keystore named by -Dportal.keystore / -Dportal.storepass
 * (see /work/tools/portal-cert.sh). Every URL is answered by its path, whatever the host; the
 * work itself (accounts, sessions, tokens, pages, shop) is done by Portal from PortalData.
 *
 * Start: java -cp target/classes -Dportal.keystore=K -Dportal.storepass=P -Dsms.outbox=DIR
 *        portal.PortalServer PORT
 * In a test: PortalServer s = PortalServer.start(0, keystore, storepass, outboxDir);
 *            ... s.getPort() ... s.stop();
 */
package portal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class PortalServer {

    /** An idle keep-alive connection is closed after this long. */
    private static final int IDLE_MS = 60000;

    private final ServerSocket server;
    private final Portal portal;
    private final SSLSocketFactory tls;
    private final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<Socket>());
    private final Thread acceptor;
    private volatile boolean running = true;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        final PortalServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                s.stop();
            }
        });
        s.acceptor.join();
    }

    /** Starts on port (0: a free one) with the keystore and outbox of the system properties. */
    public static PortalServer start(int port) throws IOException {
        String outbox = System.getProperty("sms.outbox",
                System.getProperty("user.home") + File.separator + "sms" + File.separator + "outbox");
        return start(port, System.getProperty("portal.keystore"), System.getProperty("portal.storepass"),
                new File(outbox));
    }

    /**
     * Starts the server in this JVM on 127.0.0.1:port (0: a free port; see getPort()). Without a
     * keystore HTTPS tunnels are refused (502). Stop it with stop().
     */
    public static PortalServer start(int port, String keystore, String storepass, File smsOutbox)
            throws IOException {
        smsOutbox.mkdirs();
        PortalServer s = new PortalServer(port, tls(keystore, storepass), new Portal(smsOutbox));
        log("portal stand-in on 127.0.0.1:" + s.getPort() + ", https "
                + (s.tls != null ? "from " + keystore : "off (no portal.keystore)") + ", sms outbox "
                + smsOutbox.getAbsolutePath());
        return s;
    }

    private PortalServer(int port, SSLSocketFactory tls, Portal portal) throws IOException {
        this.tls = tls;
        this.portal = portal;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        acceptor = new Thread("portal-accept") {
            public void run() {
                accept();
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

    /** Closes the listening socket and every open connection, and waits for the acceptor. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        try {
            server.close();
        } catch (IOException e) {
            // closing anyway
        }
        List<Socket> open;
        synchronized (sockets) {
            open = new ArrayList<Socket>(sockets);
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
        try {
            acceptor.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        log("portal stand-in stopped");
    }

    private static SSLSocketFactory tls(String keystore, String storepass) throws IOException {
        if (keystore == null || keystore.length() == 0) {
            return null;
        }
        char[] pass = storepass == null ? new char[0] : storepass.toCharArray();
        try {
            KeyStore ks = KeyStore.getInstance(keystore.endsWith(".jks") ? "JKS" : "PKCS12");
            FileInputStream in = new FileInputStream(keystore);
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
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot use keystore " + keystore + ": " + e, e);
        }
    }

    private void accept() {
        while (running) {
            final Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                if (running) {
                    log("accept failed: " + e);
                }
                break;
            }
            Thread t = new Thread("portal-conn") {
                public void run() {
                    serve(s);
                }
            };
            t.setDaemon(true);
            t.start();
        }
    }

    // ---- one connection --------------------------------------------------------------------------

    /** The request line and headers. */
    private static final class Head {
        String method, uri, version;
        final Map<String, String> headers = new LinkedHashMap<String, String>();
    }

    private void serve(Socket socket) {
        sockets.add(socket);
        Socket current = socket;
        try {
            socket.setSoTimeout(IDLE_MS);
            socket.setTcpNoDelay(true);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            String scheme = "http";
            String tunnelHost = null;
            while (running) {
                Head h = readHead(in);
                if (h == null) {
                    break;
                }
                if ("CONNECT".equalsIgnoreCase(h.method)) {
                    String host = h.uri.indexOf(':') >= 0 ? h.uri.substring(0, h.uri.indexOf(':')) : h.uri;
                    if (tls == null || tunnelHost != null) {
                        write(out, Portal.Reply.text(502, "no TLS here (start with -Dportal.keystore)"), false, false);
                        log("CONNECT " + h.uri + " -> 502 (no keystore)");
                        break;
                    }
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    log("CONNECT " + h.uri + " -> 200 (TLS inside)");
                    byte[] early = new byte[in.available()];
                    int n = 0;
                    while (n < early.length) {
                        n += in.read(early, n, early.length - n);
                    }
                    SSLSocket ssl = (SSLSocket) tls.createSocket(socket, new ByteArrayInputStream(early), true);
                    ssl.setUseClientMode(false);
                    sockets.add(ssl);
                    current = ssl;
                    in = new BufferedInputStream(ssl.getInputStream());
                    out = new BufferedOutputStream(ssl.getOutputStream());
                    scheme = "https";
                    tunnelHost = host;
                    continue;
                }
                if ("100-continue".equalsIgnoreCase(h.headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                byte[] body = readBody(in, h);
                boolean keepAlive = keepAlive(h);
                Portal.Request req = request(h, body, scheme, tunnelHost);
                Portal.Reply reply;
                if (req == null) {
                    reply = Portal.Reply.text(400, "bad request line: " + h.method + " " + h.uri);
                    keepAlive = false;
                } else {
                    try {
                        reply = portal.handle(req);
                    } catch (Exception e) {
                        e.printStackTrace();
                        reply = Portal.Reply.text(500, "portal stand-in failed: " + e);
                    }
                }
                write(out, reply, keepAlive, "HEAD".equalsIgnoreCase(h.method));
                log(h.method + " " + (req != null ? req.url() : h.uri) + summary(req) + " -> " + reply.status
                        + " " + reply.type.split(";")[0] + " " + reply.body.length + "B"
                        + (reply.headers.containsKey("Set-mmid") ? " +session" : "")
                        + (reply.who != null ? " [" + reply.who + "]" : ""));
                if (!keepAlive) {
                    break;
                }
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (SocketException e) {
            // closed, reset or stopped
        } catch (java.net.SocketTimeoutException e) {
            // idle keep-alive connection
        } catch (IOException e) {
            if (running) {
                log("connection ended: " + e);
            }
        } finally {
            try {
                current.close();
            } catch (IOException e) {
                // closing anyway
            }
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
            sockets.remove(current);
            sockets.remove(socket);
        }
    }

    /** Null at the end of the stream before a request starts. */
    private static Head readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        while (true) {
            int c = in.read();
            if (c < 0) {
                if (buf.size() == 0) {
                    return null;
                }
                throw new EOFException("connection closed inside a request head");
            }
            if (buf.size() == 0 && (c == '\r' || c == '\n')) {
                continue; // stray line ends between requests
            }
            buf.write(c);
            if (c == '\n' && endsWithBlankLine(buf.toByteArray())) {
                break;
            }
            if (buf.size() > 65536) {
                throw new IOException("request head too long");
            }
        }
        String[] lines = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1).split("\r?\n");
        Head h = new Head();
        String[] first = lines[0].trim().split(" +");
        h.method = first[0];
        h.uri = first.length > 1 ? first[1] : "/";
        h.version = first.length > 2 ? first[2] : "HTTP/1.0";
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                h.headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT),
                        lines[i].substring(colon + 1).trim());
            }
        }
        return h;
    }

    private static boolean endsWithBlankLine(byte[] b) {
        int n = b.length;
        return (n >= 2 && b[n - 2] == '\n') || (n >= 4 && b[n - 4] == '\r' && b[n - 3] == '\n' && b[n - 2] == '\r');
    }

    private static byte[] readBody(InputStream in, Head h) throws IOException {
        String te = h.headers.get("transfer-encoding");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
            while (true) {
                String line = readLine(in);
                int semi = line.indexOf(';');
                int size = Integer.parseInt((semi >= 0 ? line.substring(0, semi) : line).trim(), 16);
                if (size == 0) {
                    while (readLine(in).length() > 0) {
                        // trailers
                    }
                    break;
                }
                copy(in, body, size);
                readLine(in);
            }
        } else if (multipartEnd(h) != null) {
            // a multipart body is read up to its closing delimiter: the client's Content-Length
            // may say "0"
            byte[] end = multipartEnd(h);
            byte[] buf = new byte[8192];
            int n = 0;
            while (!endsWith(buf, n, end)) {
                int c = in.read();
                if (c < 0) {
                    throw new EOFException("multipart body without its closing delimiter");
                }
                if (n == buf.length) {
                    buf = Arrays.copyOf(buf, n * 2);
                }
                buf[n++] = (byte) c;
            }
            body.write(buf, 0, n);
        } else {
            String cl = h.headers.get("content-length");
            if (cl != null) {
                copy(in, body, Integer.parseInt(cl.trim()));
            }
        }
        return body.toByteArray();
    }

    /** "--boundary--\r\n" for a multipart/form-data request, else null. */
    private static byte[] multipartEnd(Head h) {
        String type = h.headers.get("content-type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0 || !type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return null;
        }
        String boundary = type.substring(b + 9).trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        return ("--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    private static boolean endsWith(byte[] buf, int n, byte[] end) {
        if (n < end.length) {
            return false;
        }
        for (int i = 0; i < end.length; i++) {
            if (buf[n - end.length + i] != end[i]) {
                return false;
            }
        }
        return true;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                throw new EOFException();
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private static void copy(InputStream in, OutputStream out, int n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, Math.min(buf.length, n));
            if (r < 0) {
                throw new EOFException("body shorter than announced");
            }
            out.write(buf, 0, r);
            n -= r;
        }
    }

    private static boolean keepAlive(Head h) {
        String c = h.headers.get("connection");
        if (c == null) {
            c = h.headers.get("proxy-connection");
        }
        if (c != null && c.toLowerCase(Locale.ROOT).contains("close")) {
            return false;
        }
        return h.version.endsWith("1.1") || (c != null && c.toLowerCase(Locale.ROOT).contains("keep-alive"));
    }

    /** Absolute URI (proxy request) or a path with the Host header (inside a tunnel). */
    private static Portal.Request request(Head h, byte[] body, String scheme, String tunnelHost) {
        String uri = h.uri;
        String host = h.headers.get("host");
        if (host == null) {
            host = tunnelHost;
        }
        int schemeEnd = uri.indexOf("://");
        if (schemeEnd > 0 && !uri.startsWith("/")) {
            if ("http".equals(scheme)) {
                scheme = uri.substring(0, schemeEnd).toLowerCase(Locale.ROOT);
            }
            int pathStart = uri.indexOf('/', schemeEnd + 3);
            host = pathStart < 0 ? uri.substring(schemeEnd + 3) : uri.substring(schemeEnd + 3, pathStart);
            uri = pathStart < 0 ? "/" : uri.substring(pathStart);
        }
        if (!uri.startsWith("/") || host == null) {
            return null;
        }
        int at = host.lastIndexOf('@');
        if (at >= 0) {
            host = host.substring(at + 1);
        }
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        int hash = uri.indexOf('#');
        if (hash >= 0) {
            uri = uri.substring(0, hash);
        }
        int q = uri.indexOf('?');
        String path = q < 0 ? uri : uri.substring(0, q);
        String query = q < 0 ? null : uri.substring(q + 1);
        return new Portal.Request(h.method.toUpperCase(Locale.ROOT), scheme, host.toLowerCase(Locale.ROOT),
                path, query, h.headers, body);
    }

    private static void write(OutputStream out, Portal.Reply r, boolean keepAlive, boolean head)
            throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(r.status).append(' ').append(reason(r.status)).append("\r\n");
        sb.append("Content-Type: ").append(r.type).append("\r\n");
        sb.append("Content-Length: ").append(r.body.length).append("\r\n");
        sb.append("Cache-Control: no-cache\r\n");
        sb.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n");
        for (Map.Entry<String, String> e : r.headers.entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        sb.append("\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!head) {
            out.write(r.body);
        }
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            case 500: return "Internal Server Error";
            case 502: return "Bad Gateway";
            default: return "Status";
        }
    }

    /** " {un=demo pw=*** ac=}": the parameters for the log, passwords hidden. */
    private static String summary(Portal.Request r) {
        if (r == null || r.params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" {");
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (sb.length() > 2) {
                sb.append(' ');
            }
            String v = e.getKey().equals("pw") ? "***" : e.getValue();
            if (v.length() > 40) {
                v = v.substring(0, 40) + "...";
            }
            sb.append(e.getKey()).append('=').append(v);
        }
        for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
            sb.append(' ').append(e.getKey()).append("=<").append(e.getValue().length).append(" bytes>");
        }
        return sb.append('}').toString();
    }

    static void log(String line) {
        String time = new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(new Date());
        System.out.println("[portal " + time + "] " + line);
    }
}
