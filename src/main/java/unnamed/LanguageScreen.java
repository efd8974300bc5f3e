/*
 * Lets the user pick the interface language from four fixed locales and applies the choice. The
 * choice group shows the names, and two parallel vectors hold the codes and names at the same
 * indexes as its entries. Apply runs run on a new thread. That loads the locale's string resource,
 * stores the locale in the preferences, clears the caches and shows a result alert. The back
 * command on that alert then leads either to the activation screen or to login.
 */
package unnamed;

import com.velsator.mobile.config.VelsaTorPreferences;
import com.velsator.mobile.mymovies.VelsaTorMIDlet;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class LanguageScreen extends AbstractMenuForm implements ActionHandler, Runnable {

    /**
     * Entry i of this group pairs with entry i of languageCodes and languageNames, so run can turn
     * the selected index into a code.
     */
    private ChoiceGroup languageList;
    private Vector languageCodes = null;
    private Vector languageNames = null;
    private TextItem applyButton = null;

    private Command2 applyCommand = new Command2(LocalizedStrings.getString(96), Command.ITEM, 1);
    private Command2 backCommand = new Command2(LocalizedStrings.getString(196), Command.OK, 1);

    public LanguageScreen(String title) {
        super(null, ThemeStyles.localeFormStyle);
        languageCodes = new Vector();
        languageNames = new Vector();
        buildUi();
        initCommands();
        removeCommand(primaryCommand);
    }

    private void buildUi() {
        languageList = new ChoiceGroup(LocalizedStrings.getString(158),
                1, ThemeStyles.exclusiveChoiceStyle);

        // The names come from the strings currently loaded, so they appear in the active interface
        // language.
        Hashtable languages = buildLanguageNames();

        // Each code is appended to the vectors and the group in the same step, which keeps the
        // three index-aligned; a new language needs all three lines plus an entry in
        // buildLanguageNames.
        languageCodes.addElement("en");
        String item = (String) languages.get("en");
        languageNames.addElement(item);
        languageList.append(item, null, ThemeStyles.exclusiveChoiceItemStyle);

        languageCodes.addElement("it");
        item = (String) languages.get("it");
        languageNames.addElement(item);
        languageList.append(item, null, ThemeStyles.exclusiveChoiceItemStyle);

        languageCodes.addElement("es");
        item = (String) languages.get("es");
        languageNames.addElement(item);
        languageList.append(item, null, ThemeStyles.exclusiveChoiceItemStyle);

        languageCodes.addElement("fr");
        item = (String) languages.get("fr");
        languageNames.addElement(item);
        languageList.append(item, null, ThemeStyles.exclusiveChoiceItemStyle);

        VelsaTorPreferences prefs = (VelsaTorPreferences) AppContext.getPreferencesStore().getPreferences();
        String locale = prefs.getLocale();

        // If the stored locale matches none of the codes, nothing is preselected and canConfirm
        // stays false until the user picks one.
        for (int i = 0; i < languageCodes.size(); i++) {
            if (((String) languageCodes.elementAt(i)).equals(locale)) {
                languageList.setSelectedIndex(i, true);
                break;
            }
        }

        add(languageList);

        applyButton = new TextItem(null, LocalizedStrings.getString(96), ThemeStyles.buttonStyle);
        applyButton.addCommand(applyCommand);
        applyButton.setListener(this);
        add(applyButton);
    }

    private static Hashtable buildLanguageNames() {
        Hashtable languages = new Hashtable();
        languages.put("it", LocalizedStrings.getString(162));
        languages.put("en", LocalizedStrings.getString(159));
        languages.put("es", LocalizedStrings.getString(160));
        languages.put("fr", LocalizedStrings.getString(161));
        return languages;
    }

    protected final void onConfirm() {
        // A separate thread keeps resource loading and preference saving off the thread that
        // delivered the command.
        Thread thread = new Thread(this);
        thread.start();
    }

    protected final void onSecondary() {
        AppContext.getAlertManager().goBack();
    }

    protected final boolean canConfirm() {
        // An index of -1 means no selection; checking it keeps run from calling elementAt(-1).
        return languageList.getSelectedIndex() >= 0;
    }

    public final void handleAction(Command2 command, Item item) {
        if (command == applyCommand && canConfirm()) {
            this.onConfirm();
        }
    }

    public final void commandAction(Command2 command, Screen screen) {
        // backCommand is attached to the alerts that run shows, with this screen as their
        // listener, so it arrives here after a language change.
        if (command == backCommand) {
            VelsaTorPreferences prefs = (VelsaTorPreferences) AppContext.getPreferencesStore().getPreferences();

            if (!prefs.isMidletActivated()) {
                AppContext.getAlertManager().showScreenByName("activation");
                return;
            } else {
                // Shows a progress alert and then starts login at a fixed portal address.
                AppContext.getAlertManager().showOrUpdateAlert(null, LocalizedStrings.getString(62), null, null);
                LoginScreen loginForm = (LoginScreen) AppContext.getDisplayableManager().getDisplayable("login.helper");
                loginForm.startLogin("http://mobile.portal.example/mobile/groups.aspx?sid=41");
            }
            return;
        }

        super.commandAction(command, screen);
    }

    public final void run() {
        AppContext.getAlertManager().showOrUpdateAlert(null, LocalizedStrings.getString(62), null, null);

        int selectedIndex = languageList.getSelectedIndex();
        VelsaTorPreferences prefs = (VelsaTorPreferences) AppContext.getPreferencesStore().getPreferences();
        String origLocale = prefs.getLocale();
        String newLocale = (String) languageCodes.elementAt(selectedIndex);
        boolean fallback = false;

        try {
            // For example, choosing "it" loads "/it.loc".
            String resourceName = "/" + newLocale + ".loc";
            LocalizedStrings.loadFromResource(resourceName);
        } catch (IOException e) {
            // If the resource can't be read, the stored locale is kept and the failure alert is
            // chosen below.
            newLocale = origLocale;
            fallback = true;
        }

        // The locale is written even on fallback, where it equals the original value.
        prefs.setLocale(newLocale);

        try {
            // A failure here skips the cache clearing below, because all of these calls share one
            // try block.
            AppContext.getPreferencesStore().setPreferences(prefs);
            ((VelsaTorMIDlet) AppContext.getMidlet()).saveHttpUserAgentinPreferences(newLocale);

            // Clearing cached screens and resources and rebuilding the info box forces them to be
            // built again with the new strings.
            AppContext.getDisplayableManager().clearCache();
            ResourceCache.getInstance().clear();
            ScreenInfoBox.rebuild();
        } catch (Exception ignored) {
        }

        // On fallback the alert uses strings 44 and 164 with ALT_TYPE; on success it uses strings
        // 45 and 163 from the newly loaded table, with WARNING_TYPE.
        if (fallback) {
            AppContext.getAlertManager().showAlert(LocalizedStrings.getString(44),
                    LocalizedStrings.getString(164), null,
                    ResultType.ALT_TYPE, new Command2[]{backCommand}, this, -2, null);
        } else {
            buildLanguageNames();
            AppContext.getAlertManager().showAlert(LocalizedStrings.getString(45),
                    LocalizedStrings.getString(163),
                    null, ResultType.WARNING_TYPE, new Command2[]{backCommand}, this, -2, null);
        }
    }

    public final void onItemFocused(Item item) {
        super.onItemFocused(item);
    }
}
