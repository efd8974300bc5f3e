package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Initializes the application once, showing a splash screen first. Init failures become an alert
 * whose only command exits.
 */
public abstract class BaseMidlet extends MIDlet implements Lifecycle, 
CommandHandler {

    /**
     * Current Application Context
     */
    protected AppContext context = null;
    
    /**
     * The current MainCanvas, the display area for runtime. 
     */
    protected MainCanvas display = null;
    
    /**
     * Command of the error alert that exits the application.
     */
    private Command2 exitCommand = 
        new Command2(LocalizedStrings.getString(75), Command.EXIT, 1);
    
    /**
     * Shows a splash screen when the MIDlet was started or resumed.
     * 
     * @param image
     *                the path to the splash image, or null
     * @param mindisplay
     *                handed to the splash canvas
     * @param splashText
     *                an optional text handed to the splash screen
     * @param cmdTimeout
     *                handed to the splash canvas
     */
    protected void startAppWithSplashScreen(String image, int mindisplay, String splashText, int cmdTimeout) {
        
        DisplayManager manager = DisplayManager.getInstance(this);
        
        // A null context means a first start. Otherwise the MIDlet is resumed: the context is
        // rebound and the current screen refreshed.
        if (this.context == null) {
            
            // Create / get the Canvas
            this.display = MainCanvas.initInstance(this);

            if (image == null) {
                // displaySplashScreen always returns true, so the application is initialized right
                // after the splash alert.
                if (displaySplashScreen(splashText)) {
                    Screen next = this.initApp();
                    manager.showScreen(next);
                }
            } else {
                try {
                    Image splashImage = Image.createImage(image);
                    SplashCanvas splashCanvas = new SplashCanvas(this.display, splashImage, mindisplay, null, cmdTimeout, this);
                    
                    if (splashText != null) {
                        splashCanvas.text = splashText;
                        // The splash text and SplashCanvas.start() are used only when a text was
                        // given.
                        SplashCanvas.start();
                    }
                    this.display.setScreen(splashCanvas);
                } catch (Exception e) {
                    // init the app anyway
                    Screen next = this.initApp();
                    manager.showScreen(next);
                }
            }

        } else {
            AppContext.forMidlet(this);
            manager.refreshScreen();
        }
    }

    /**
     * Displays an empty form with a splash alert.
     * Does not need to initialize the application.
     * 
     * @return true when the application should be initialized.
     */
    protected boolean displaySplashScreen(String message) {

        Form form = new Form(null, ThemeStyles.blankFormStyle);
        display.setScreen(form);
        
        DisplayManager dm = DisplayManager.getInstance(this);
        dm.showOrUpdateAlert("splash", message, null,null);
        return true;    
   }
    
    public Screen initApp() {
        
        // The context is set before init() runs, so init and its callees can use it.
        this.context = AppContext.forMidlet(this);
        
        Screen next = null;
        try {
            next = init();
        }
        catch (Throwable t) {
            // show the error with a command to exit
            next = DisplayableFactory.getInstance(this).getAlert("ERROR", t.getMessage(), null, 
                    ResultType.ALT_TYPE, new Command2[] {exitCommand}, this, -2);
        }

        // A null result from init keeps the screen already shown.
        if (next == null) {
            next = this.display.getCurrentScreen();
        }

        return next;
    }
    
    public void pause() {
        pauseApp();
        
        // Tells the application manager the MIDlet is now paused, after pauseApp has run.
        notifyPaused();
    }
    
    /**
     * Requires initApp to have run; with a null context the cleanup throws. If destroyApp refuses,
     * the cleanup is skipped, but notifyDestroyed still runs.
     */
    public void exit() {
        try {
            destroyApp(true);
            
            context.clearAttributes();
            context = null;
            MainCanvas.instance = null;
            
        } catch (MIDletStateChangeException ignored) {}
        
        notifyDestroyed();
    }
    
    public void commandAction(Command2 cmd, Screen s) {
        
        // Only the error alert's exit command is handled here.
        if (cmd == this.exitCommand) {
            exit();
        }
    }

    public abstract Screen init();

    public abstract String getDisplayableFactoryClassName();

    public abstract String getPreferencesClassName();

    public abstract String getPaymentManagerClassName();
    
}
