/*
 * Hosts an embedded browser in a soft-key panel and keeps the panel's menu in step with the pages
 * it loads. initialize registers this panel, the URL-scheme handlers and a page tag handler on the
 * browser, then adds the fixed commands. The browser calls back into onMessage with a requested
 * URL, then into onComplete or onError. onComplete takes down the commands the previous page
 * declared and adds the new page's ones, stores any credentials the page passed, and shows the
 * page or its alert text. Loads asked for while another screen is current are parked in pendingUrl
 * and run later from stop.
 */
package unnamed;

import com.velsator.mobile.config.VelsaTorPreferences;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Registers itself on its own browser, so the Callback methods below are entered from the browser,
 * and on the start-sound player, so playerUpdate is entered from it.
 */
public final class BrowserForm extends SoftKeyPanel implements Settable, CommandHandler, Callback, PlayerListener {
  /**
   * True until the end of the first onComplete. While it is true, the back command stays off, and
   * onComplete may play the start sound and open the payment screen.
   */
  private boolean firstLaunch = true;
  private InputStream audioStream = null;
  private Player audioPlayer = null;
  private BrowserScreen browser = null;
  private PageTagHandler pageController = null;
  /**
   * Set only from requestedUrl in onComplete, so it holds the last URL that finished loading. It
   * is null until the first completion.
   */
  private String currentUrl = null;
  private String requestedUrl = null;
  private Container2 pageFrame = null;
  /**
   * Set by showPopup and cleared by onMessage. onComplete uses it to choose between making the
   * menu slot visible and expanding it.
   */
  private boolean popupOpen = false;
  /**
   * Commands the current page declared, read from the page tag handler in onComplete and taken
   * down again at the start of the next onComplete.
   */
  private Vector dynamicCommands = null;
  /**
   * Last style given to applyClipStyle with clip false. It is reapplied after every clip style and
   * after every resize.
   */
  private Attributes lastConfig = null;

  {
    // the instance is not kept
    new TextItem(null, null, 3, ThemeStyles.copyrightMessageStyle);
  }
  
  /**
   * URL parked by loadUrl or reloadPage while this panel is not the current screen. stop loads it
   * and clears it.
   */
  private String pendingUrl = null;

  /**
   * The numbers passed to LocalizedStrings pick the labels, and the type constants come from lcdui
   * Command. locationOff and locationOn share one value because the location handlers in
   * commandAction keep only one of them attached at a time.
   */
  private Command2 
      backCommand = new Command2(LocalizedStrings.getString(65), Command.BACK, 2),
      groupsCommand = new Command2(LocalizedStrings.getString(80), Command.SCREEN, 100),
      refreshCommand = new Command2(LocalizedStrings.getString(87), Command.SCREEN, 120),
      settingsCommand = new Command2(LocalizedStrings.getString(91), Command.SCREEN, 160),
      locationOffCommand = new Command2(LocalizedStrings.getString(94), Command.SCREEN, 135),
      locationOnCommand = new Command2(LocalizedStrings.getString(95), Command.SCREEN, 135),
      visibilityCommand = new Command2(LocalizedStrings.getString(100), Command.SCREEN, 140),
      preferencesCommand = new Command2(LocalizedStrings.getString(86), Command.SCREEN, 160),
      clearCommand = new Command2(LocalizedStrings.getString(69), Command.SCREEN, 175),
      aboutCommand = new Command2(LocalizedStrings.getString(63), Command.SCREEN, 180),
      geocodingCommand = new Command2(LocalizedStrings.getString(77), Command.SCREEN, 150),
      helpCommand = new Command2(LocalizedStrings.getString(78), Command.SCREEN, 190),
      localeCommand = new Command2(LocalizedStrings.getString(68), Command.SCREEN, 175),
      exitCommand = new Command2(LocalizedStrings.getString(75), Command.EXIT, 200);
  
  /**
   * Maps the id header of each page-declared Response to that Response. Later Responses can then
   * name it as their parent through their subcommand header.
   */
  private Hashtable subcommandMap = new Hashtable();

