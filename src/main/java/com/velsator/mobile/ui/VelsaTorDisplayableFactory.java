/*
 * Maps a displayable name to a ready-built screen for the mobile UI. createDisplayable compares
 * the name, ignoring case, against the DISPLAYABLE_NAME constants and builds the matching screen,
 * giving most of them a branded header from getTitle. A name that matches no constant is treated
 * as a URL and loaded into one browser form held in browserForm, which is reused across calls
 * until clearCache drops it. getAlert and getAlertGauge restyle or replace the superclass alerts
 * for browser, action-sheet and gauge kinds, and setScreenInfo forwards a title and logo to
 * ScreenInfoBox.
 */
package com.velsator.mobile.ui;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.ActionHandler;
import unnamed.ActivationScreen;
import unnamed.AboutForm;
import unnamed.AlertScreen;
import unnamed.AnimationItem;
import unnamed.BrandHeaderPanel;
import unnamed.BrowserAlert;
import unnamed.BrowserForm;
import unnamed.Command2;
import unnamed.CommandHandler;
import unnamed.ComponentKind;
import unnamed.DisplayHelper;
import unnamed.DisplayableFactory;
import unnamed.ExitScreen;
import unnamed.FileBrowserForm;
import unnamed.Form;
import unnamed.GeocodeForm;
import unnamed.InfoScreen;
import unnamed.Item;
import unnamed.LanguageScreen;
import unnamed.LocalizedStrings;
import unnamed.LocationProvider2;
import unnamed.LoginScreen;
import unnamed.OptionList;
import unnamed.PurchaseScreen;
import unnamed.ResultType;
import unnamed.ScreenInfoBox;
import unnamed.Screen;
import unnamed.SettingsForm;
import unnamed.SmsForm;
import unnamed.TextItem;
import unnamed.ThemeStyles;

/**
 * Builds on DisplayableFactory and reaches its clearCache, getAlert and getAlertGauge through
 * super, adding the styling and screen kinds below.
 */
public class VelsaTorDisplayableFactory extends DisplayableFactory{
    /**
     * Serves twice: as the page loaded for the services menu and, through
     * DISPLAYABLE_NAME_SERVICES, as that menu's displayable name.
     */
    public final static String  SERVICES_URL        = "http://mobile.portal.example/mobile/groups.aspx?sid=41";

    public final static String  GROUPS_URL          = "http://mobile.portal.example/mobile/groups.aspx";
    public final static String  REGISTRATION_URL    = "https://mobile.portal.example/mobile/registration.aspx";
    public final static String  WHYREGISTER_URL     = "http://mobile.portal.example/mobile/showcontent.aspx?cid=2&history=0";


    public final static String  PROFILES_URL        = "http://mobile.portal.example/mobile/profiles.aspx";
    public final static String  PROFILE_URL         = "http://mobile.portal.example/mobile/profile.aspx";
    public final static String  EDITPROFILE_URL     = "http://mobile.portal.example/mobile/processmsg.aspx";

    public final static String  VISIBILITY_URL      = "http://mobile.portal.example/mobile/visibility.aspx?history=0";
    public final static String  HELP_URL            = "http://mobile.portal.example/mobile/help.aspx";

