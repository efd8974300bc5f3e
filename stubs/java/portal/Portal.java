/*
 * Part of the stand-in for the movie portal and shop servers (see PortalServer): the portal's
 * own work. It checks credentials against its accounts, issues sessions (Set-mmid) and
 * activation tokens, reads the phone's SMS from the outbox, answers positions, addresses and the
 * people near a position, runs the shop's transactions, stores the files sent through its upload
 * page, and builds the XHTML pages from PortalData. Every request is routed by its file name (the
 * last path segment without ";..."), whatever the host name. The accounts made on the registration
 * page and the tokens bound to accounts are kept in the file -Dportal.state (when given), which
 * the next start reads; sessions, purchases and positions live in memory.
 * To add a page: write a method that returns a Reply and register it in the constructor.
 */
package portal;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import portal.Markup.Page;
import portal.Markup.Xml;
import portal.PortalData.Account;
import portal.PortalData.Cell;
import portal.PortalData.Group;
import portal.PortalData.Movie;
import portal.PortalData.Place;
import portal.PortalData.Product;

public final class Portal {

    /** Sessions end after this much time without a request. */
    static final long SESSION_IDLE_MS = 2L * 60 * 60 * 1000;
    /** Activation tokens are good for this long. */
    static final long TOKEN_TTL_MS = 30L * 60 * 1000;
    /** A position within this distance of a known place gets that place's address. */
    static final double PLACE_KM = 5.0;
    /**
     * The people and profile pages at the addresses the client adds its position and its
     * preferences to (the keys VelsaTorMIDlet registers), whatever host the linking page is on.
     */
    static final String PEOPLE_URL = "http://mobile.example/mobile/profiles.aspx";
    static final String PROFILE_URL = "http://mobile.example/mobile/profile.aspx";

    // ---- request and reply ---------------------------------------------------------------------

    /** One HTTP request as the server read it. */
    public static final class Request {
        public final String method, scheme, host, path, query;
        final Map<String, String> headers;
        final byte[] body;
        /** Query and form parameters (URL-decoded), body after query. */
        final Map<String, String> params = new LinkedHashMap<String, String>();
        /** Files of a multipart body: field name to bytes. */
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

        Request(String method, String scheme, String host, String path, String query,
                Map<String, String> headers, byte[] body) {
            this.method = method;
            this.scheme = scheme;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            parsePairs(query);
            String type = header("content-type");
            if (body.length > 0) {
                if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                    parseMultipart(type);
                } else {
                    parsePairs(new String(body, StandardCharsets.UTF_8));
                }
            }
        }

        String header(String lowerCaseName) {
            return headers.get(lowerCaseName);
        }

        String param(String name) {
            return params.get(name);
        }