  /**
   * mainPageLoaded records whether the back command is attached. menuBuilt records whether
   * addActivatedCommands has run, which keeps it from running more than once.
   */
  private boolean mainPageLoaded = false, menuBuilt = false;

  /**
   * The name argument is not used.
   */
  public BrowserForm(String name) {
    super(null, ThemeStyles.browserFormStyle);
    initialize();
  }

  private void initialize() {
    this.browser = new BrowserScreen(ThemeStyles.browserStyle);
    this.browser.addListener(this);
    // Each handler is built with the scheme it serves or with the MIDlet. All of them are
    // registered before the first load can happen.
    this.browser.addListener(new DirectConnectionFactory("http"));
    this.browser.addListener(new DirectConnectionFactory("https"));
    this.browser.addListener(new PlatformConnector(AppContext.getMidlet()));
    this.browser.addListener(new TelDialer(AppContext.getMidlet()));
    this.browser.addListener(new SmsLinkHandler(AppContext.getMidlet()));
    this.browser.addListener(new DisplayConnection(AppContext.getMidlet()));
    this.browser.addListener(new LandmarkExporter("map"));
    this.browser.addListener(new QueryConnector("capture"));
    
    // The page tag handler wraps the browser's div handler and registers its own handlers on the
    // browser. onComplete later reads the commands, credentials and alert text it gathered.
    this.pageController = new PageTagHandler(this.browser.getTagHandler("div"));
    this.pageController.registerHandlers(this.browser);
    
    this.add(this.browser);
    // The bottom frame starts with one empty text item in slot 32. showPopup later attaches popup
    // items to the same slot.
    this.pageFrame = new Container2(false, ThemeStyles.bottomFrameStyle);
    TextItem textItem = new TextItem(null, null, 3);
    this.pageFrame.add(textItem);
    this.attachSlot(32, this.pageFrame);
    
    // Exit is always present. The rest of the menu is added only once the preferences say the
    // MIDlet is activated, either here or later from onComplete.
    this.addItem(this.exitCommand);
    if(((VelsaTorPreferences)AppContext.getPreferencesStore().getPreferences()).isMidletActivated()) {
      this.addActivatedCommands();
    }
        
    this.setListener(this);
    
    // The preferences screen must already be registered with the displayable manager, because its
    // selected unit is read here to build the screen-info text.
    String unit = ((SettingsForm)AppContext.getDisplayableManager().getDisplayable("preferences")).getSelectedUnit();
    AppContext.getAlertManager().setScreenInfo(LocalizedStrings.wrapString(9, unit));
    // Screen info is shown only when the stored visibility setting is exactly 1.
    AppContext.getAlertManager().setScreenInfoShown(((VelsaTorPreferences)AppContext.getPreferencesStore().getPreferences()).getScreeninfoVisibility() == 1);
    this.browser.setBackCommand(this.backCommand);
  }

  private void addActivatedCommands() {
    this.addItem(this.groupsCommand);
    this.addItem(this.refreshCommand);
    this.addItem(this.visibilityCommand);
    this.addItem(this.geocodingCommand);
    this.addItem(this.settingsCommand);
    
    LocationProvider2 locator;
    // The location-off entry goes under settings only when the location provider is running and
    // has no saved position.
    if ((locator = LocationProvider2.getInstance()).isRunning() && locator.getSavedPosition() == null) {
      this.addSubcommand(this.locationOffCommand, this.settingsCommand);
    }
    this.addSubcommand(this.preferencesCommand, this.settingsCommand);
    this.addSubcommand(this.localeCommand, this.settingsCommand);
    this.addSubcommand(this.clearCommand, this.settingsCommand);
    this.addSubcommand(this.aboutCommand, this.settingsCommand);
    this.addItem(this.helpCommand);
    
    this.menuBuilt = true;
  }

  /**
   * Resolves url against the browser and loads it, but only when this panel is the current screen.
   * Otherwise url is parked, overwriting any URL parked earlier, and stop calls this method again
   * with it.
   */
  public final void loadUrl(String url) {
    if(this != AppContext.getAlertManager().getCurrentScreen()) {
      this.pendingUrl = url;
      return;
    }
    
    this.browser.loadUrl(this.browser.resolveUrl(url));
  }

