/*
 * Builds an information form in one container. It holds fixed application text, device and network
 * identifiers and system property values, with a Back command and a command that clears the
 * activation. The constructor fills the form on the calling thread and then starts a thread that
 * adds the file system roots afterwards. The static helpers try several property names in turn and
 * return an empty string when none is set, so callers only need to test for emptiness.
 */
package unnamed;

import com.velsator.mobile.config.VelsaTorPreferences;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.media.Manager;

public final class InfoScreen extends Form implements CommandHandler, Runnable {

    private Command2 backCommand = null;

    private Command2 activateCommand = null;

    public InfoScreen(final String title) {
        super(null, ThemeStyles.aboutFormStyle);

        Container2 container = new Container2(false, ThemeStyles.contentContainerHoverStyle);

        container.add(new TextItem(LocalizedStrings.getString(6), "FilmFinder", ThemeStyles.labelTextStyle));

        // The version row gains the build string on a second line when that string is non-empty.
        String buildNum = "1.1.0";
        if ("262-15/09/2010-08:23:02".length() > 0) {
            buildNum += "\nbuild number: 262-15/09/2010-08:23:02";
        }
        container.add(new TextItem(LocalizedStrings.getString(7), buildNum, ThemeStyles.labelTextStyle));
        container.add(new TextItem(LocalizedStrings.getString(4), "Acme Software", ThemeStyles.labelTextStyle));
        container.add(new TextItem(null, "\u00a9 2008-2010 Acme Software", ThemeStyles.labelTextStyle));
        if ("".length() > 0) {
            container.add(new TextItem(null, "host: ", ThemeStyles.labelTextStyle));
        }
        String str;
        // The cell ID and IMEI rows appear only when a value was found, because the helpers return
        // "" rather than null.
        if ((str = getCellId()) != null && str.length() > 0) {
        container.add(new TextItem(LocalizedStrings.getString(3), str, ThemeStyles.labelTextStyle));
        }
        if ((str = getImei()) != null && str.length() > 0) {
            container.add(new TextItem("IMEI", str, ThemeStyles.labelTextStyle));
        }
        // These rows are always added, showing the localized fallback text when the property is
        // missing.
        container.add(createPropertyItem(LocalizedStrings.getString(14), "microedition.profiles", true));
        container.add(createPropertyItem(LocalizedStrings.getString(13), "microedition.configuration", true));
        container.add(createPropertyItem(LocalizedStrings.getString(18), "microedition.platform", true));

        TextItem item;
        // Locale and encoding use no fallback, so a missing property yields null and the row is
        // left out; an empty property still yields a row with empty text.
        if ((item = createPropertyItem(LocalizedStrings.getString(12), "microedition.locale", false)) != null) {
            container.add(item);
        }
        if ((item = createPropertyItem(LocalizedStrings.getString(11), "microedition.encoding", false)) != null) {
            container.add(item);
        }
        container.add(new TextItem(LocalizedStrings.getString(17), getApiVersions(), ThemeStyles.labelTextStyle));
        container.add(new TextItem(LocalizedStrings.getString(15), getMediaContentTypes(), ThemeStyles.labelTextStyle));
        // Audio encodings are listed only when audio capture is reported as "true" in any letter
        // case, and each video row only when its property is non-empty.
        if ((str = System.getProperty("supports.audio.capture")) != null && str.equalsIgnoreCase("true")) {
            container.add(createPropertyItem(LocalizedStrings.getString(0), "audio.encodings", true));
        }
        if ((str = System.getProperty("video.encodings")) != null && str.length() > 0) {
            container.add(createPropertyItem(LocalizedStrings.getString(2), "video.encodings", true));
        }
        if ((str = System.getProperty("video.snapshot.encodings")) != null && str.length() > 0) {
            container.add(createPropertyItem(LocalizedStrings.getString(1), "video.snapshot.encodings", true));
        }
        container.add(createPropertyItem(LocalizedStrings.getString(16), "fileconn.dir.memorycard", true));

        this.add(container);

        activateCommand = new Command2(LocalizedStrings.getString(8), 1, 20);
        this.addCommand(activateCommand);

        this.backCommand = new Command2(LocalizedStrings.getString(65), Command.BACK, 10);
        this.addCommand(backCommand);

        this.setListener(this);
        // The file-root row is added later by run() on this separate thread, so it can appear
        // after the rest of the form is built.
        new Thread(this).start();
    }