    public final static String  DISPLAYABLE_NAME_ACTIVATION             = "activation";
    public final static String  DISPLAYABLE_NAME_LOGIN                  = "login";
    public final static String  DISPLAYABLE_NAME_LOGIN_HELPER           = "login.helper";
    public final static String  DISPLAYABLE_NAME_MESSAGE                = "message";
    /**
     * Because this name is a URL that equals none of the other constants, a request for it falls
     * through every explicit branch of createDisplayable into the default branch, which loads it
     * in the shared browser form.
     */
    public final static String  DISPLAYABLE_NAME_SERVICES               = SERVICES_URL;
    public final static String  DISPLAYABLE_NAME_BROWSER                = "browser";
    public final static String  DISPLAYABLE_NAME_PREFERENCES            = "preferences";
    public final static String  DISPLAYABLE_NAME_ABOUT                  = "about";
    public final static String  DISPLAYABLE_NAME_GEOCODING              = "geocoding";
    public final static String  DISPLAYABLE_NAME_FILESYSTEM             = "filesystem";
    public final static String  DISPLAYABLE_NAME_FILESYSTEMONLYDIRS     = "filesystemdirs";
    public final static String  DISPLAYABLE_NAME_SMS                    = "sms";
    public final static String  DISPLAYABLE_NAME_CONNECTIONSETTINGS     = "connection.settings";
    public final static String  DISPLAYABLE_NAME_BLUETOOTH              = "bluetooth";
    public final static String  DISPLAYABLE_NAME_LOCALE                 = "locale";
    public final static String  DISPLAYABLE_NAME_PAYMENT                = "payment";
    public final static String  DISPLAYABLE_NAME_SPLASHWL               = "splashwl";

    /**
     * Shared by the "browser" branch and the default URL branch of createDisplayable. It is built
     * lazily on first use and set back to null by clearCache.
     */
    protected BrowserForm browserForm = null;
    /**
     * Filled only by initNonFullScreenTitleContainer, which also registers it for location updates
     * and hands it to ScreenInfoBox.
     */
    private BrandHeaderPanel nonFullScreenTitleContainer = null;