  /**
   * Records the URL and hides the bottom bar and the menu slot until onComplete or onError shows
   * them again. It also closes any popup and pauses the location keep-alive.
   */
  public final void onMessage(String url) {
    this.requestedUrl = url;
    super.bottomBar.setVisible(false);
    super.menuSlot.setVisible(false);
    this.popupOpen = false;
    LocationProvider2.getInstance().setKeepAliveActive(false);
  }

  public final void onComplete() {
    this.currentUrl = this.requestedUrl;
    if (this.popupOpen) {
      super.menuSlot.setVisible(true);
    } else {
      super.menuSlot.expand();
    }
    super.menuSlot.refresh();
    super.bottomBar.setVisible(true);
    super.bottomBar.refresh();
    if (!this.menuBuilt && ((VelsaTorPreferences)AppContext.getPreferencesStore().getPreferences()).isMidletActivated()) {
      this.addActivatedCommands();
    }
    // The group-list URL counts as the main page. Loading it, or any first load, takes the back
    // command off. Otherwise back is attached once, after the browser reports a loaded page.
    if (this.firstLaunch || this.currentUrl.equals("http://mobile.portal.example/mobile/groups.aspx?sid=41")) {
      this.mainPageLoaded = false;      
      this.removeItem(this.backCommand);
    } else if (!this.mainPageLoaded && this.browser.isPageLoaded()) {
      this.mainPageLoaded = true;
      this.addItem(this.backCommand);
    }
    LocationProvider2.getInstance().setKeepAliveActive(true);
    
    // Takes down the previous page's commands. A Response whose subcommand header names settings
    // or a known id was put under that parent, so it is removed from there; anything else, or a
    // sub-removal that throws, falls back to a plain removal.
    if (this.dynamicCommands != null && this.dynamicCommands.size() > 0) {
      for (int i1 = 0; i1 < this.dynamicCommands.size(); i1++) {
        boolean replaced = false;
        Command2 commandButton;
        Command2 command;
        Response response;
        String subcommandName;        
        if ((commandButton = (Command2)this.dynamicCommands.elementAt(i1)) instanceof Response && (subcommandName = (response = (Response)commandButton).getHeader("subcommand")) != null
            && ("settings".equals(subcommandName) || this.subcommandMap.get(subcommandName) != null)
            && (command = "settings".equals(subcommandName) ? this.settingsCommand : (Command2)this.subcommandMap.get(subcommandName)) != null) {
          try {
            this.removeSubcommand(commandButton, command);
            replaced = true;
          } catch (Exception ex) {              
          }
        }
        if (!replaced) {
          super.removeCommand(commandButton);
        }
      }
      this.dynamicCommands.removeAllElements();
    }
    // The id map is cleared only after the loop above, which needs it to find each parent.
    this.subcommandMap.clear();
    
    // addItem fills subcommandMap again as each Response with an id is added. A Response can
    // therefore nest only under a parent that comes earlier in this list.
    this.dynamicCommands = this.pageController.getCommandList();
    if (this.dynamicCommands != null && this.dynamicCommands.size() > 0) {
      for (int i1 = 0; i1 < this.dynamicCommands.size(); i1++) {
        this.addItem((Command2)this.dynamicCommands.elementAt(i1));
      }
    }
    
    String[] credentials = null;
    // Entries have the form key=value, and only uid, ac, un and pw are stored. For example, ac=7
    // sets the activation ID to 7, while an entry that does not split into exactly two parts is
    // skipped.
    if ((credentials = this.pageController.getCredentials()) != null) {
      VelsaTorPreferences preferences = (VelsaTorPreferences)AppContext.getPreferencesStore().getPreferences();
      for (int i1 = 0; i1 < credentials.length; i1++) {
        String[] splitCredentials;
        if ((splitCredentials = DisplayHelper.split(credentials[i1], '=')) != null && splitCredentials.length == 2) { // entries have the form key=value
          if ("uid".equals(splitCredentials[0])) {
            preferences.setUserID(splitCredentials[1]);
          } else if ("ac".equals(splitCredentials[0])) {
            preferences.setActivationID(splitCredentials[1]);
          } else if ("un".equals(splitCredentials[0])) {
            preferences.setUsername(splitCredentials[1]);
          } else if ("pw".equals(splitCredentials[0])) {
            preferences.setPassword(splitCredentials[1]);
          }
        }
      }
      // Activation is flagged and saved even when no entry matched. The handler's credentials are
      // cleared so later completions do not store them again. A failure here is only printed.
      try {
        preferences.setMidletActivated(true);
        AppContext.getPreferencesStore().setPreferences(preferences);
        this.pageController.setCredentials(null);
        if (!this.menuBuilt) {
          this.addActivatedCommands();
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    String s = this.pageController.getAlertText();
    // Nothing is shown while a browser-kind alert is up. Otherwise the page's alert text is shown
    // over this panel if there is any, else the panel itself.
    if (!AppContext.getAlertManager().isAlertOfType(ComponentKind.BROWSER)) {
      if (s != null) {
        AppContext.getAlertManager().showInfo(s, -2, this);
      } else {
        AppContext.getAlertManager().showScreen(this);
      }
    }

    VelsaTorPreferences preferences = (VelsaTorPreferences)AppContext.getPreferencesStore().getPreferences();
    // The start sound plays only on the first completed load, and only when the audio-at-startup
    // setting is 0.
    if (this.firstLaunch && preferences.getPlayAudioAtStartup() == 0) {
      try {
        // The MP3 resource is tried first and the MIDI one second. Each player goes through
        // realize and prefetch before start.
        this.audioStream = this.getClass().getResourceAsStream("/start.mp3");
        this.audioPlayer = Manager.createPlayer(this.audioStream, "audio/mpeg");
        this.audioPlayer.addPlayerListener(this);
        this.audioPlayer.realize();
        this.audioPlayer.prefetch();
        this.audioPlayer.start();
      } catch (Exception ex2) {
        // the MP3 player and its stream give way to the fallback
        if (this.audioPlayer != null) {
          this.audioPlayer.close();
          this.audioPlayer = null;
        }
        try {
          this.audioStream.close();
        } catch (Exception ex) {}
        try {
          this.audioStream = this.getClass().getResourceAsStream("/start_midi.mid");
          this.audioPlayer = Manager.createPlayer(this.audioStream, "audio/midi");
          this.audioPlayer.addPlayerListener(this);
          this.audioPlayer.realize();
          this.audioPlayer.prefetch();
          this.audioPlayer.start();
        } catch (Exception ex3) {
        } 
      } 
      if (this.audioPlayer != null) {
        // a player may offer no volume control (getControl gives null), and one that failed to
        // realize throws here
        try {
          VolumeControl volume = (VolumeControl)this.audioPlayer.getControl("VolumeControl");
          // setLevel takes the media API's 0 to 100 scale.
          if (volume != null) volume.setLevel(70);
          this.audioPlayer.start();
        } catch (Exception ex) {
        } 
      } else {
        try {
          // With no player at all, Manager.playTone plays MIDI note 60 for 1000 ms at volume 100.
          Manager.playTone(60, 1000, 100);
        } catch (Exception ex2) {
        } 
      } 
    } 
    // Stored payment transactions are handed to the payment screen under the key oldTransactions
    // in its params table, and that screen is then shown.
    if (this.firstLaunch && preferences.getPaymentTransactions() != null && preferences.getPaymentTransactions().size() > 0) {
      Hashtable hashtable;
      (hashtable = new Hashtable()).put("oldTransactions", preferences.getPaymentTransactions());
      PurchaseScreen screen = (PurchaseScreen)AppContext.getDisplayableManager().getDisplayable("payment");
      screen.params = hashtable;
      AppContext.getAlertManager().showScreen(screen);
    } 
    // Cleared last, so every first-load check above still sees it as true.
    this.firstLaunch = false;
  }

  /**
   * Shows the bars again, applies the back-command rule from onComplete, resumes the location
   * keep-alive and reports the error. A SecurityException gets its own message. currentUrl is left
   * alone, so it still names the last page that completed.
   */
  public final void onError(Exception e) {
    super.bottomBar.setVisible(true);
    if (this.popupOpen) {
      super.menuSlot.setVisible(true);
    }
    if (this.firstLaunch || this.currentUrl.startsWith("http://mobile.portal.example/mobile/groups.aspx?sid=41")) {
      this.mainPageLoaded = false;      
      this.removeItem(this.backCommand);
    } else if (!this.mainPageLoaded) {
      this.mainPageLoaded = true;
      this.addItem(this.backCommand);
    }
    LocationProvider2.getInstance().setKeepAliveActive(true);
    String s = LocalizedStrings.getString(56);
    if (e instanceof SecurityException) {
      s = LocalizedStrings.getString(171);
    }
    AppContext.getAlertManager().showError(s, -2, this);
  }

  /**
   * Returns the last URL that completed, not one that is still loading.
   */
  public final String getUrl() {
    return this.currentUrl;
  }

  /**
   * When this panel is not current, the browser's current URL is parked instead. stop then loads
   * it through loadUrl rather than calling reload.
   */
  public final void reloadPage() {
    if(this != AppContext.getAlertManager().getCurrentScreen()) {
      this.pendingUrl = this.browser.getCurrentUrl();
      return;
    }
    
    this.browser.reload();
  }

  /**
   * Fixed commands are matched by identity first. Any other command is handled only if it is a
   * page-declared Response, and then by its status code.
   */
  public final void commandAction(Command2 command, Screen screen) {
    String s;
    if(command == this.refreshCommand) {
      this.reloadPage();
      return;
    } else if(command == exitCommand) {
      AppContext.getAlertManager().showExitPrompt();
      return;
    } else if(command == backCommand) {
      this.browser.stepBack();
      return;
    } else if (command == this.groupsCommand) {
      this.loadUrl("http://mobile.portal.example/mobile/groups.aspx?sid=41");
      return;
    } else if (command == this.preferencesCommand) {
      AppContext.getAlertManager().showScreenByName("preferences");
      return;
    } else if (command == this.localeCommand) {
      AppContext.getAlertManager().showScreenByName("locale");
      return;
    } else if(command == this.aboutCommand) {
      AppContext.getAlertManager().showScreenByName("about");
      return;
    } else if (command == this.geocodingCommand) {
      AppContext.getAlertManager().showScreenByName("geocoding");
      return;
    } else if(command == visibilityCommand) {
      this.browser.loadUrl(this.browser.resolveUrl("http://mobile.portal.example/mobile/visibility.aspx?history=0"));
      return;
    } else if(command == helpCommand) {
      AppContext.getAlertManager().showAlert(LocalizedStrings.getString(78), new StringBuffer().append("http://mobile.portal.example/mobile/help.aspx;referer=").append(this.currentUrl).toString(), null, ComponentKind.BROWSER, null, null, -2, null);
      return;
    } else if(command == this.clearCommand) {
      AppContext.getAlertManager().showOrUpdateAlert(null, LocalizedStrings.getString(58), null, null);
      ResourceCache.getInstance().clear();
      this.loadUrl("http://mobile.portal.example/mobile/groups.aspx?sid=41");
      browser.stopPlayback();
      return;
    } else if(command == this.locationOffCommand) {
      LocationProvider2.getInstance().stopPeriodicUpdates();
      
      try {
        this.removeItem(this.settingsCommand);
        this.removeItem(this.locationOffCommand);
        this.removeItem(this.locationOnCommand);
        this.removeItem(this.preferencesCommand);
        this.removeItem(this.aboutCommand);
      } catch(Exception ex) {        
      }
      this.addItem(this.settingsCommand);
      this.addSubcommand(this.locationOnCommand, this.settingsCommand);
      this.addSubcommand(this.preferencesCommand, this.settingsCommand);
      this.addSubcommand(this.aboutCommand, this.settingsCommand);
      return;
    } else if(command == this.locationOnCommand) {
      LocationProvider2 locator;
      (locator = LocationProvider2.getInstance()).setStatus(2);
      locator.startPeriodicUpdates();
      try {
        this.removeItem(this.settingsCommand);
        this.removeItem(this.locationOffCommand);
        this.removeItem(this.locationOnCommand);
        this.removeItem(this.preferencesCommand);
        this.removeItem(this.aboutCommand);
      } catch(Exception ex) {        
      }
      this.addItem(this.settingsCommand);
      this.addSubcommand(this.locationOffCommand, this.settingsCommand);
      this.addSubcommand(this.preferencesCommand, this.settingsCommand);
      this.addSubcommand(this.aboutCommand, this.settingsCommand);
      return;
    }
    if(!(command instanceof Response)) {
      return;
    }
    
    Response response;
    switch((response = (Response)command).getStatusCode()) {
      // Status 0 loads the href header, resolved against the browser. Without an href nothing
      // happens.
      case 0:
        if ((s = response.getHeader("href")) != null) {
          this.browser.loadUrl(this.browser.resolveUrl(s));
          return;
        }
        break;
      // Statuses 10 and 11 toggle the browser overlay, using the size header as an index; for
      // status 11 the third overlay argument is true. The pressed Response is replaced by one with
      // the same status and size but the other label, so pressing that one toggles back.
      case 10:
      case 11:
        String size;
        if((size = response.getHeader("size")) != null) {
          boolean showOverlay = !this.browser.isOverlay();
          // parseInt throws when the size header is not a number.
          int index = Integer.parseInt(size);
          this.browser.setOverlay(index, showOverlay, response.getStatusCode() == 11);
          this.removeItem(command);
          this.dynamicCommands.removeElement(command);

          s = LocalizedStrings.getString(92);
          if (showOverlay) {
            s = LocalizedStrings.getString(79);
          }

          Response response2;
          (response2 = new Response(s, Command.SCREEN, 13, response.getStatusCode())).setHeader("size", size);
          this.addItem(response2);
          this.dynamicCommands.addElement(response2);

          // Turning the overlay on with an index below the history size goes back to history entry
          // 0 and redoes the layout. For example, size 2 with five entries does this. Turning the
          // overlay off reloads the page instead.
          if(showOverlay && index < this.browser.historySize()) {
            this.browser.goBack(0);
            this.refreshLayout();
            return;
          }

          if(!showOverlay) {
            this.reloadPage();            
          }

        }
        break;
    }
    return;
  }

  public final boolean isReady() {
    return true;
  }

  /**
   * Runs a parked load if there is one. Only when none is parked does it show the screen-info box,
   * and then only if screen info is enabled.
   */
  public final void stop() {
    if(this.pendingUrl != null) {
      this.loadUrl(this.pendingUrl);
      this.pendingUrl = null;
      return;
    }
    
    if(AppContext.getAlertManager().isScreenInfoShown()) {
      ScreenInfoBox.setVisible(true);
    }
  }

  public final void start() {    
  }

  public final void setParams(Hashtable hashtable) {
  }

  public final void onHidden() {
    super.onHidden();
  }

  /**
   * After end of media, a player rests in the PREFETCHED state. The player and its stream are then
   * closed and the player field is nulled, ready for a new player.
   */
  public final void playerUpdate(Player player, String event, Object eventData) {
    if (player.getState() == Player.PREFETCHED && event.equals(PlayerListener.END_OF_MEDIA)) {
      if (this.audioStream != null) {
        try {
          this.audioStream.close();
        } catch (Exception ex) {}
      }
      this.audioPlayer.close();
      this.audioPlayer = null;
    }
  }

  protected final boolean handleKeyPressed(int keyCode, int action) {
    boolean handled = false;
    Item item;
    
    // On FIRE, the focused item comes from the menu slot when the slot is expanded, else from the
    // browser. It is then followed down through nested containers to the innermost focused item.
    if (action == Canvas.FIRE) {
      if(super.menuSlot.expanded) {
        item = super.menuSlot.getFocusedItem();
      } else {
        item = this.browser.getFocusedItem();
      }
      
      if (item != null) {
        while (item instanceof Container2) {
          item = ((Container2)item).getFocusedItem();
        }
        if (item != null) {
          String href = (String)item.getAttribute("href");
          String id = (String)item.getAttribute("id");
          // Only an item with an href and the id advLink is handled here. Its target picks the
          // picture, audio or video viewer command, and any other target picks the default
          // command.
          if (href != null && "advLink".equals(id)) {
            String target = (String)item.getAttribute("target");
            Command2 linkTarget = BaseTagHandler.defaultCommand;
            if ("_picviewer".equalsIgnoreCase(target)) {
              linkTarget = PageTagHandler.picViewer;
            } else if ("_audplayer".equalsIgnoreCase(target)) {
              linkTarget = PageTagHandler.audioPlayer;
            } else if ("_vidplayer".equalsIgnoreCase(target)) {
              linkTarget = PageTagHandler.videoPlayer;
            }
            this.pageController.handleAction(linkTarget, item);
            handled = true;
          }
        }
      }
    }
    // Every other key or item goes to the panel. An exception there counts as not handled.
    if (!handled) {
      try {
        return super.handleKeyPressed(keyCode, action);
      } catch (Exception ex) {        
        return false;
      }
    }
    return true;
  }

  /**
   * Expands the menu slot and attaches item in slot 32. popupOpen then makes the next onComplete
   * or onError show the menu slot rather than expand it.
   */
  public final void showPopup(Item item) {
    super.menuSlot.expand();
    this.attachSlot(32, item);
    this.popupOpen = true;
  }

  public final void applyClipStyle(Attributes attributes, boolean clip) {
    super.applyClipStyle(attributes, clip);
    
    if(!clip) {
      this.lastConfig = attributes;
    }
    
    // Applying the remembered style after every call keeps a clip style from overriding the colors
    // of the last full style.
    if(this.lastConfig != null) {
      applyStyle2(this.lastConfig);
    }
  }
  
  /**
   * Only a non-null background or border replaces the panel's field, and border becomes the
   * foreground. The bottom bar gets the whole attribute set.
   */
  private void applyStyle2(Attributes attributes) {
    if(attributes.background != null) {
      this.background = attributes.background;
    }

    if(attributes.border != null) {
      this.foreground = attributes.border;
    }
    
    super.bottomBar.applyStyle(attributes, false);
    this.refreshLayout();  
  }

  public final void sizeChanged(int width, int height) {
    super.sizeChanged(width, height);

    // Reapplies the remembered style, so its colors and bottom-bar style carry over a resize.
    if(this.lastConfig != null) {
      applyStyle2(this.lastConfig);
    }
  }
  
  /**
   * A Response not yet marked analyzed is indexed by its id header. If its subcommand header names
   * settings or an id already indexed, it is marked and added under that parent. Anything else
   * goes top-level: a Response with an unknown parent, or one already marked. For example, id a
   * with subcommand settings goes under settings and can then parent a Response whose subcommand
   * is a.
   */
  public final void addItem(Command2 command) {
    if(command instanceof Response) {
      Response response;
      if (((response = (Response)command).getHeader("analyzed") == null)) {
        Command2 commandButton;
        String id = response.getHeader("id"), subcommand = response.getHeader("subcommand");
        if (id != null) {
          this.subcommandMap.put(id, response);
        }        
        if (subcommand != null && subcommand.length() > 0) {
          commandButton = null;
          if ("settings".equals(subcommand)) {
            commandButton = this.settingsCommand;
          }
          else if (commandButton == null) {
            commandButton = (Command2)this.subcommandMap.get(subcommand);
          }
          if (commandButton != null) {
            response.setHeader("analyzed", "true");
            super.addSubcommand(response, commandButton);
            return;
          }
        }
      }
    }
    
    super.addCommand(command);
  }

  public final void removeItem(Command2 command) {
    super.removeCommand(command);
  }
  
  public final void setTitle(String title) {
    // With a brand header as the title item, only its inner title text changes, and nothing
    // changes if it has no inner title. Otherwise the panel sets the title.
    if(this.titleItem != null && this.titleItem instanceof BrandHeaderPanel) {
      BrandHeaderPanel header = (BrandHeaderPanel)this.titleItem;
      if (header.titleItem != null) {
        header.titleItem.setText(title);
      }
      return;
    }
    super.setTitle(title);
  }
  
  public final void setContent(Item item) {
    super.setContent(item);
  }
}