    /**
     * Joins the content types the media Manager supports for the "http" protocol with ", ", and
     * gives an empty string when it returns null. Example: {"audio/x-wav", "video/mp4"} gives
     * "audio/x-wav, video/mp4".
     */
    private static String getMediaContentTypes() {
        StringBuffer sb = new StringBuffer();
        String[] types;
        if ((types = Manager.getSupportedContentTypes("http")) != null) {
            for (int i = 0; i < types.length; i++) {
                sb.append(types[i]);
                if (i < types.length - 1) {
                    sb.append(", ");
                }
            }
        }
        return sb.toString();
    }

    private static String getApiVersions() {
        StringBuffer sb = new StringBuffer();
        // refs and keys are parallel arrays: refs[i] is the property read and keys[i] is the short
        // label printed for it, so both must keep the same order and length.
        String[] refs = new String[] { "microedition.location.version",
                                       "microedition.media.version",
                                       "microedition.pim.version",
                                       "microedition.m2g.version",
                                       "microedition.m3g.version",
                                       "bluetooth.api.version",
                                       "obex.api.version",
                                       "microedition.io.file.FileConnection.version",
                                       "microedition.chapi.version",
                                       "microedition.sip.version",
                                       "wireless.messaging.version",
                                       "microedition.payment.version",
                                       "microedition.contactless.version",
                                       "microedition.sensor.version"
                                     };

        String[] keys = new String[] { "location",
                                       "mmedia",
                                       "pim",
                                       "m2g",
                                       "m3g",
                                       "bluetooth",
                                       "obex",
                                       "file",
                                       "content",
                                       "sip",
                                       "wma",
                                       "payment",
                                       "contactless",
                                       "sensor"
                                     };
        // Each property found is written as "label (value), ", which leaves a trailing separator;
        // a missing property, or an exception while reading it, skips that entry. Example: only a
        // media version of "1.2" gives "mmedia (1.2), ".
        for (int i = 0; i < refs.length; i++) {
            try {
                String value;
                if ((value = System.getProperty(refs[i])) != null) {
                    sb.append(keys[i]).append(" (").append(value).append("), ");
                }
            }
            catch (Exception e) {
            }
        }
        return sb.toString();
    }

    /**
     * Reads one system property into a labelled row, treating an exception while reading as a
     * missing value.
     */
    private static TextItem createPropertyItem(String label, String key, boolean useDefault) {
        String value = null;
        try {
            value = System.getProperty(key);
        } catch (Exception ignore) {
        }
        // With useDefault, a missing or empty value becomes localized string 19, so a row is
        // always returned; without it, only a null value returns null.
        if ((value == null || value.length() == 0) && useDefault) {
            value = LocalizedStrings.getString(19);
        }
        if (value != null) {
            return new TextItem(label, value, ThemeStyles.labelTextStyle);
        }
        return null;
    }

    public final void commandAction(final Command2 command, final Screen screen) {
        // Back returns to the previous screen through the alert manager.
        if (command == backCommand) {
            AppContext.getAlertManager().goBack();
        }
        else if (command == activateCommand) {
            // Deactivation clears the activated flag and the user ID and saves them; a save
            // failure is ignored and the remaining steps still run. It then stops the location
            // keep-alive, clears the displayable and resource caches and shows the "activation"
            // screen.
            VelsaTorPreferences pref = (VelsaTorPreferences) AppContext.getPreferencesStore().getPreferences();
            pref.setMidletActivated(false);
            pref.setUserID("");
            try {
                AppContext.getPreferencesStore().setPreferences(pref);
            } catch (IOException ignore) {
            }
            LocationProvider2.getInstance().stopKeepAlive();
            AppContext.getDisplayableManager().clearCache();
            ResourceCache.getInstance().clear();
            AppContext.getAlertManager().showScreenByName("activation");
        }
    }

