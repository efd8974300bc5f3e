/*
 * Stand-in data for the movie portal and shop servers (see PortalServer): the accounts, movie
 * groups, movies, shop products, radio cells, known places and info pages that the stand-in
 * serves. Everything here is invented test data. Accounts created by the registration page and
 * the tokens bound to accounts are also kept in Portal's state file (-Dportal.state); the rest of
 * the state (sessions, purchases) lives in memory only.
 */
package portal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PortalData {

    /** The number the phone texts its activation token to, and the code that starts the text. */
    static final String SMS_NUMBER = "+15550100";
    static final String SMS_CODE = "FSPOT";

    /** The home page's service id (groups.aspx?sid=41). */
    static final String HOME_SID = "41";

    final List<Account> accounts = new ArrayList<Account>();
    final List<Group> groups = new ArrayList<Group>();
    final List<Movie> movies = new ArrayList<Movie>();
    final List<Product> products = new ArrayList<Product>();
    final List<Cell> cells = new ArrayList<Cell>();
    final List<Place> places = new ArrayList<Place>();
    final Map<String, String[]> contents = new LinkedHashMap<String, String[]>();
    /** The upload page's form (upload.aspx). */
    final UploadForm upload;

    PortalData() {
        //           user     password    uid      account   phone (SMS sender)  vis
        account("demo",  "demo123",  "U1001", "AC-5001", "+15550001", 0);
        account("anna",  "secret7",  "U1002", "AC-5002", "+15550002", 1);
        account("marco", "film2020", "U1003", "AC-5003", null,        0);
        // where anna and marco were last seen (their phones' keepalive)
        accountByName("anna").lastPos = new double[] {45.4703, 9.1955, 125.0};
        accountByName("marco").lastPos = new double[] {41.9010, 12.4950, 22.0};

        //     id  name
        group("1", "Drama");
        group("2", "Comedy");
        group("3", "Science fiction");
        group("4", "Documentary");

        //    id   group title                    year  cover rgb
        movie("1", "1", "The Quiet Harbour",       2009, 0x2F5D8A,
                "A retired lighthouse keeper takes in a runaway and learns to speak again.");
        movie("2", "1", "Letters to Vienna",       2014, 0x7A3B2E,
                "Two sisters rebuild their family's bakery from a box of old letters.");
        movie("3", "1", "Winter Orchard",          2011, 0x4E6B3A,
                "A farmer fights to save the orchard his grandfather planted.");
        movie("4", "2", "Parking Ticket Blues",    2016, 0xC48A1E,
                "A traffic warden falls for the one driver she cannot fine.");
        movie("5", "2", "The Wrong Wedding",       2012, 0xB0406A,
                "A best man arrives at the right church on the wrong day.");
        movie("6", "3", "Orbit of Glass",          2018, 0x1E3F66,
                "The crew of a mining ship finds a second sun that should not exist.");
        movie("7", "3", "Signal from Kepler Lane", 2015, 0x3C2A5E,
                "A radio amateur decodes a message sent from her own street.");
        movie("8", "4", "Bread and Salt",          2010, 0x8C6D3F,
                "How one village market has fed a valley for four hundred years.");
        movie("9", "4", "Rivers of the North",     2017, 0x2E6E6E,
                "A year along the cold rivers that run into the Baltic sea.");

        //       sid    sc       price   movie (a movie without a product is free)
        product("101", "SC299", "2.99", "1");
        product("102", "SC399", "3.99", "2");
        product("103", "SC199", "1.99", "4");
        product("104", "SC299", "2.99", "5");
        product("105", "SC499", "4.99", "6");
        product("106", "SC399", "3.99", "7");
        product("107", "SC199", "1.99", "9");

        //   cell id  mcc    mnc   lac    lat       lon      alt    on
        cell("1234", "222", "01", "100", 45.4642,  9.1900,  120.0, true);
        cell("5678", "222", "10", "200", 41.9028, 12.4964,   21.0, true);
        cell("4321", "214", "07", "300", 40.4168, -3.7038,  667.0, true);
        cell("8765", "208", "01", "400", 48.8584,  2.2945,   35.0, true);
        cell("9999", "208", "01", "400",     0.0,     0.0,    0.0, false);

        //     lat       lon      address
        place(45.4642,  9.1900, "Piazza del Duomo, Milano");
        place(41.9028, 12.4964, "Piazza Venezia, Roma");
        place(40.4168, -3.7038, "Puerta del Sol, Madrid");
        place(48.8584,  2.2945, "Champ de Mars, Paris");

        //          cid   title              text
        contents.put("1", new String[] {"About the portal",
                "Browse movie groups, read about each movie and buy the ones you like."});
        contents.put("2", new String[] {"Why register",
                "Registering links this phone to your account: your purchases, your visibility"
                + " settings and your position stay with you, and you sign in without typing."});

        //                      title            text
        upload = new UploadForm("Share a file", "Send a picture or a note from your phone.",
        //       file field, title, shown until a file is chosen, largest size (bytes)
                "file", "File", "No file chosen", 1048576,
        //       pickers: the phone's file browser, and its folders-only view
                "display://filesystem?button=Browse|display://filesystemdirs?button=Folders",
        //       text field, title
                "caption", "Caption");
    }

    private void account(String un, String pw, String uid, String ac, String phone, int vis) {
        accounts.add(new Account(un, pw, uid, ac, phone, vis));
    }

    private void group(String id, String name) {
        groups.add(new Group(id, name));
    }

    private void product(String sid, String sc, String price, String movieId) {
        Movie m = movie(movieId);
        Product p = new Product(sid, sc, price, "EUR", m);
        products.add(p);
        m.product = p;
    }

    private void movie(String id, String gid, String title, int year, int rgb,
            String description) {
        movies.add(new Movie(id, gid, title, year, rgb, description));
    }

    private void cell(String id, String mcc, String mnc, String lac, double lat, double lon,
            double alt, boolean on) {
        cells.add(new Cell(id, mcc, mnc, lac, lat, lon, alt, on));
    }

    private void place(double lat, double lon, String address) {
        places.add(new Place(lat, lon, address));
    }

    // ---- look-ups -------------------------------------------------------------------------

    Account accountByName(String un) {
        for (Account a : accounts) {
            if (a.un.equalsIgnoreCase(un)) {
                return a;
            }
        }
        return null;
    }

    Account accountByPhone(String phone) {
        for (Account a : accounts) {
            if (a.phone != null && a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    Group group(String id) {
        for (Group g : groups) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    Movie movie(String id) {
        for (Movie m : movies) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    List<Movie> moviesOf(Group g) {
        List<Movie> list = new ArrayList<Movie>();
        for (Movie m : movies) {
            if (m.gid.equals(g.id)) {
                list.add(m);
            }
        }
        return list;
    }

    Product product(String sid) {
        for (Product p : products) {
            if (p.sid.equals(sid)) {
                return p;
            }
        }
        return null;
    }

    /** The cell with this id, mcc and mnc; an empty lac matches any lac. */
    Cell cell(String id, String mcc, String mnc, String lac) {
        for (Cell c : cells) {
            if (c.id.equals(id) && c.mcc.equals(mcc) && c.mnc.equals(mnc)
                    && (lac == null || lac.length() == 0 || c.lac.equals(lac))) {
                return c;
            }
        }
        return null;
    }

    /** The known place nearest to the position, or null when none is within maxKm. */
    Place nearestPlace(double lat, double lon, double maxKm) {
        Place best = null;
        double bestKm = maxKm;
        for (Place p : places) {
            double km = distanceKm(lat, lon, p.lat, p.lon);
            if (km <= bestKm) {
                best = p;
                bestKm = km;
            }
        }
        return best;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- records ----------------------------------------------------------------------------

    static final class Account {
        final String un, pw, uid, ac, phone;
        int vis;
        /** Activation tokens confirmed by SMS for this account; login accepts them as ac. */
        final Set<String> tokens = new HashSet<String>();
        /** Sids of the products bought. */
        final Set<String> purchased = new HashSet<String>();
        double[] lastPos;
        String lastAddress;

        Account(String un, String pw, String uid, String ac, String phone, int vis) {
            this.un = un;
            this.pw = pw;
            this.uid = uid;
            this.ac = ac;
            this.phone = phone;
            this.vis = vis;
        }
    }

    static final class Group {
        final String id, name;

        Group(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class Movie {
        final String id, gid, title, description;
        final int year, rgb;
        Product product;

        Movie(String id, String gid, String title, int year, int rgb, String description) {
            this.id = id;
            this.gid = gid;
            this.title = title;
            this.year = year;
            this.rgb = rgb;
            this.description = description;
        }
    }

    static final class Product {
        final String sid, sc, price, currency;
        final Movie movie;

        Product(String sid, String sc, String price, String currency, Movie movie) {
            this.sid = sid;
            this.sc = sc;
            this.price = price;
            this.currency = currency;
            this.movie = movie;
        }
    }

    static final class Cell {
        final String id, mcc, mnc, lac;
        final double lat, lon, alt;
        final boolean on;

        Cell(String id, String mcc, String mnc, String lac, double lat, double lon, double alt,
                boolean on) {
            this.id = id;
            this.mcc = mcc;
            this.mnc = mnc;
            this.lac = lac;
            this.lat = lat;
            this.lon = lon;
            this.alt = alt;
            this.on = on;
        }
    }

    static final class Place {
        final double lat, lon;
        final String address;

        Place(double lat, double lon, String address) {
            this.lat = lat;
            this.lon = lon;
            this.address = address;
        }
    }

    static final class UploadForm {
        final String title, text, fileField, fileTitle, fileAlt, pickers, textField, textTitle;
        final int maxBytes;

        UploadForm(String title, String text, String fileField, String fileTitle, String fileAlt,
                int maxBytes, String pickers, String textField, String textTitle) {
            this.title = title;
            this.text = text;
            this.fileField = fileField;
            this.fileTitle = fileTitle;
            this.fileAlt = fileAlt;
            this.maxBytes = maxBytes;
            this.pickers = pickers;
            this.textField = textField;
            this.textTitle = textTitle;
        }
    }
}
