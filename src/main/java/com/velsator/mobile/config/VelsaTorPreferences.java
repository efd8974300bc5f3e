package com.velsator.mobile.config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import unnamed.LocationPoint;
import unnamed.Persistable;
import unnamed.Preferences;
import unnamed.Serializer;
import unnamed.UrlDataProvider;

public class VelsaTorPreferences implements Preferences, Persistable, UrlDataProvider {

    public static final int VERSION = 7;

    public static final int SCREENINFO_VISIBLE = 1;

    public static final int PLAY_AUDIO_AT_STARTUP = 0;

    public static final int CHECK_VISIBILITY_AT_STARTUP = 0;

    public static final int ASK_PASSWORD_AT_STARTUP = 1;

    public static final int USE_WIFI_IF_AVAILABLE = 1;

    private int version = VERSION;

    private String username = "";

    private String password = "";

    private String activationID = "";

    private String userID = "";

    private boolean midletActivated = false;

    private String httpUserAgent = "";

    private String httpConnProperties = "";
    
    private int useWiFiIfAvailable = USE_WIFI_IF_AVAILABLE;

    // localmaps == 0 => le mappe sono online
    // localmaps == 1 => le mappe sono in cache locale sul device
    private int mapsLocal = 0;
    
    // set if audio should be played at startup
    private int playAudioAtStartup = PLAY_AUDIO_AT_STARTUP;
    
    // set if activation should check user visibility at startup
    private int checkVisibilityAtStartup = 1;
    
    // set if activation should ask for password at startup
    private int askPasswordAtStartup = 0;
    
    // set if update of "my people" should use map range or map displayed
    private int useFilterRangeForMyPeople = 0;
    
    // screeninfo_visibility == 0 => nasconde il displayrange
    // screeninfo_visibility == 1 => mostra il displayrange
    private int screeninfoVisibility = 0;

    // user_visibility == 0 => nasconde l'identità dell'utente
    // user_visibility == 1 => mostra l'identità dell'utente
    private int userVisibility = 1;

    // gpsSearchUnit == 0 => search distance is in kilometers
    // gpsSearchUnit == 1 => search distance is in miles
    private int gpsSearchUnit = 0;

    private String gpsSearchArea = "10";

    private String knownBugs = "";

    // preferences used for geocoding
    private LocationPoint lastGeocodingPosition = null;

    private LocationPoint geocodingFormState = null;

    // application locale
    private String locale = null;

    private Hashtable paymentTransactions = null;

    public VelsaTorPreferences() {
    	mapsLocal = 0;
    	playAudioAtStartup = 1;

        paymentTransactions = new Hashtable();
    }

    /**
     * @return Returns the initialized.
     */
    public boolean isMidletActivated() {
        return this.midletActivated;
    }

    /**
     * @param initialized
     *            The initialized to set.
     */
    public void setMidletActivated(boolean initialized) {
        this.midletActivated = initialized;
    }

    /**
     * @return Returns the activationID.
     */
    public String getActivationID() {
        return this.activationID;
    }

    /**
     * @param activationID
     *            The activationID to set.
     */
    public void setActivationID(String activationID) {
        this.activationID = activationID;
    }

    /**
     * @return Returns the username.
     */
    public String getUsername() {
        return this.username;
    }

    /**
     * @param username
     *            The username to set.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return Returns the password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password
     *            The password to set.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return Returns the userID.
     */
    public String getUserID() {
        return userID;
    }

    /**
     * @param userID
     *            The userID to set.
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * Gets the http user agent used by the application
     */
    public String getHttpUserAgent() {
        return httpUserAgent;
    }

    /**
     * Sets the http user agent used by application
     */
    public void setHttpUserAgent(String httpUserAgent) {
        this.httpUserAgent = httpUserAgent;
    }

    /**
     * Gets the visibility status (hidden/visible) of the displayrange
     * (0=invisible, 1=visible)
     */
    public int getScreeninfoVisibility() {
        return screeninfoVisibility;
    }

    /**
     * Sets the visibility status (hidden/visible) of the displayable range
     * (0=invisible, 1=visible)
     */
    public void setScreeninfoVisibility(int screeninfoVisibility) {
        this.screeninfoVisibility = screeninfoVisibility;
    }


    /**
     * Gets the visibility status (hidden/visible) of the identity displayed when
     * a user position is opened
     */
    public int getUserVisibility() {
        return userVisibility;
    }

    /**
     * Sets the visibility status (hidden/visible) of the identity of user
     * (0=invisible, 1=visible)
     */
    public void setUserVisibility(int userVisibility) {
        this.userVisibility = userVisibility;
    }


