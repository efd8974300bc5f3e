package unnamed;

/**
 * Marks the object that PreferencesStore keeps as the application's preferences.
 */
public interface Preferences {
}
