package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/*
Each MIDlet has its own DisplayManager 
 */
public final class DisplayManager implements CommandHandler {
    /**
     * One manager per MIDlet, keyed by the MIDlet instance; entries are never removed.
     */
    private static Hashtable instances = new Hashtable();
    private MIDlet midlet; // The MIDlet being managed
    private MainCanvas display;
    private DisplayableFactory screens; // Screen factory for lcdui-specific displayable components
    private ScreenHistory history; // The navigation history

    private Screen alert = null;
    private boolean screenInfoShown = false;
    private String screenInfo = null;
    private Image icon = null;


    /**
     * Shared by all managers and recreated by initCommands, so the identity checks in
     * commandAction match only the latest pair.
     */
    private static Command2 exitCommand = null;
    public static Command2 cancelCommand = null;
        
    private DisplayManager(MIDlet _midlet) {
        midlet = _midlet;
        display = MainCanvas.initInstance(_midlet);
        screens = DisplayableFactory.getInstance(_midlet);
        // Create history with fixed depth
        history = new ScreenHistory(10);
        // Hide screen info box
        ScreenInfoBox.setVisible(false);

        initCommands();
    }

    /**
     * Synchronized on the class so two callers cannot create two managers for the same MIDlet.
     */
    public static synchronized DisplayManager getInstance(MIDlet _midlet) {
        DisplayManager mgr = (DisplayManager) instances.get(_midlet);
        if (mgr == null) {
            mgr = new DisplayManager(_midlet);
            instances.put(_midlet, mgr);
        }
        return mgr;
    }

    private static void initCommands() {
        exitCommand = new Command2(
                LocalizedStrings.getString(196),
                Command.OK,
                1);
        cancelCommand = new Command2(LocalizedStrings.getString(67),
                Command.CANCEL,
                10);
    }

    public synchronized void showScreen(Screen displayable) {
        // Safety net
        if (displayable == null) {
            displayable = screens.getDisplayable(screens.getMenuDisplayableName());
        }
        // Failures in start and stop are swallowed so the screen is still pushed onto the history.
        if (displayable instanceof Settable) {
            try {
                ((Settable)displayable).start();
            } catch (Exception e) {
            }
        }

        history.push(displayable, display);
        if (displayable instanceof Settable) {
            try {
                ((Settable)displayable).stop();
            } catch (Exception e) {
            }
        } else {
           // Hide screen info box
           ScreenInfoBox.setVisible(false); 
        }
    }


    // Shows screen by its name
    public synchronized void showScreenByName(String screenName) {
        // Screen 'none' has no separate instance
        if (!"none".equals(screenName)) {
            showScreen(screens.getDisplayable(screenName));
        }
    }

    /**
     * Redisplays the top of the history without removing it; popScreen(true) removes it.
     */
    public synchronized void goBack() {
        Screen current = history.peek();
        if (current instanceof Settable) {
            try {
                ((Settable)current).start();
            } catch (Exception e) {
            }
        }
        history.goBack(display);
        if (current instanceof Settable) {
            try {
                ((Settable)current).stop();
            } catch (Exception e) {
            }
        } else {
            ScreenInfoBox.setVisible(false);
        }

    }

    /**
     * Returns the top entry as it was before the optional removal.
     */
    public synchronized Screen popScreen(boolean remove) {
        Screen retval = history.peek();
        if (remove) {
            history.pop();
        }
        return retval;
    }

    /**
     * Also the cancel path: it re-pushes the current screen over any alert.
     */
    public synchronized void refreshScreen() {
        // This should clear current alert screen
        showScreen(history.current());
    }

    public synchronized Screen getCurrentScreen() {
        return history.current();
    }

    public synchronized void showExitPrompt() {
        // Recreate the commands before showing the prompt
        initCommands();
        // The prompt's commands come back to this manager through commandAction.
        showAlert(null, LocalizedStrings.getString(40),
                null, ResultType.DEFAULT_TYPE, new Command2[]{exitCommand, cancelCommand},
                this, -2, null);
    }

    /**
     * The MIDlet must be a BaseMidlet, otherwise the cast throws.
     */
    public synchronized void exit() {
        ((BaseMidlet)midlet).exit();
    }