    /*** public Constructor ***/
    public VelsaTorDisplayableFactory(){
        
    }

    
    /*** override Methods ***/  
    protected Screen createDisplayable(String displayableName) {

        // the activation displayable is special...

            if  (VelsaTorDisplayableFactory.DISPLAYABLE_NAME_ACTIVATION.equalsIgnoreCase(displayableName)){
                // activation
                // get the displayable
                Hashtable titleFlags = new Hashtable();
                // Passing a non-null map keeps getTitle from using its default map, so this header
                // gets the brand container and main image but no right icon.
                titleFlags.put("brand.container.key","true");
                titleFlags.put("main.image.key","true");

                ActivationScreen	activationScreen	= new ActivationScreen(null);
                // The header text comes from LocalizedStrings by index, so it follows the current
                // language.
                activationScreen.setTitleItem(getTitle(LocalizedStrings.getString(38),titleFlags));

                return activationScreen ;
            }
            else if (VelsaTorDisplayableFactory.DISPLAYABLE_NAME_LOGIN_HELPER.equalsIgnoreCase(displayableName)){
                // Built exactly like the login branch below, except that LoginScreen receives
                // false instead of true as its second argument.
                LoginScreen loginScreen = new LoginScreen(null, false);

                Hashtable titleFlags = new Hashtable();
                titleFlags.put("brand.container.key","true");
                titleFlags.put("main.image.key","true");
                loginScreen.setTitleItem(getTitle("Login",titleFlags));

                return loginScreen;
            }
            else if (VelsaTorDisplayableFactory.DISPLAYABLE_NAME_LOGIN.equalsIgnoreCase(displayableName)){
                Hashtable titleFlags = new Hashtable();
                titleFlags.put("brand.container.key","true");
                titleFlags.put("main.image.key","true");

                // Same header flags as the helper variant; only the boolean given to LoginScreen
                // differs.
                LoginScreen loginScreen      = new LoginScreen(null, true);
                loginScreen.setTitleItem(getTitle("Login",titleFlags));

                return loginScreen;
            }
            else if (VelsaTorDisplayableFactory.DISPLAYABLE_NAME_MESSAGE.equalsIgnoreCase(displayableName)){
                // exit message
                ExitScreen exitScreen = new ExitScreen("Message");
                // Unlike the other screens, the exit message gets no header from getTitle.
                return exitScreen;
            }
            else if (VelsaTorDisplayableFactory.DISPLAYABLE_NAME_PREFERENCES.equalsIgnoreCase(displayableName)){
                // settings
                SettingsForm    settingsForm  = new SettingsForm(null);
                // Null flags make getTitle fall back to its default header with brand container,
                // main image and right icon.
                settingsForm.setTitleItem(getTitle(LocalizedStrings.getString(270),null));
                return settingsForm;
            }
            else if (VelsaTorDisplayableFactory.DISPLAYABLE_NAME_ABOUT.equalsIgnoreCase(displayableName)){
                // about  Screen
                InfoScreen infoScreen = new InfoScreen(null);
                infoScreen.setTitleItem(getTitle(LocalizedStrings.getString(21),null));
                
                return infoScreen;
            }
            else if (VelsaTorDisplayableFactory.DISPLAYABLE_NAME_GEOCODING.equalsIgnoreCase(displayableName)){
                // geocode
                GeocodeForm     geocodeForm = new GeocodeForm(null);
                // The header is registered as a location listener inside getTitle, and the form
                // itself is registered just below.
                geocodeForm.setTitleItem(getTitle(LocalizedStrings.getString(149),null));

               //Register the geocode form with the location provider
               LocationProvider2.getInstance().addListener(geocodeForm);

                return geocodeForm;
            }
            else if ((VelsaTorDisplayableFactory.DISPLAYABLE_NAME_FILESYSTEMONLYDIRS.equalsIgnoreCase(displayableName)) || (VelsaTorDisplayableFactory.DISPLAYABLE_NAME_FILESYSTEM.equalsIgnoreCase(displayableName))){
                // Both file-browser names share this branch; the only differences are the title
                // text and the flags passed to FileBrowserForm.
                Vector    roots = new Vector();

                // Any exception from listing the roots is swallowed. The form then receives
                // whatever roots were added before the failure, possibly none.
                try{
                     for (Enumeration e = FileSystemRegistry.listRoots(); e.hasMoreElements(); ){
                          roots.addElement(e.nextElement());
                     }
                }
                catch (Exception e){
                }

                String title = "Select a file";
                if (VelsaTorDisplayableFactory.DISPLAYABLE_NAME_FILESYSTEMONLYDIRS.equalsIgnoreCase(displayableName))
                    title = "Select a directory";

                // The dirs-only test feeds the third argument directly and the fifth argument
                // inverted. "filesystemdirs" gives (true, false, false); "filesystem" gives
                // (false, false, true).
                FileBrowserForm fileBrowserForm = new FileBrowserForm(null,roots,  VelsaTorDisplayableFactory.DISPLAYABLE_NAME_FILESYSTEMONLYDIRS.equalsIgnoreCase(displayableName), false, !VelsaTorDisplayableFactory.DISPLAYABLE_NAME_FILESYSTEMONLYDIRS.equalsIgnoreCase(displayableName));
                fileBrowserForm.setTitleItem(getTitle(title, null));

                return fileBrowserForm;
            }
            else if (VelsaTorDisplayableFactory.DISPLAYABLE_NAME_SMS.equalsIgnoreCase(displayableName)){
                SmsForm smsForm = new SmsForm(null);
                smsForm.setTitleItem(getTitle("Send an SMS", null));
                return smsForm;
            }
            else if  (VelsaTorDisplayableFactory.DISPLAYABLE_NAME_BROWSER.equalsIgnoreCase(displayableName)){
                // Created only once. Later "browser" requests return the same instance, with
                // whatever page it last showed, and do not load a URL.
                if (browserForm == null){
                    browserForm = new BrowserForm(null);
                    Hashtable titleFlags = new Hashtable();
                    titleFlags.put("brand.container.key","true");
                    titleFlags.put("main.image.key","true");
                    titleFlags.put("right.icon.key","true");
                    titleFlags.put("left.icon.key","true");
                    
                    // The header text is a single space. The flags add both side icons to the
                    // brand container and main image.
                    browserForm.setTitleItem(getTitle(" ", titleFlags));

                }

            return browserForm;
            }
            else if (VelsaTorDisplayableFactory.DISPLAYABLE_NAME_LOCALE.equalsIgnoreCase(displayableName)){
                LanguageScreen languageScreen = new LanguageScreen(null);

                languageScreen.setTitleItem(getTitle(LocalizedStrings.getString(165),null));
                
                return languageScreen;
            }
            else if (VelsaTorDisplayableFactory.DISPLAYABLE_NAME_PAYMENT.equalsIgnoreCase(displayableName)){
                PurchaseScreen paymentScreen = new PurchaseScreen(null);

                paymentScreen.setTitleItem(getTitle(LocalizedStrings.getString(183),null));
                
                return paymentScreen;
            }
            else if (VelsaTorDisplayableFactory.DISPLAYABLE_NAME_SPLASHWL.equalsIgnoreCase(displayableName)){
                // Returns an AboutForm with no header. The credit text goes through
                // DisplayHelper.replaceAll with ". " and a newline before it is shown.
                return new AboutForm("CineGuide", "/mymovies.png", DisplayHelper.replaceAll("\u00a9 2008-2010 Example Company",". ","\n"));
            }
            // WE ASSUME BROWSER
            else  {
                // Reached by any name not matched above, including null, because equalsIgnoreCase
                // on each constant returns false for null.
                String urlToLoad = displayableName;

                // Same lazy construction as the "browser" branch, so both branches share one form
                // and one header.
                if (browserForm == null){
                    browserForm = new BrowserForm(null);
                    Hashtable titleFlags = new Hashtable();
                    titleFlags.put("brand.container.key","true");
                    titleFlags.put("main.image.key","true");
                    titleFlags.put("right.icon.key","true");
                    titleFlags.put("left.icon.key","true");

                    browserForm.setTitleItem(getTitle(" ", titleFlags));

                }

                // Null or the exact lowercase "main" becomes the services page. For example, a
                // null name loads the same page as DISPLAYABLE_NAME_SERVICES.
                if ((displayableName == null) || ("main".equals(displayableName)))
                    urlToLoad = "http://mobile.portal.example/mobile/groups.aspx?sid=41";

                // Runs on every call to this branch, including calls that reuse an existing form,
                // so the shared form moves to the requested URL each time.
                browserForm.loadUrl(urlToLoad);

            return browserForm;            }
    }