    /**
     * Gets the search area for the GPS calculation
     */
    public String getGpsSearchArea() {
        return gpsSearchArea;
    }

    /**
     * Sets the search area for the GPS calculation
     */
    public void setGpsSearchArea(String gpsSearchArea) {
        this.gpsSearchArea = gpsSearchArea;
    }
    
    public String getHttpConnProperties() {
        return httpConnProperties;
    }

    public void setHttpConnProperties(String httpConnProperties) {
        this.httpConnProperties = httpConnProperties;
    }

    public int getMapsLocal() {
        return mapsLocal;
    }

    public void setMapsLocal(int mapsLocal) {
        this.mapsLocal = mapsLocal;
    }

    /**
     * @return Returns lastGeocodingPosition.
     */
    public LocationPoint getLastGeocodingPosition() {
        return lastGeocodingPosition;
    }

    /**
     * @param position
     *          Set lastGeocodingPosition.
     */
    public void setLastGeocodingPosition(LocationPoint position) {
        lastGeocodingPosition = position;
    }

    /**
     * @return Returns playAudioAtStartup.
     */
    public int getPlayAudioAtStartup() {
        return playAudioAtStartup;
    }

    /**
     * @param audioOn
     *          Set playAudioAtStartup to audioOn flag.
     */
    public void setPlayAudioAtStartup(int audioOn) {
        playAudioAtStartup = audioOn;
    }

    /**
     * @return Returns checkVisibilityAtStartup.
     */
    public int getCheckVisibilityAtStartup() {
        return checkVisibilityAtStartup;
    }

    /**
     * @param checkVisibilityAtStartup
     *          Set checkVisibilityAtStartup.
     */
    public void setCheckVisibilityAtStartup(int checkVisibilityAtStartup) {
        this.checkVisibilityAtStartup = checkVisibilityAtStartup;
    }


    /**
     * @return Gps search unit
     */
    public int getGpsSearchUnit() {
        return gpsSearchUnit;
    }

    /**
     * @param unit
     *          Unita' dei valori di ricerca GPS
     */
    public void setGpsSearchUnit(int unit) {
        this.gpsSearchUnit = unit;
    }

    /**
     * @return Returns askPasswordAtStartup.
     */
    public int getAskPasswordAtStartup() {
        return askPasswordAtStartup;
    }

    /**
     * @param asPass
     *          Set askPasswordAtStartup flag.
     */
    public void setAskPasswordAtStartup(int asPass) {
        askPasswordAtStartup = asPass;
    }


    /**
     * @return Returns geocodingFormState.
     */
    public LocationPoint getGeocodingFormState() {
        return geocodingFormState;
    }

    /**
     * @param state
     *          Set geocodingFormState.
     */
    public void setGeocodingFormState(LocationPoint state) {
        geocodingFormState = state;
    }

    /**
     * @return useFilterRangeForMyPeople.
     */
    public int getUseFilterRangeForMyPeople() {
        return useFilterRangeForMyPeople;
    }

    /**
     * @param use
     *          Use range filter for my people update
     */
    public void setUseFilterRangeForMyPeople(int use) {
        useFilterRangeForMyPeople = use;
    }

    public String getKnownBugs() {
        return knownBugs;
    }

    public void setKnownBugs(String knownBugs) {
        this.knownBugs = knownBugs;
    }

    public void addKnownBug(String bug) {
        String bugId = "@" + bug + "@";
        if (knownBugs.indexOf(bugId) == -1) {
            knownBugs += bugId;
        }
    }

    public boolean isBugKnown(String bug) {
        String bugId = "@" + bug + "@";

        return (knownBugs.indexOf(bugId) >= 0);
    }

    public int getVersion() {
        return version;
    }


    public Hashtable getDataForURL(final String url) {
        Hashtable data = new Hashtable();

        data.put("localmaps", new Integer(mapsLocal));
        data.put("userangeinmp", new Integer(useFilterRangeForMyPeople));
        data.put("displayrange", new Integer(screeninfoVisibility));
        data.put("bugs", knownBugs);

        return data;
    }