    /*
     Displays alert with specified type, refreshes screen and sets current screen after alert is dismissed
     */
    public synchronized void showAlert(String title, String msg, Image image,
            ResultType alertType, Command2[] cmds, CommandHandler handler, int timeout,
            Screen returnScreen) {
        Screen alertScreen = screens.getAlert(title, msg, image, alertType,
                cmds, handler, timeout);
        // Only AlertScreen alerts return to a screen afterwards; other kinds replace the display
        // and get no history entry.
        if (alertScreen instanceof AlertScreen) {
            // If modal previous screen will be restored
            AlertScreen alert = (AlertScreen) alertScreen;
            // If return screen isn't specified use current (modal pop-up)
            if (returnScreen == null) {
                AlertScreen.showAlert(display, alert, history.current());
            } else {
                AlertScreen.showAlert(display, alert, returnScreen);
            }
        } else {
           // Hide screen info box
           ScreenInfoBox.setVisible(false);
           
           // No need to keep alerts in the screen history
           display.setScreen(alertScreen);
        }
    }

    public synchronized void showError(String error, int timeout, Screen returnScreen) {
        showAlert(LocalizedStrings.getString(45),
                error, null,
                ResultType.WARNING_TYPE, null, null, timeout, returnScreen);
    }

    public synchronized void showInfo(String info, int timeout, Screen returnScreen) {
        showAlert(LocalizedStrings.getString(44),
                info, null,
                ResultType.ALT_TYPE, null, null, timeout, returnScreen);
    }

    public boolean isAlertOfType(ResultType kind) {
        Screen current = display.getCurrentScreen();
        // The browser kind matches any BrowserAlert; other kinds are compared by identity with
        // the alert content.
        if (kind == ComponentKind.BROWSER && current instanceof BrowserAlert) {
            return true;
        } else if (current instanceof AlertScreen) {
            return (((AlertScreen)current).getType() == kind);
        } else {
            return false;
        }
    }

    // Displays updatable alert that is used to display progress messages
    public synchronized void showOrUpdateAlert(String title, String msg, Command2[] cmds, CommandHandler handler) {
        // A progress alert that is still shown is reused and only its text changes; otherwise a
        // new gauge alert is created.
        if (alert == null || !alert.isShown()) {
            alert = screens.getAlert(title, msg, null,
                    ComponentKind.GAUGE, cmds, handler, -2);
        } else {
            updateAlert(msg, null);
        }
        // Hide screen info box
        ScreenInfoBox.setVisible(false);
        display.setScreen(alert);
    }

    /* 
     Updates text in the overlay box
     */
    public synchronized void updateAlert(String newText, String style) {
        // Does nothing when no progress alert is shown.
        if (alert != null && alert.isShown()) {
            if (alert instanceof AlertScreen) {
                ((AlertScreen) alert).setText(newText);
                // Refresh display
                AlertScreen.repaintCurrent();
            } else if (alert instanceof Form) {
                TextItem item;
                // Only the style "splash" selects the splash message style; null and any other
                // value use the normal one.
                if ("splash".equals(style)) {
                    item = new TextItem(null, newText, ThemeStyles.gaugeMessageSplashStyle);
                } else {
                    item = new TextItem(null, newText, ThemeStyles.gaugeMessageStyle);
                }
                // The text should be at index 1 for gauge alerts
                ((Form) alert).set(1, item);
            }
        }
    }

    /**
     * Method is used by connection manager only.
     *
     * @param newText
     */
    public void updateAlertText(String newText) {
        updateAlert(newText, null);
    }

    /*
     Show alert that behaves like an action sheet / context menu
     */
    public synchronized void showItemsAlert(ChoiceItem[] items, CommandHandler handler) {
        // A null or empty item list shows nothing.
        if (items != null && items.length > 0) {
            OptionList itemsAlert = (OptionList) screens.getAlert(null, null, null,
                    ComponentKind.ACTION_SHEET, null, handler, -2);
            for (int i = 0; i < items.length; i++) {
                itemsAlert.addItem(items[i]);
            }
            // Setup a cancel command and command listener
            itemsAlert.addCommand(cancelCommand);
            itemsAlert.setListener(handler);
            display.setScreen(itemsAlert);
        }
    }

    public synchronized void setScreenInfoShown(boolean flag) {
        // Feed it with current data if flag is true
        if (screenInfoShown = flag) {
            screens.setScreenInfo(screenInfo, null);
        } else {
            screens.setScreenInfo("", null);
        }
        ScreenInfoBox.setVisible(flag);
    }

    public boolean isScreenInfoShown() {
        return screenInfoShown;
    }

    public synchronized void setScreenInfo(String text) {
        // Kept even while hidden, so it appears on the next setScreenInfoShown(true).
        screenInfo = text;
        if (screenInfoShown) {
            screens.setScreenInfo(screenInfo, null);
        }
    }

    public void commandAction(Command2 command, Screen screen) {
        if (command == exitCommand) {
            // Exit is ignored unless the MIDlet is a BaseMidlet.
            if (midlet instanceof BaseMidlet) {
                ((BaseMidlet)midlet).exit();
            }
        } else if (command == cancelCommand) {
            refreshScreen();
        }
    }
}