    /**
     * Because this is the services URL, opening the menu goes through the default branch of
     * createDisplayable and loads that page in the browser form.
     */
    protected String getMenuDisplayableName() {
        return DISPLAYABLE_NAME_SERVICES;
    }

    public AlertScreen getAlertGauge( String title, String text, String param,
                                             Command2[] cmdL, CommandHandler cmdHandler,
                                             Command2[] argsL, ActionHandler aH)
    {
        // The superclass builds the alert, and only its style is replaced here.
        AlertScreen alertScreen = super.getAlertGauge(title,text,param,cmdL,cmdHandler,argsL,aH);
        alertScreen.applyStyle(ThemeStyles.alertGaugeStyle);
        return alertScreen;
    }

    /***
     * Create the "Title" container of a form
     */
    public Item getTitle(String title, Hashtable flags){

        // main title
        if (flags == null){
            // Default header used whenever a caller passes null: brand container, main image and
            // right icon, but no left icon.
            flags = new Hashtable();
            flags.put("brand.container.key","true");
            flags.put("main.image.key","true");
            flags.put("right.icon.key","true");
        }

        BrandHeaderPanel brandHeaderPanel = new BrandHeaderPanel(title,flags, ThemeStyles.titleContainerStyle);
        // Each call makes a new panel and adds it as another listener on the LocationProvider2
        // instance.
        LocationProvider2.getInstance().addListener(brandHeaderPanel);

        return brandHeaderPanel;
    }

    /*** Title Item implementation ***/
    private void initNonFullScreenTitleContainer(){
        // main title
        Hashtable flags = new Hashtable();
        flags.put("left.icon.key","true");
        flags.put("right.icon.key","true");

        // Empty title, non-fullscreen style and both side icons; the left icon path is then
        // cleared on the built panel before it is shown through ScreenInfoBox.
        nonFullScreenTitleContainer = new BrandHeaderPanel("", flags, ThemeStyles.titleContainerNonFullscreenStyle);
        nonFullScreenTitleContainer.setLeftIconPath(null);
        
        LocationProvider2.getInstance().addListener(nonFullScreenTitleContainer);
        ScreenInfoBox.show(nonFullScreenTitleContainer, ThemeStyles.titleContainerNonFullscreenStyle);
    }