    /**
     * Read the object from a sequential read only stream
     * 
     * @param in
     *            DataInputStream to read from
     * @throws IOException
     */
    public void read(DataInputStream in) throws IOException {

        int saved_version = in.readInt();

        this.username = in.readUTF();
        this.password = in.readUTF();
        this.activationID = in.readUTF();
        this.userID = in.readUTF();
        this.midletActivated = in.readBoolean();
        this.httpUserAgent = in.readUTF();
        this.httpConnProperties = in.readUTF();
        this.mapsLocal = in.readInt();
        this.checkVisibilityAtStartup = in.readInt();

        if (saved_version >= 3) {
            this.useFilterRangeForMyPeople = in.readInt();
        }
        this.screeninfoVisibility = in.readInt();
        this.userVisibility = in.readInt();
        this.gpsSearchUnit = in.readInt();
        this.gpsSearchArea = in.readUTF();

        if (saved_version > 0) {
            this.playAudioAtStartup = in.readInt();
            this.askPasswordAtStartup = in.readInt();
        }

        if (saved_version >= 4) {
            knownBugs = in.readUTF();
        }

        if (saved_version >= 2) {
            // load last geocoding position
            int hasLastGeocodingPos = in.readInt();
            if (hasLastGeocodingPos > 0) {
                try {
                    this.lastGeocodingPosition = (LocationPoint) Serializer.readObject(in);
                } catch (Exception ex) {
                    // the fields after it can't be found: they keep their defaults
                    return;
                }
            }

            // load geocoding form state
            int hasGeocodingFormState = in.readInt();
            if (hasGeocodingFormState > 0) {
                try {
                    this.geocodingFormState = (LocationPoint) Serializer.readObject(in);
                } catch (Exception e) {
                    return;
                }
            }
        }

        if (saved_version >= 5) {
            locale = in.readUTF();
        }

        if (saved_version >= 6) {
            int hasTransactions = in.readInt();
            if (hasTransactions > 0) {
                try {
                    paymentTransactions = (Hashtable)Serializer.readObject(in);
                } catch (Exception ex) {
                }
            }
        }

        if (saved_version >= 7) {
            this.useWiFiIfAvailable = in.readInt();
        }
    }

    /**
     * Write the object to a sequential access binary stream
     * 
     * @param out
     *            DataOutputStream to write to
     * @throws IOException
     */
    public void write(DataOutputStream out) throws IOException {
        out.writeInt(version);

        out.writeUTF(this.username);
        out.writeUTF(this.password);
        out.writeUTF(this.activationID);
        out.writeUTF(this.userID);
        out.writeBoolean(this.midletActivated);
        out.writeUTF(this.httpUserAgent);
        out.writeUTF(this.httpConnProperties);
        out.writeInt(this.mapsLocal);
        out.writeInt(this.checkVisibilityAtStartup);
        out.writeInt(this.useFilterRangeForMyPeople);

        out.writeInt(this.screeninfoVisibility);
        out.writeInt(this.userVisibility);
        out.writeInt(this.gpsSearchUnit);
        out.writeUTF(this.gpsSearchArea);
        out.writeInt(this.playAudioAtStartup);
        out.writeInt(this.askPasswordAtStartup);
        out.writeUTF(knownBugs);
        if (lastGeocodingPosition != null) {
            out.writeInt(1);
            Serializer.writeObject(lastGeocodingPosition, out);
        } else {
            out.writeInt(0);
        }
        if (geocodingFormState != null) {
            out.writeInt(1);
            Serializer.writeObject(geocodingFormState, out);
        } else {
            out.writeInt(0);
        }

        out.writeUTF(getLocale());

        if (paymentTransactions.size() > 0) {
            out.writeInt(1);
            Serializer.writeObject(paymentTransactions, out);
        } else {
            out.writeInt(0);
        }
        out.writeInt(useWiFiIfAvailable);
    }

    /**
     * Get application locale
     *
     * @return application locale
     */
    public String getLocale() {
        if (locale == null) {
            InputStream is = null;
            String defLoc = System.getProperty("microedition.locale");
            if (defLoc != null) {
                String fname = "/" + defLoc + ".loc";
                try {
                    is = fname.getClass().getResourceAsStream(fname);
                } catch (Exception ex) {
                }
                if ((is == null) && (defLoc.length() > 2)) {
                    defLoc = defLoc.substring(0, 2);
                    fname = "/" + defLoc + ".loc";
                    try {
                        is = fname.getClass().getResourceAsStream(fname);
                    } catch (Exception ex) {
                    }
                }
            }
            if (is == null) {
                defLoc = "en";
            } else {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }

            locale = defLoc;
        }

        return locale;
    }

    /**
     * Set application locale
     *
     * @param locale application locale
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Hashtable getPaymentTransactions() {
        return paymentTransactions;
    }

    public void addPaymentTransaction(String transId, String productId) {
        paymentTransactions.put(transId, productId);
    }

    public void removePaymentTransaction(String transId) {
        paymentTransactions.remove(transId);
    }

    public int getUseWiFiIfAvailable() {
        return useWiFiIfAvailable;
    }

    public void setUseWiFiIfAvailable(int use) {
        useWiFiIfAvailable = use;
    }
}
