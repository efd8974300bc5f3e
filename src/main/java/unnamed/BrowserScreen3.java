package unnamed;

import com.velsator.mobile.config.VelsaTorPreferences;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class BrowserScreen3 extends SoftKeyPanel implements Settable, CommandHandler, Callback, PlayerListener {
  private boolean firstLaunch = true;
  private InputStream audioStream = null;
  private Player audioPlayer = null;
  private BrowserScreen browser = null;
  private PageTagHandler pageController = null;
  private String currentUrl = null;
  private String requestedUrl = null;
  private Form pageFrame = null;
  private boolean popupOpen = false;
  private Vector dynamicCommands = null;
  private Attributes lastConfig = null;

  {
    // the instance is not kept
    new TextItem(null, null, 3, ThemeStyles.aC);
  }
  
  private String pendingUrl = null;

  private Command2 
      menuCommand = new Command2(LocalizedStrings.getString(65), 2, 2),
      groupsCommand = new Command2(LocalizedStrings.getString(80), 1, 100),
      refreshCommand = new Command2(LocalizedStrings.getString(87), 1, 120),
      settingsCommand = new Command2(LocalizedStrings.getString(91), 1, 160),
      syncCommand = new Command2(LocalizedStrings.getString(94), 1, 135),
      disconnectCommand = new Command2(LocalizedStrings.getString(95), 1, 135),
      visibilityCommand = new Command2(LocalizedStrings.getString(100), 1, 140),
      preferencesCommand = new Command2(LocalizedStrings.getString(86), 1, 160),
      clearCommand = new Command2(LocalizedStrings.getString(69), 1, 175),
      aboutCommand = new Command2(LocalizedStrings.getString(63), 1, 180),
      geocodingCommand = new Command2(LocalizedStrings.getString(77), 1, 150),
      helpCommand = new Command2(LocalizedStrings.getString(78), 1, 190),
      localeCommand = new Command2(LocalizedStrings.getString(68), 1, 175),
      exitCommand = new Command2(LocalizedStrings.getString(75), 7, 200);
  
  private Hashtable subcommandMap = new Hashtable();

  private boolean mainPageLoaded = false, menuBuilt = false;

  public BrowserScreen3(String name) {
    super(null, ThemeStyles.D);
    initialize();
  }

  private void initialize() {
    this.browser = new BrowserScreen(ThemeStyles.y);
    this.browser.addListener(this);
    this.browser.addListener(new DirectConnectionFactory("http"));
    this.browser.addListener(new DirectConnectionFactory("https"));
    this.browser.addListener(new PlatformConnector(AppContext.getMidlet()));
    this.browser.addListener(new TelDialer(AppContext.getMidlet()));
    this.browser.addListener(new SmsLinkHandler(AppContext.getMidlet()));
    this.browser.addListener(new DisplayConnection(AppContext.getMidlet()));
    this.browser.addListener(new LandmarkExporter("map"));
    this.browser.addListener(new QueryConnector("capture"));
    
    this.pageController = new PageTagHandler((LinkTarget)this.browser.findComponent("div"));
    this.pageController.registerHandlers(this.browser);
    
    this.addComponent(this.browser);
    this.pageFrame = new Form(false, ThemeStyles.aU);
    TextItem textItem = new TextItem(null, null, 3);
    this.pageFrame.addComponent(textItem);
    this.setMenu(32, this.pageFrame);
    
    this.addItem(this.exitCommand);
    if(((VelsaTorPreferences)AppContext.getPreferences().get()).isMidletActivated()) {
      this.addActivatedCommands();
    }
        
    this.addListener(this);
    
    String unit = ((SettingsForm)AppContext.getDisplayableManager().getDisplayable("preferences")).getSelectedUnit();
    AppContext.getAlertManager().showMessage(LocalizedStrings.wrapString(9, unit));
    AppContext.getAlertManager().setScreenInfo(((VelsaTorPreferences)AppContext.getPreferences().get()).getScreeninfoVisibility() == 1);
    this.browser.goBack(this.menuCommand);
  }

  private void addActivatedCommands() {
    this.addItem(this.groupsCommand);
    this.addItem(this.geocodingCommand);
    this.addItem(this.settingsCommand);
    
    LocationProvider2 locator;
    if ((locator = LocationProvider2.getInstance()).isRunning() && locator.getSavedPosition() == null) {
      this.addSubcommand(this.syncCommand, this.settingsCommand);
    }
    this.addSubcommand(this.preferencesCommand, this.settingsCommand);
    this.addSubcommand(this.localeCommand, this.settingsCommand);
    this.addSubcommand(this.clearCommand, this.settingsCommand);
    this.addSubcommand(this.aboutCommand, this.settingsCommand);
    this.addItem(this.helpCommand);
    
    this.menuBuilt = true;
  }

  public final void loadUrl(String url) {
    if(this != AppContext.getAlertManager().isShowing()) {
      this.pendingUrl = url;
      return;
    }
    
    this.browser.navigateTo(this.browser.resolveUrl(url));
  }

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
    super.menuSlot.layoutMenu();
    super.bottomBar.setVisible(true);
    super.bottomBar.layoutMenu();
    if (!this.menuBuilt && ((VelsaTorPreferences)AppContext.getPreferences().get()).isMidletActivated()) {
      this.addActivatedCommands();
    }
    if (this.firstLaunch || this.currentUrl.equals("http://mobile.portal.example/mobile/groups.aspx?sid=41")) {
      this.mainPageLoaded = false;      
      this.removeItem(this.menuCommand);
    } else if (!this.mainPageLoaded && this.browser.isPageLoaded()) {
      this.mainPageLoaded = true;
      this.addItem(this.menuCommand);
    }
    LocationProvider2.getInstance().setKeepAliveActive(true);
    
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
            this.replaceCommand(commandButton, command);
            replaced = true;
          } catch (Exception ex) {              
          }
        }
        if (!replaced) {
          super.removeItem(commandButton);
        }
      }
      this.dynamicCommands.removeAllElements();
    }
    this.subcommandMap.clear();
    
    this.dynamicCommands = this.pageController.getCommandList();
    if (this.dynamicCommands != null && this.dynamicCommands.size() > 0) {
      for (int i1 = 0; i1 < this.dynamicCommands.size(); i1++) {
        this.addItem((Command2)this.dynamicCommands.elementAt(i1));
      }
    }
    
    String[] credentials = null;
    if ((credentials = this.pageController.getCredentials()) != null) {
      VelsaTorPreferences preferences = (VelsaTorPreferences)AppContext.getPreferences().get();
      for (int i1 = 0; i1 < credentials.length; i1++) {
        String[] splitCredentials;
        if ((splitCredentials = StringUtil.split(credentials[i1], '=')) != null && splitCredentials.length == 2) { // entries have the form key=value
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
      try {
        preferences.setMidletActivated(true);
        AppContext.getPreferences().save(preferences);
        this.pageController.setCredentials((String[])null);
        this.addActivatedCommands();
      }
      catch (Exception ex) {
        Exception ex1 = ex;
        ex.printStackTrace();
      }
    }
    String s = this.pageController.getAlertText();
    if (!AppContext.getAlertManager().isShowing(ComponentKind.BROWSER)) {
      if (s != null) {
        AppContext.getAlertManager().showMessage(s, -2, this);
      } else {
        AppContext.getAlertManager().showMessage(this);
      }
    }

    VelsaTorPreferences preferences = (VelsaTorPreferences)AppContext.getPreferences().get();
    if (this.firstLaunch && preferences.getPlayAudioAtStartup() == 0) {
      BrowserScreen3 browserScreen3 = this;
      try {
        browserScreen3.audioStream = browserScreen3.getClass().getResourceAsStream("/start.mp3");
        browserScreen3.audioPlayer = Manager.createPlayer(browserScreen3.audioStream, "audio/mpeg");
        browserScreen3.audioPlayer.addPlayerListener(browserScreen3);
        browserScreen3.audioPlayer.realize();
        browserScreen3.audioPlayer.prefetch();
        browserScreen3.audioPlayer.start();
      } catch (Exception ex2) {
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
      if (browserScreen3.audioPlayer != null) {
        ((VolumeControl)browserScreen3.audioPlayer.getControl("VolumeControl")).setLevel(70);
        try {
          browserScreen3.audioPlayer.start();
        } catch (MediaException ex) {
        } 
      } else {
        try {
          Manager.playTone(60, 1000, 100);
        } catch (Exception ex2) {
        } 
      } 
    } 
    if (this.firstLaunch && preferences.getPaymentTransactions() != null && preferences.getPaymentTransactions().size() > 0) {
      Hashtable hashtable;
      (hashtable = new Hashtable()).put("oldTransactions", preferences.getPaymentTransactions());
      PurchaseScreen screen = (PurchaseScreen)AppContext.getDisplayableManager().getDisplayable("payment");
      screen.params = hashtable;
      AppContext.getAlertManager().showMessage(screen);
    } 
    this.firstLaunch = false;
  }

  public final void onError(Exception e) {
    super.bottomBar.setVisible(true);
    if (this.popupOpen) {
      super.menuSlot.setVisible(true);
    }
    if (this.firstLaunch || this.currentUrl.startsWith("http://mobile.portal.example/mobile/groups.aspx?sid=41")) {
      this.mainPageLoaded = false;      
      this.removeItem(this.menuCommand);
    } else if (!this.mainPageLoaded) {
      this.mainPageLoaded = true;
      this.addItem(this.menuCommand);
    }
    LocationProvider2.getInstance().setKeepAliveActive(true);
    String s = LocalizedStrings.getString(56);
    if (e instanceof SecurityException) {
      s = LocalizedStrings.getString(171);
    }
    AppContext.getAlertManager().showError(s, -2, this);
  }

  public final String getUrl() {
    return this.currentUrl;
  }

  public final void reloadPage() {
    if(this != AppContext.getAlertManager().isShowing()) {
      this.pendingUrl = this.browser.getCurrentUrl();
      return;
    }
    
    this.browser.reload();
  }

  public final void commandAction(Command2 command, Screen screen) {
    String s;
    if(command == this.refreshCommand) {
      this.reloadPage();
      return;
    } else if(command == exitCommand) {
      AppContext.getAlertManager().back();
      return;
    } else if(command == menuCommand) {
      this.browser.showCommands();
      return;
    } else if (command == this.groupsCommand) {
      this.loadUrl("http://mobile.portal.example/mobile/groups.aspx?sid=41");
      return;
    } else if (command == this.preferencesCommand) {
      AppContext.getAlertManager().showScreen("preferences");
      return;
    } else if (command == this.localeCommand) {
      AppContext.getAlertManager().showScreen("locale");
      return;
    } else if(command == this.aboutCommand) {
      AppContext.getAlertManager().showScreen("about");
      return;
    } else if (command == this.geocodingCommand) {
      AppContext.getAlertManager().showScreen("geocoding");
      return;
    } else if(command == visibilityCommand) {
      this.browser.navigateTo(this.browser.resolveUrl("http://mobile.portal.example/mobile/visibility.aspx?history=0"));
      return;
    } else if(command == helpCommand) {
      AppContext.getAlertManager().showMessage(LocalizedStrings.getString(78), new StringBuffer().append("http://mobile.portal.example/mobile/help.aspx;referer=").append(this.currentUrl).toString(), null, ComponentKind.BROWSER, null, null, -2, null);
      return;
    } else if(command == this.clearCommand) {
      AppContext.getAlertManager().showMessage(null, LocalizedStrings.getString(58), null, null);
      ResourceCache.getInstance().clear();
      this.loadUrl("http://mobile.portal.example/mobile/groups.aspx?sid=41");
      browser.stopPlayback();
      return;
    } else if(command == this.syncCommand) {
       LocationProvider2 locator;
      (locator = LocationProvider2.getInstance()).stopPeriodicUpdates();
      
      try {
        this.removeItem(this.settingsCommand);
        this.removeItem(this.syncCommand);
        this.removeItem(this.disconnectCommand);
        this.removeItem(this.preferencesCommand);
        this.removeItem(this.aboutCommand);
      } catch(Exception ex) {        
      }
      this.addItem(this.settingsCommand);
      this.addSubcommand(this.disconnectCommand, this.settingsCommand);
      this.addSubcommand(this.preferencesCommand, this.settingsCommand);
      this.addSubcommand(this.aboutCommand, this.settingsCommand);
      return;
    } else if(command == this.disconnectCommand) {
      LocationProvider2 locator;
      (locator = LocationProvider2.getInstance()).setStatus(2);
      locator.startPeriodicUpdates();
      try {
        this.removeItem(this.settingsCommand);
        this.removeItem(this.syncCommand);
        this.removeItem(this.disconnectCommand);
        this.removeItem(this.preferencesCommand);
        this.removeItem(this.aboutCommand);
      } catch(Exception ex) {        
      }
      this.addItem(this.settingsCommand);
      this.addSubcommand(this.syncCommand, this.settingsCommand);
      this.addSubcommand(this.preferencesCommand, this.settingsCommand);
      this.addSubcommand(this.aboutCommand, this.settingsCommand);
      return;
    }
    if(!(command instanceof Response)) {
      return;
    }
    
    Response response;
    switch((response = (Response)command).getStatusCode()) {
      case 0:
        if ((s = response.getHeader("href")) != null) {
          this.browser.navigateTo(this.browser.resolveUrl(s));
          return;
        }
        break;
      case 10:
      case 11:
        String size;
        if((size = response.getHeader("size")) != null) {
          boolean z = !this.browser.isOverlay();
          int parseInt = Integer.parseInt(size);
          this.browser.setOverlay(parseInt, z, response.getStatusCode() == 11);
          this.removeItem(command);
          this.dynamicCommands.removeElement(command);

          s = LocalizedStrings.getString(92);
          if (z) {
            s = LocalizedStrings.getString(79);
          }

          Response response2;
          (response2 = new Response(s, 1, 13, response.getStatusCode())).setHeader("size", size);
          this.addItem(response2);
          this.dynamicCommands.addElement(response2);

          if(z && parseInt < this.browser.historySize()) {
            this.browser.goBack(0);
            this.refreshLayout();
            return;
          }

          if(!z) {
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

  public final void stop() {
    if(this.pendingUrl != null) {
      this.loadUrl(this.pendingUrl);
      this.pendingUrl = null;
      return;
    }
    
    if(AppContext.getAlertManager().isVisible()) {
      ScreenManager.setVisible(true);
    }
  }

  public final void start() {    
  }

  public final void setParams(Hashtable hashtable) {
  }

  public final void onHide() {
    super.onHide();
  }

  public final void playerUpdate(Player player, String event, Object eventData) {
    if (player.getState() == 300 && event.equals("endOfMedia")) {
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
    
    // 8 is the fire action
    if (action == 8) {
      if(super.menuSlot.expanded) {
        item = super.menuSlot.getFocusedComponent();
      } else {
        item = this.browser.getFocusedComponent();
      }
      
      if (item != null) {
        while (item instanceof Form) {
          item = ((Form)item).getFocusedComponent();
        }
        if (item != null) {
          String href = (String)item.getAttribute("href");
          String id = (String)item.getAttribute("id");
          if (href != null && "advLink".equals(id)) {
            String target = (String)item.getAttribute("target");
            Command2 linkTarget = LinkTarget.defaultTarget;
            if ("_picviewer".equalsIgnoreCase(target)) {
              linkTarget = PageTagHandler.picViewer;
            } else if ("_audplayer".equalsIgnoreCase(target)) {
              linkTarget = PageTagHandler.audioPlayer;
            } else if ("_vidplayer".equalsIgnoreCase(target)) {
              linkTarget = PageTagHandler.videoPlayer;
            }
            this.pageController.openLink(linkTarget, item);
            handled = true;
          }
        }
      }
    }
    if (!handled) {
      try {
        return super.handleKeyPressed(keyCode, action);
      } catch (Exception ex) {        
        return false;
      }
    }
    return true;
  }

  public final void showPopup(Item item) {
    super.menuSlot.expand();
    this.setMenu(32, item);
    this.popupOpen = true;
  }

  public final void applyClipStyle(Attributes attributes, boolean clip) {
    super.applyClipStyle(attributes, clip);
    
    if(!clip) {
      this.lastConfig = attributes;
    }
    
    if(this.lastConfig != null) {
      applyStyle2(this.lastConfig);
    }
  }
  
  private void applyStyle2(Attributes attributes) {
    if(attributes.background != null) {
      this.background = attributes.background;
    }

    if(attributes.foreground != null) {
      this.foreground = attributes.foreground;
    }
    
    super.bottomBar.applyAttributes(attributes, false);
    this.refreshLayout();  
  }

  public final void sizeChanged(int width, int height) {
    super.sizeChanged(width, height);

    if(this.lastConfig != null) {
      applyStyle2(this.lastConfig);
    }
  }
  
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
    
    super.addItem(command);
  }

  public final void removeItem(Command2 command) {
    super.removeItem(command);
  }
  
  public final void setTitle(String title) {
    if(this.container != null && this.container instanceof BrandHeaderPanel) {
      BrandHeaderPanel header = (BrandHeaderPanel)this.container;
      if (header.titleLabel != null) {
        header.titleLabel.setText(title);
      }
      return;
    }
    super.setTitle(title);
  }
  
  public final void setContent(Item item) {
    super.setContent(item);
  }
}