    public Screen getAlert(String title,
                                              String text,
                                              Image img,
                                              ResultType type,
                                              Command2[] cmdL,
                                              CommandHandler cmdH,
                                              int timeout) {

        if (type == ComponentKind.BROWSER){
            String html = null;
            String url = null;
            if (text != null){
                int urlI = -1;
                if (((urlI = text.indexOf("://")) >= 0 ) && (urlI < 10))
                    url = text;
                else
                    html = text;
            }

            BrowserAlert bc = new BrowserAlert(title, cmdL, cmdH);
            // HTML wins if set. When text is null, neither is set and the alert opens empty.
            if (html != null)
                bc.setHtml(html);
            else if (url!= null)
                bc.loadUrl(url);

            return bc;
        }
        else if (type == ComponentKind.ACTION_SHEET){
            // The action sheet uses only the title; text, image, commands and timeout are not
            // passed on.
            return new OptionList(title, 3,ThemeStyles.actionSheetStyle);
        }
        else if (type == ComponentKind.GAUGE){

            Form mForm = null;
            
            // The literal title "splash" picks the splash styles. The title itself is never shown,
            // because the form gets a null title.
            if ("splash".equals(title))
                mForm = new Form(null, ThemeStyles.alertGaugeSplashStyle);
            else
                mForm = new Form(null, ThemeStyles.alertGaugeStyle);

            // If the sprite image cannot be loaded, the IOException is ignored and the form shows
            // only the message.
            try{
                AnimationItem ai = null;
                if ("splash".equals(title)){
                    Image image = Image.createImage("/velsator_gauge.png");
                    // Sprite cuts the image into frames of 50 by 86 pixels; the other gauge below
                    // uses 78 by 17 frames.
                    Sprite sp = new Sprite(image, 50, 86);
                    ai = new AnimationItem(null, sp, 300l, 0, true, ThemeStyles.gaugeSpriteStyle);
                }
                else {
                    Image image = Image.createImage("/velsator_gauge2.png");
                    Sprite sp = new Sprite(image, 78, 17);
                    ai = new AnimationItem(null, sp, 400l, 0, true, ThemeStyles.gaugeSpriteStyle);
                }
                mForm.add(ai);
            }
            catch (IOException e){

            }

            // add the message
            TextItem textItem = null;
            if ("splash".equals(title))
                textItem = new TextItem(null, text, ThemeStyles.gaugeMessageSplashStyle);
            else
                textItem = new TextItem(null, text, ThemeStyles.gaugeMessageStyle);
            mForm.add(textItem);

            // if necessary add commands
            if ((cmdL != null) && (cmdL.length > 0 ) && (cmdH != null)){
                for (int i = 0; i < cmdL.length; i++){
                    mForm.addCommand(cmdL[i]);
                }
                mForm.setListener(cmdH);
            }

            // select first element
            mForm.focusItem(0);

            // Other alert kinds fall through to the superclass getAlert with every argument
            // unchanged.
            return mForm;            
        }
        else
            return super.getAlert(title, text, img, type, cmdL, cmdH, timeout);
    }

    /**
     * Title and logo go to ScreenInfoBox, not to any screen built here.
     */
    public void setScreenInfo(String title, Image logo ){
        // Updates ScreenInfoBox only; no screen that this factory has already built is touched.
        ScreenInfoBox.setTitle(title);
        ScreenInfoBox.setImage(logo);
    }

    /**
     * After the superclass clears its cache, browserForm is dropped so the next browser request
     * builds a fresh form and header.
     */
    public void clearCache() {
        //clear the parent cache...
        super.clearCache();
        //		nullify the returned UI objects.
        browserForm = null;
    }
    
}