    /**
     * Lists the file system roots, each followed by a newline; an exception keeps whatever was
     * gathered before it, which may be an empty string.
     */
    private static String getFileRoots() {
        StringBuffer sb = new StringBuffer();
        try {
            Enumeration roots = FileSystemRegistry.listRoots();
              while (roots.hasMoreElements()) {
                  sb.append((String)roots.nextElement()).append("\n");
              }
          }
          catch (Exception ignore) {
          }
          return sb.toString();
    }

  /**
   * Runs on the thread started by the constructor and adds the roots row only when at least one
   * root was listed.
   */
  public final void run() {
      String str;
      if ((str = getFileRoots()) != null && str.length() > 0) {
        add(new TextItem(LocalizedStrings.getString(20), getFileRoots(), ThemeStyles.textItemStyle));
      }
  }

  public final void setContent(Item form) {
      super.setContent(form);
  }

  /**
   * Tries "Cell-ID", "CellID", "phone.cid" and a vendor key in that order, moving on while the
   * value is null, the text "null" or empty. Example: with "Cell-ID" unset and "CellID" set to
   * "1234", the result is "1234".
   */
  public static String getCellId() {
      String cellId = "";
      try {
          if ((cellId = System.getProperty("Cell-ID")) == null || cellId.equals("null") || cellId.equals("")) {
              cellId = System.getProperty("CellID");
          }
          if (cellId == null || cellId.equals("null") || cellId.equals("")) {
              cellId = System.getProperty("phone.cid");
          }
          if (cellId == null || cellId.equals("null") || cellId.equals("")) {
              cellId = System.getProperty("com.nokia.mid.cellid");
          }
      }
      catch (Exception ignore) {
      }
      // An exception while reading, or no key being set, ends in "" here, so the result is never
      // null.
      if (cellId == null) {
          cellId = "";
      }
      return cellId;
  }

  /**
   * Uses the same probing for the location area code over two keys.
   */
  public static String getLac() {
      String cellId = "";
      try {
          if ((cellId = System.getProperty("phone.lac")) == null || cellId.equals("null") || cellId.equals("")) {
              cellId = System.getProperty("com.nokia.mid.lac");
          }
      }
      catch (Exception ignore) {
      }
      if (cellId == null) {
          cellId = "";
      }
      return cellId;
  }

  /**
   * Same probing for the country code; the first test always passes because the variable starts as
   * "", so the first key is always read.
   */
  public static String getMcc() {
      String cellId = "";
      try {
          if (cellId.equals("null") || cellId.equals("")) {
              cellId = System.getProperty("phone.mcc");
          }
          if (cellId == null || cellId.equals("null") || cellId.equals("")) {
              cellId = System.getProperty("com.nokia.mid.countrycode");
          }
      }
      catch (Exception ignore) {
      }
      if (cellId == null) {
          cellId = "";
      }
      return cellId;
  }

  /**
   * Same probing for the network code, again always reading the first key.
   */
  public static String getMnc() {
      String cellId = "";
      try {
          if (cellId.equals("null") || cellId.equals("")) {
              cellId = System.getProperty("phone.mnc");
          }
          if (cellId == null || cellId.equals("null") || cellId.equals("")) {
              cellId = System.getProperty("com.nokia.mid.networkid");
          }
      }
      catch (Exception ignore) {
      }
      if (cellId == null) {
          cellId = "";
      }
      return cellId;
  }

  /**
   * Same probing for the IMEI over several keys; the result is never null.
   */
  private static String getImei() {
      String imei = "";
      try {
          if ((imei = System.getProperty("com.imei")) == null || imei.equals("null") || imei.equals("")) {
              imei = System.getProperty("phone.imei");
          }
          if (imei == null || imei.equals("null") || imei.equals("")) {
              imei = System.getProperty("com.nokia.IMEI");
          }
          if (imei == null || imei.equals("null") || imei.equals("")) {
              imei = System.getProperty("com.nokia.mid.imei");
          }
          if (imei == null || imei.equals("null") || imei.equals("")) {
              imei = System.getProperty("com.nokia.mid.imei");
          }
      }
      catch (Exception ignore) {
      }
      if (imei == null) {
          imei = "";
      }
      return imei;
  }

}