        /** The last path segment without its ";..." part, lower case: "groups.aspx". */
        String file() {
            String p = path;
            int semi = p.indexOf(';');
            if (semi >= 0) {
                p = p.substring(0, semi);
            }
            return p.substring(p.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        }

        /** A ";name=value" path parameter (help.aspx;referer=URL): the rest of the path. */
        String matrix(String name) {
            int i = path.indexOf(";" + name + "=");
            if (i < 0) {
                return null;
            }
            String v = path.substring(i + name.length() + 2);
            return query != null ? v + "?" + query : v;
        }

        String url() {
            return scheme + "://" + host + path + (query != null ? "?" + query : "");
        }

        /** "http://host/mobile/": links of a page stay on the host and scheme it was asked on. */
        String base() {
            return scheme + "://" + host + "/mobile/";
        }

        private void parsePairs(String s) {
            if (s == null || s.length() == 0) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.length() == 0) {
                    continue;
                }
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(k), decode(v));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (IllegalArgumentException e) {
                return s;
            } catch (UnsupportedEncodingException e) {
                return s;
            }
        }

        /** Text fields go into params, files into files. */
        private void parseMultipart(String type) {
            int b = type.indexOf("boundary=");
            if (b < 0) {
                return;
            }
            String boundary = type.substring(b + 9).trim();
            if (boundary.startsWith("\"")) {
                boundary = boundary.substring(1, boundary.length() - 1);
            }
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                byte[] crlf2 = {'\r', '\n', '\r', '\n'};
                int headEnd = indexOf(body, crlf2, start);
                if (headEnd > 0 && headEnd < next) {
                    String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                    int dataStart = headEnd + 4;
                    int dataEnd = next;
                    if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
                        dataEnd -= 2;
                    }
                    String name = attr(head, "name");
                    String filename = attr(head, "filename");
                    if (name != null) {
                        ByteArrayOutputStream data = new ByteArrayOutputStream();
                        data.write(body, dataStart, dataEnd - dataStart);
                        if (filename != null) {
                            files.put(name, data.toByteArray());
                            params.put(name + ".filename", filename);
                        } else {
                            // the client URL-encodes the values of its multipart fields too
                            params.put(name, decode(new String(data.toByteArray(), StandardCharsets.UTF_8)));
                        }
                    }
                }
                pos = next;
            }
        }

        private static String attr(String head, String name) {
            int i = head.indexOf("; " + name + "=\"");
            if (i < 0) {
                return null;
            }
            int s = i + name.length() + 4;
            int e = head.indexOf('"', s);
            return e < 0 ? null : head.substring(s, e);
        }

        private static int indexOf(byte[] data, byte[] pat, int from) {
            outer:
            for (int i = from; i <= data.length - pat.length; i++) {
                for (int j = 0; j < pat.length; j++) {
                    if (data[i + j] != pat[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /** One reply: status, content type, body and extra headers. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        /** The account name for the log line. */
        public String who;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply xml(Xml x) {
            return new Reply(200, "text/xml; charset=utf-8", x.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply page(Page p) {
            return new Reply(200, "text/html; charset=utf-8", p.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String s) {
            return new Reply(status, "text/plain; charset=utf-8", (s + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A request handler; session says whether it needs a valid Mmid header (else 401). */
    abstract static class Route {
        final boolean session;

        Route(boolean session) {
            this.session = session;
        }

        abstract Reply serve(Request r, Session s) throws IOException;
    }

    // ---- state -----------------------------------------------------------------------------------

    static final class Session {
        final String id;
        final Account account;
        long lastSeen = System.currentTimeMillis();

        Session(String id, Account account) {
            this.id = id;
            this.account = account;
        }
    }

    static final class Token {
        final String value;
        final long issued = System.currentTimeMillis();
        /** Set once the SMS has arrived from a known phone or the registration page ran. */
        Account account;
        /** The phone the SMS came from, once it has arrived. */
        String sender;
        boolean smsSeen;

        Token(String value) {
            this.value = value;
        }
    }

    static final class Transaction {
        final String id;
        final Product product;
        final Account account;
        boolean processed;

        Transaction(String id, Product product, Account account) {
            this.id = id;
            this.product = product;
            this.account = account;
        }
    }

    final PortalData data = new PortalData();
    /** The folder the SMS device stand-in sends into: the portal's SMS gateway. */
    private final File outbox;
    /** Where the upload page stores files: -Dportal.uploads, else target/uploads. */
    private final File uploads = new File(System.getProperty("portal.uploads", "target/uploads"));
    /** The file that keeps accounts and tokens over a restart: -Dportal.state, else none. */
    private final String state = System.getProperty("portal.state");
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, Token> tokens = new HashMap<String, Token>();
    private final Map<String, Transaction> transactions = new HashMap<String, Transaction>();
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    private int transactionCount;

    public Portal(File smsOutbox) throws IOException {
        this.outbox = smsOutbox;
        load();

        // service calls: XML replies
        routes.put("activate.aspx", new Route(false) {
            Reply serve(Request r, Session s) {
                return activate(r);
            }
        });
        routes.put("login.aspx", new Route(false) {
            Reply serve(Request r, Session s) {
                return login(r);
            }
        });
        routes.put("gettoken.aspx", new Route(false) {
            Reply serve(Request r, Session s) {
                return getToken(r);
            }
        });
        routes.put("getcredentials.aspx", new Route(false) {
            Reply serve(Request r, Session s) {
                return getCredentials(r);
            }
        });
        routes.put("keepalive.aspx", new Route(true) {
            Reply serve(Request r, Session s) {
                return keepAlive(r, s);
            }
        });
        routes.put("getpositionbycell.aspx", new Route(false) {
            Reply serve(Request r, Session s) {
                return positionByCell(r);
            }
        });
        routes.put("gettransid.aspx", new Route(true) {
            Reply serve(Request r, Session s) {
                return getTransId(r, s);
            }
        });
        // no session needed: the transaction id names the buyer, so stored ones replay
        routes.put("processpurchase.aspx", new Route(false) {
            Reply serve(Request r, Session s) {
                return processPurchase(r);
            }
        });

        // pages: XHTML
        routes.put("groups.aspx", new Route(true) {
            Reply serve(Request r, Session s) {
                return groupsPage(r, s);
            }
        });
        routes.put("search.aspx", new Route(true) {
            Reply serve(Request r, Session s) {
                return searchPage(r, s);
            }
        });
        routes.put("profile.aspx", new Route(true) {
            Reply serve(Request r, Session s) {
                return profilePage(r, s);
            }
        });
        routes.put("profiles.aspx", new Route(true) {
            Reply serve(Request r, Session s) {
                return profilesPage(r, s);
            }
        });
        routes.put("visibility.aspx", new Route(true) {
            Reply serve(Request r, Session s) {
                return visibilityPage(r, s);
            }
        });
        routes.put("registration.aspx", new Route(false) {
            Reply serve(Request r, Session s) {
                return registrationPage(r);
            }
        });
        routes.put("help.aspx", new Route(false) {
            Reply serve(Request r, Session s) {
                return helpPage(r);
            }
        });
        routes.put("showcontent.aspx", new Route(false) {
            Reply serve(Request r, Session s) {
                return contentPage(r);
            }
        });
        routes.put("upload.aspx", new Route(true) {
            Reply serve(Request r, Session s) throws IOException {
                return uploadPage(r, s);
            }
        });
    }

    /** Answers one request. Images are public; other routes by file name. */
    public synchronized Reply handle(Request r) throws IOException {
        Session s = session(r.header("mmid"));
        Reply reply;
        if (r.path.startsWith("/mobile/images/") || r.path.startsWith("/mobile/media/")) {
            reply = image(r);
        } else {
            Route route = routes.get(r.file());
            if (route == null) {
                reply = Reply.text(404, "no such page: " + r.path);
            } else if (route.session && s == null) {
                reply = Reply.text(401, "sign in first");
            } else {
                reply = route.serve(r, s);
            }
        }
        if (reply.who == null && s != null) {
            reply.who = s.account.un;
        }
        return reply;
    }

    // ---- sessions, tokens ----------------------------------------------------------------------

    private Session session(String id) {
        long now = System.currentTimeMillis();
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext();) {
            if (now - it.next().lastSeen > SESSION_IDLE_MS) {
                it.remove();
            }
        }
        Session s = id == null ? null : sessions.get(id.trim());
        if (s != null) {
            s.lastSeen = now;
        }
        return s;
    }

    private String newSession(Account a, Reply reply) {
        String id = randomHex(16);
        sessions.put(id, new Session(id, a));
        reply.headers.put("Set-mmid", id);
        reply.who = a.un;
        return id;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }

    private String newTokenValue() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    private Token token(String value) {
        if (value == null) {
            return null;
        }
        Token t = tokens.get(value.trim().toUpperCase(Locale.ROOT));
        if (t != null && System.currentTimeMillis() - t.issued > TOKEN_TTL_MS && t.account == null) {
            tokens.remove(t.value);
            return null;
        }
        return t;
    }

    /**
     * Looks in the outbox (a file a message: "To: N", "From: N"... lines, a blank line, the text)
     * for "CODE tk TOKEN" sent to the portal's number. A known phone activates its account; an
     * unknown phone, or a text without a sender, gets the registration page (NR).
     */
    private void checkSms(Token t) {
        File[] files = outbox.listFiles();
        for (int i = 0; files != null && i < files.length && !t.smsSeen; i++) {
            String[] sms;
            try {
                sms = new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8).split("\n\n", 2);
            } catch (IOException e) {
                continue;
            }
            if (sms.length == 2 && ("\n" + sms[0] + "\n").contains("\nTo: " + PortalData.SMS_NUMBER + "\n")
                    && sms[1].trim().equalsIgnoreCase(PortalData.SMS_CODE + " tk " + t.value)) {
                t.smsSeen = true;
                Matcher from = Pattern.compile("From: (\\S+)").matcher(sms[0]);
                t.sender = from.find() ? from.group(1) : null;
                Account a = data.accountByPhone(t.sender);
                if (a != null) {
                    bind(t, a);
                }
            }
        }
    }

    private void bind(Token t, Account a) {
        t.account = a;
        a.tokens.add(t.value);
        keep("token", t.value, a.un);
    }

    /**
     * Reads the state file, tab-separated lines in the order they were kept: "account" un pw uid
     * ac phone (an account made on the registration page), "token" TOKEN un (bound to the account).
     */
    private void load() throws IOException {
        if (state == null || !new File(state).isFile()) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(state), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (f[0].equals("account")) {
                data.accounts.add(new Account(f[1], f[2], f[3], f[4], f[5].length() > 0 ? f[5] : null, 0));
            } else if (f[0].equals("token")) {
                data.accountByName(f[2]).tokens.add(f[1]);
            }
        }
    }

    /** Appends a line of these fields to the state file (without -Dportal.state, nothing). */
    private void keep(String... fields) {
        if (state == null) {
            return;
        }
        try {
            Files.write(Paths.get(state), (String.join("\t", fields) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            PortalServer.log("cannot keep " + fields[0] + " in " + state + ": " + e);
        }
    }

    // ---- service calls -------------------------------------------------------------------------

    /** un, pw, ac=: the account's uid and account id, and a session. */
    Reply activate(Request r) {
        Account a = data.accountByName(nz(r.param("un")));
        if (a == null || !a.pw.equals(r.param("pw"))) {
            return Reply.xml(new Xml("FAILED").msg("Unknown user name or wrong password."));
        }
        Reply reply = Reply.xml(new Xml("OK").el("uid", a.uid).el("ac", a.ac));
        newSession(a, reply);
        return reply;
    }

    /** un, pw, ac: OK with uid and visibility and a session; WRONGPW; WRONGAC. */
    Reply login(Request r) {
        Account a = data.accountByName(nz(r.param("un")));
        if (a == null || !a.pw.equals(r.param("pw"))) {
            return Reply.xml(new Xml("WRONGPW").msg("Unknown user name or wrong password."));
        }
        String ac = nz(r.param("ac")).trim();
        if (!ac.equalsIgnoreCase(a.ac) && !a.tokens.contains(ac.toUpperCase(Locale.ROOT))) {
            return Reply.xml(new Xml("WRONGAC").msg("This phone is not activated for " + a.un + "."));
        }
        Xml x = new Xml("OK").el("uid", a.uid).empty("vis", "status", String.valueOf(a.vis));
        if (a.lastPos != null) {
            x.empty("lpos", "lat", num(a.lastPos[0]), "lon", num(a.lastPos[1]), "alt", num(a.lastPos[2]));
        }
        Reply reply = Reply.xml(x);
        newSession(a, reply);
        return reply;
    }

    /** appstore=..: a new token, the number to text and the code to start the text with. */
    Reply getToken(Request r) {
        Token t = new Token(newTokenValue());
        tokens.put(t.value, t);
        return Reply.xml(new Xml("OK").el("tk", t.value).el("smspn", PortalData.SMS_NUMBER)
                .el("smscode", PortalData.SMS_CODE));
    }

    /** tk: NR until the SMS has come from a known phone, then the account's credentials. */
    Reply getCredentials(Request r) {
        Token t = token(r.param("tk"));
        if (t == null) {
            return Reply.xml(new Xml("ERR").msg("Unknown or expired activation token."));
        }
        checkSms(t);
        if (t.account == null) {
            return Reply.xml(new Xml("NR"));
        }
        Account a = t.account;
        Reply reply = Reply.xml(new Xml("OK").el("un", a.un).el("pw", a.pw).el("uid", a.uid));
        reply.who = a.un;
        return reply;
    }

    /** lat, lon, alt, ts, vipos (all optional): the address of the position. */
    Reply keepAlive(Request r, Session s) {
        Account a = s.account;
        String lat = r.param("lat"), lon = r.param("lon");
        if (lat == null || lon == null || lat.length() == 0 || lon.length() == 0) {
            return Reply.xml(new Xml("OK"));
        }
        double la, lo, al;
        try {
            la = Double.parseDouble(lat);
            lo = Double.parseDouble(lon);
            al = r.param("alt") == null || r.param("alt").length() == 0 ? 0 : Double.parseDouble(r.param("alt"));
        } catch (NumberFormatException e) {
            return Reply.xml(new Xml("ERR").msg("Bad position."));
        }
        a.lastPos = new double[] {la, lo, al};
        Place p = data.nearestPlace(la, lo, PLACE_KM);
        a.lastAddress = p != null ? p.address
                : String.format(Locale.ROOT, "%.4f %s, %.4f %s", Math.abs(la), la >= 0 ? "N" : "S",
                        Math.abs(lo), lo >= 0 ? "E" : "W");
        return Reply.xml(new Xml("OK").el("address", a.lastAddress));
    }

    /** cellid, mcc, mnc, lac: the cell's position, or OFF (unknown cell, or off in the data). */
    Reply positionByCell(Request r) {
        Cell c = data.cell(nz(r.param("cellid")), nz(r.param("mcc")), nz(r.param("mnc")), r.param("lac"));
        if (c == null || !c.on) {
            return Reply.xml(new Xml("OFF"));
        }
        return Reply.xml(new Xml("OK").empty("pos", "lat", num(c.lat), "lon", num(c.lon), "alt", num(c.alt)));
    }

    /** sid: a transaction id and the product data. */
    Reply getTransId(Request r, Session s) {
        Product p = data.product(nz(r.param("sid")));
        if (p == null) {
            return Reply.xml(new Xml("ERR").msg("No such product."));
        }
        if (s.account.purchased.contains(p.sid)) {
            return Reply.xml(new Xml("OWNED").msg("You already own " + p.movie.title + "."));
        }
        transactionCount++;
        String id = "T" + (System.currentTimeMillis() / 1000) + "-" + transactionCount;
        transactions.put(id, new Transaction(id, p, s.account));
        String prod = "sid=" + p.sid + ";sc=" + p.sc + ";price=" + p.price + ";currency=" + p.currency
                + ";name=" + p.movie.title;
        return Reply.xml(new Xml("OK").el("id", id).el("proddata", prod)
                .msg(p.movie.title + ": " + p.price + " " + p.currency));
    }

    /** sid, sc, transid: records the purchase. The reply carries no id element. */
    Reply processPurchase(Request r) {
        Transaction t = transactions.get(nz(r.param("transid")));
        if (t == null) {
            return Reply.xml(new Xml("ERR").msg("Unknown transaction."));
        }
        if (!t.product.sid.equals(r.param("sid")) || !t.product.sc.equals(r.param("sc"))) {
            return Reply.xml(new Xml("ERR").msg("The transaction is for another product."));
        }
        t.processed = true;
        t.account.purchased.add(t.product.sid);
        Reply reply = Reply.xml(new Xml("OK").msg("Thank you: " + t.product.movie.title + " is yours."));
        reply.who = t.account.un;
        return reply;
    }

    // ---- pages ---------------------------------------------------------------------------------

    /** The home page (sid=41), a group (gid), a movie (mid, or the sid of its product). */
    Reply groupsPage(Request r, Session s) {
        String gid = r.param("gid"), mid = r.param("mid"), sid = r.param("sid");
        if (mid != null) {
            Movie m = data.movie(mid);
            return m != null ? moviePage(r, s, m) : homePage(r, s, "No such movie.");
        }
        if (gid != null) {
            Group g = data.group(gid);
            return g != null ? groupPage(r, s, g) : homePage(r, s, "No such group.");
        }
        if (sid != null && !PortalData.HOME_SID.equals(sid) && data.product(sid) != null) {
            return moviePage(r, s, data.product(sid).movie);
        }
        return homePage(r, s, null);
    }

    private static String groupsUrl(Request r) {
        return r.base() + "groups.aspx?sid=" + PortalData.HOME_SID;
    }

    Reply homePage(Request r, Session s, String alert) {
        Page p = new Page("Movie groups");
        p.meta("startkeepalive", "10000");
        p.ticker("Hello " + s.account.un + ": " + data.movies.size() + " movies in "
                + data.groups.size() + " groups");
        p.heading("Movie groups");
        for (Group g : data.groups) {
            p.link(groupsUrl(r) + "&gid=" + g.id, g.name + " (" + data.moviesOf(g).size() + ")");
        }
        p.link(r.base() + "search.aspx", "Search movies");
        p.link(PROFILE_URL, "My profile");
        p.link(r.base() + "visibility.aspx?history=0", "Visibility: " + visibilityName(s.account.vis));
        p.link("display://sms", "Send an SMS");
        p.link(r.base() + "upload.aspx", data.upload.title);
        p.link(PEOPLE_URL, "People near you");
        p.meta("displayvis", "1");
        p.meta("startkeepalive", "1000");
        if (alert != null) {
            p.alert(alert);
        }
        p.command("profile", PROFILE_URL, "Profile", "settings@170");
        return Reply.page(p);
    }

    Reply groupPage(Request r, Session s, Group g) {
        Page p = new Page(g.name);
        p.meta("cache", "true");
        p.heading(g.name);
        for (Movie m : data.moviesOf(g)) {
            p.link(movieUrl(r, m), m.title + " (" + m.year + ")");
        }
        p.form(r.base() + "search.aspx", "get");
        p.hidden("gid", g.id);
        p.input("text", "q", "Search in " + g.name, "");
        p.submit("Search");
        p.endForm();
        p.link(groupsUrl(r), "All groups");
        p.command("groups", groupsUrl(r), "Groups", "@5");
        return Reply.page(p);
    }

    Reply moviePage(Request r, Session s, Movie m) {
        Group g = data.group(m.gid);
        Page p = new Page(m.title);
        p.meta("cache", "true");
        p.heading(m.title);
        p.imageLink(r.base() + "images/poster/" + m.id + ".png", "_picviewer", r.base() + "images/cover/" + m.id + ".png", m.title);
        p.image(r.base() + "images/anim/" + m.id + ".gif");
        p.text(m.year + ", " + g.name);
        p.link("#", m.description, "_alert", "Synopsis");
        p.link(r.base() + "media/" + m.id + ".wav", "Listen to the theme", "_audplayer", null);
        p.link(r.base() + "media/" + m.id + ".3gp", "Watch the trailer", "_vidplayer", null);
        p.actionSheet("Share", new String[][] {
            {"tel:" + PortalData.SMS_NUMBER, null, "Call the box office"},
            {"sms:" + PortalData.SMS_NUMBER, null, "Recommend by SMS"},
            {"external:" + r.base() + "showcontent.aspx?cid=1", null, "Open in the web browser"},
            {r.base() + "media/" + m.id + ".wav", "_audplayer", "Listen to the theme"},
            {groupsUrl(r) + "&gid=" + g.id, null, "More " + g.name}});
        Product prod = m.product;
        if (prod == null) {
            p.text("Free to watch.");
        } else if (s.account.purchased.contains(prod.sid)) {
            p.text("You own this movie.");
        } else {
            p.link("display://payment?sid=" + prod.sid + "&sc=" + prod.sc + "&sn=" + m.title,
                    "Buy for " + prod.price + " " + prod.currency);
        }
        p.link(groupsUrl(r) + "&gid=" + g.id, "Back to " + g.name);
        p.command("groups", groupsUrl(r), "Groups", "@5");
        return Reply.page(p);
    }

    /**
     * A movie's page: one on sale is a page of the shop's catalog, by its product's sid (the
     * client drops that page from its cache after a purchase); a free one, by its id.
     */
    private static String movieUrl(Request r, Movie m) {
        return m.product != null ? "http://shop.example/mobile/groups.aspx?sid=" + m.product.sid
                : groupsUrl(r) + "&mid=" + m.id;
    }

    static String visibilityName(int vis) {
        switch (vis) {
            case 0: return "hidden";
            case 1: return "exact position";
            default: return "city";
        }
    }

    /** vis (0 hidden, 1 exact, 2 city): saves it; without vis, the form. */
    Reply visibilityPage(Request r, Session s) {
        Account a = s.account;
        String vis = r.param("vis");
        Page p = new Page("Visibility");
        if (vis != null) {
            int v;
            try {
                v = Integer.parseInt(vis.trim());
            } catch (NumberFormatException e) {
                v = -1;
            }
            if (v >= 0 && v <= 2) {
                a.vis = v;
                p.meta("vis", String.valueOf(v));
                p.meta(v > 0 ? "startkeepalive" : "stopkeepalive", "10000");
                p.meta("clearhistorycache", "1");
                p.meta("goback", "1");
                p.heading("Visibility");
                p.text("Others now see you: " + visibilityName(v) + ".");
                p.link(groupsUrl(r), "Continue");
                return Reply.page(p);
            }
            p.alert("Choose one of the visibility options.");
        }
        p.heading("Visibility");
        p.text("Who can see where you are? Now: " + visibilityName(a.vis) + ".");
        p.form(r.base() + "visibility.aspx?history=0", "post");
        for (int v = 0; v <= 2; v++) {
            p.radio("vis", String.valueOf(v), visibilityName(v), v == a.vis);
        }
        p.submit("Save");
        p.endForm();
        p.link(groupsUrl(r), "Continue without changes");
        return Reply.page(p);
    }

    /**
     * lat, lon, dis (search distance), usemile (1: miles): the visible members last seen within
     * that distance, each with a map: link that stores them as a landmark on the phone.
     */
    Reply profilesPage(Request r, Session s) {
        Page p = new Page("People near you");
        p.heading("People near you");
        double la, lo, dis;
        try {
            la = Double.parseDouble(nz(r.param("lat")));
            lo = Double.parseDouble(nz(r.param("lon")));
            dis = r.param("dis") == null ? 10 : Double.parseDouble(r.param("dis"));
        } catch (NumberFormatException e) {
            p.text("Your position is not known yet.");
            return Reply.page(p);
        }
        boolean miles = "1".equals(r.param("usemile"));
        double km = miles ? dis * 1.609344 : dis;
        p.text(String.format(Locale.ROOT, "Within %s %s of %.4f, %.4f:", r.param("dis") == null ? "10"
                : r.param("dis"), miles ? "miles" : "km", la, lo));
        int n = 0;
        for (Account a : data.accounts) {
            if (a == s.account || a.vis == 0 || a.lastPos == null
                    || PortalData.distanceKm(la, lo, a.lastPos[0], a.lastPos[1]) > km) {
                continue;
            }
            Place place = data.nearestPlace(a.lastPos[0], a.lastPos[1], PLACE_KM);
            String where = place != null ? place.address : "";
            p.link("map:?label=" + a.un + "&lat=" + num(a.lastPos[0]) + "&lon=" + num(a.lastPos[1])
                    + (place != null ? "&city=" + where.substring(where.lastIndexOf(", ") + 2)
                    + "&address=" + where.substring(0, where.lastIndexOf(", ")) : ""),
                    a.un + (place != null ? ", near " + where : ""));
            n++;
        }
        if (n == 0) {
            p.text("Nobody.");
        }
        return Reply.page(p);
    }

    /**
     * tk: the form to create an account for the phone that sent the token (or its credentials
     * when the token is already bound); tk, un, pw (POST): creates the account.
     */
    Reply registrationPage(Request r) {
        Token t = token(r.param("tk"));
        Page p = new Page("Registration");
        p.meta("historycache", "false");
        if (t == null) {
            p.heading("Registration");
            p.text("This activation link is unknown or has expired. Start the activation again.");
            p.link(r.base() + "help.aspx", "Help");
            return Reply.page(p);
        }
        checkSms(t);
        if (t.account != null) {
            return registered(r, p, t.account, "This phone is activated for " + t.account.un + ".");
        }
        String un = r.param("un"), pw = r.param("pw");
        if (un != null || pw != null) {
            String error = checkNewAccount(nz(un).trim(), nz(pw));
            if (error == null) {
                Account a = new Account(un.trim(), pw, nextId("U", 1000), nextId("AC-", 5000),
                        t.sender, 0);
                data.accounts.add(a);
                keep("account", a.un, a.pw, a.uid, a.ac, nz(a.phone));
                bind(t, a);
                return registered(r, p, a, "Welcome, " + a.un + ". This phone is now activated.");
            }
            p.alert(error);
        }
        p.heading("Registration");
        p.text(t.sender != null ? "Choose a user name and a password for the phone " + t.sender + "."
                : "Choose a user name and a password.");
        p.form(r.base() + "registration.aspx?history=0", "post");
        p.hidden("tk", t.value);
        p.input("text", "un", "User name", nz(un));
        p.input("password", "pw", "Password", "");
        p.submit("Register");
        p.endForm();
        p.link(r.base() + "showcontent.aspx?cid=2&history=0", "Why register");
        return Reply.page(p);
    }

    private Reply registered(Request r, Page p, Account a, String text) {
        p.heading("Registration");
        p.text(text);
        p.credentials(a.uid, a.ac, a.un, a.pw);
        p.link(groupsUrl(r), "Movie groups");
        Reply reply = Reply.page(p);
        newSession(a, reply);
        return reply;
    }

    private String checkNewAccount(String un, String pw) {
        if (!un.matches("[A-Za-z0-9._-]{3,20}")) {
            return "The user name needs 3 to 20 letters, digits, dots, dashes or underscores.";
        }
        if (data.accountByName(un) != null) {
            return "The user name " + un + " is taken.";
        }
        if (pw.length() < 4 || pw.length() > 30 || !pw.matches("[^|=&\\s]+")) {
            return "The password needs 4 to 30 characters, without spaces, |, = or &.";
        }
        return null;
    }

    private String nextId(String prefix, int base) {
        return prefix + (base + data.accounts.size() + 1);
    }

    /** Help; a ";referer=URL" path parameter adds a link back there. */
    Reply helpPage(Request r) {
        Page p = new Page("Help");
        p.heading("Help");
        p.text("Activation: send the activation text, or enter the user name and password of your"
                + " account. The phone then signs in by itself.");
        p.text("Movies: open a group, then a movie, to read about it and to buy it.");
        p.text("Visibility: choose who can see where you are, from the groups page.");
        String referer = r.matrix("referer");
        if (referer != null && referer.startsWith("http")) {
            p.link(referer, "Back");
        }
        p.link(r.base() + "showcontent.aspx?cid=2&history=0", "Why register");
        return Reply.page(p);
    }

    /** The search form: words, a group (or all) and the button; the page answers a POST. */
    private void searchForm(Page p, Request r, String q, String gid) {
        String[][] groups = new String[data.groups.size() + 1][];
        groups[0] = new String[] {"", "All groups"};
        for (int i = 0; i < data.groups.size(); i++) {
            groups[i + 1] = new String[] {data.groups.get(i).id, data.groups.get(i).name};
        }
        p.form(r.base() + "search.aspx", "post");
        p.input("text", "q", "Title or words", q);
        p.select("gid", groups, gid);
        p.submit("Find");
        p.endForm();
    }

    /** q (words of the title or description), gid (a group, empty for all): the movies found. */
    Reply searchPage(Request r, Session s) {
        String q = nz(r.param("q")).trim(), gid = nz(r.param("gid"));
        Page p = new Page("Search");
        p.heading("Search");
        searchForm(p, r, q, gid);
        if (r.param("q") != null) {
            int found = 0;
            for (Movie m : data.movies) {
                String text = (m.title + " " + m.description).toLowerCase(Locale.ROOT);
                if ((gid.length() == 0 || gid.equals(m.gid)) && text.contains(q.toLowerCase(Locale.ROOT))) {
                    p.link(movieUrl(r, m), m.title + " (" + m.year + ")");
                    found++;
                }
            }
            p.text(found + (found == 1 ? " movie found." : " movies found."));
        }
        p.command("groups", groupsUrl(r), "Groups", "@5");
        return Reply.page(p);
    }

    /** The account's profile, with the preferences the phone sends to this page. */
    Reply profilePage(Request r, Session s) {
        Account a = s.account;
        Page p = new Page("Profile");
        p.heading("Profile of " + a.un);
        p.text("User id " + a.uid + ", visibility: " + visibilityName(a.vis) + ".");
        p.text(a.lastAddress != null ? "Last seen at " + a.lastAddress + "." : "No position known yet.");
        for (Movie m : data.movies) {
            if (m.product != null && a.purchased.contains(m.product.sid)) {
                p.link(movieUrl(r, m), "Owned: " + m.title);
            }
        }
        StringBuilder prefs = new StringBuilder();
        for (String k : new String[] {"localmaps", "userangeinmp", "displayrange", "bugs"}) {
            if (r.param(k) != null) {
                prefs.append(prefs.length() > 0 ? ", " : "Phone settings: ").append(k).append('=').append(r.param(k));
            }
        }
        if (prefs.length() > 0) {
            p.text(prefs.toString());
        }
        p.link("display://preferences", "Change the phone settings");
        p.link(PEOPLE_URL, "People near me");
        p.link("tel:" + PortalData.SMS_NUMBER, "Call us");
        p.link("sms:" + PortalData.SMS_NUMBER, "Text us");
        p.link("external:" + r.base() + "showcontent.aspx?cid=1", "About the portal on the web");
        p.command("groups", groupsUrl(r), "Groups", "@5");
        return Reply.page(p);
    }

    /** cid: a text page from the data. */
    Reply contentPage(Request r) {
        String[] c = data.contents.get(nz(r.param("cid")));
        if (c == null) {
            return Reply.text(404, "no such content");
        }
        Page p = new Page(c[0]);
        p.heading(c[0]);
        p.text(c[1]);
        return Reply.page(p);
    }

    /**
     * The upload form; a posted file (multipart, field upload.fileField) is stored as
     * uploads/ACCOUNT/NAME and answered with its name and size; a post without one gets the form.
     */
    Reply uploadPage(Request r, Session s) throws IOException {
        PortalData.UploadForm f = data.upload;
        Page p = new Page(f.title);
        p.meta("historycache", "false");
        File dir = new File(uploads, s.account.un);
        byte[] file = r.files.get(f.fileField);
        String name = new File(nz(r.param(f.fileField + ".filename")).replace('\\', '/')).getName();
        if (file != null && file.length <= f.maxBytes && name.length() > 0) {
            dir.mkdirs();
            Files.write(new File(dir, name).toPath(), file);
            p.heading(f.title);
            p.text("Received " + name + ": " + file.length + " bytes.");
            String caption = nz(r.param(f.textField)).trim();
            if (caption.length() > 0) {
                p.text(f.textTitle + ": " + caption);
            }
            p.link(r.base() + "upload.aspx", "Send another file");
            p.link(groupsUrl(r), "Movie groups");
            return Reply.page(p);
        }
        if (file != null) {
            p.alert(name + " is too large or unnamed: " + file.length + " bytes, at most " + f.maxBytes + ".");
        } else if ("POST".equals(r.method)) {
            p.alert("Choose a file first.");
        }
        p.heading(f.title);
        p.text(f.text);
        p.form(r.base() + "upload.aspx", "post");
        p.file(f.fileField, f.fileTitle, f.fileAlt, f.pickers);
        p.input("text", f.textField, f.textTitle, "");
        p.submit("Send");
        p.endForm();
        File[] sent = dir.listFiles();
        for (int i = 0; sent != null && i < sent.length; i++) {
            p.text("Sent: " + sent[i].getName() + " (" + sent[i].length() + " bytes)");
        }
        p.link(groupsUrl(r), "Movie groups");
        return Reply.page(p);
    }

    /**
     * /mobile/images/cover/ID.png: the movie's cover; images/poster/ID.png: the same, large;
     * images/anim/ID.gif: its badge; /mobile/media/ID.wav: its theme; media/ID.3gp: its trailer.
     */
    Reply image(Request r) throws IOException {
        String f = r.file();
        Movie m = f.indexOf('.') > 0 ? data.movie(f.substring(0, f.indexOf('.'))) : null;
        if (m != null && r.path.startsWith("/mobile/images/cover/") && f.endsWith(".png")) {
            return new Reply(200, "image/png", cover(m, 80, 110));
        }
        if (m != null && r.path.startsWith("/mobile/images/poster/") && f.endsWith(".png")) {
            return new Reply(200, "image/png", cover(m, 200, 275));
        }
        if (m != null && r.path.startsWith("/mobile/media/") && f.endsWith(".wav")) {
            return new Reply(200, "audio/x-wav", Media.wav(m));
        }
        if (m != null && r.path.startsWith("/mobile/media/") && f.endsWith(".3gp")) {
            return new Reply(200, "video/3gpp", Media.trailer(m));
        }
        if (m != null && r.path.startsWith("/mobile/images/anim/") && f.endsWith(".gif")) {
            return new Reply(200, "image/gif", Cover.gif(m, 24));
        }
        return Reply.text(404, "no such image");
    }

    /** A blank image of that size in the movie's colour. */
    private static byte[] cover(Movie m, int w, int h) throws IOException {
        BufferedImage cover = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[w * h];
        java.util.Arrays.fill(pixels, m.rgb);
        cover.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(cover, "png", png);
        return png.toByteArray();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String num(double d) {
        return String.valueOf(d);
    }
}
