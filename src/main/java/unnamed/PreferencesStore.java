/*
 * Keeps one preferences holder per MIDlet in a synchronized registry keyed by the MIDlet. Each
 * holder stores its Preferences object in the "configuration" RecordStorage under the key
 * "preferences." plus the MIDlet's class name. Loading is lazy. When nothing can be read from
 * storage, the holder creates an instance of the class named by the BaseMidlet. setPreferences
 * updates the cached copy first and then replaces the stored entry, swallowing any storage errors.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class PreferencesStore
{
    private static Hashtable instances = new Hashtable();
    private MIDlet midlet = null;
    private Preferences preferences = null;
    private String prefsName = null;

    private PreferencesStore(MIDlet midlet)
    {
        this.midlet = midlet;
        StringBuffer buffer = new StringBuffer();
        // Example: a MIDlet whose class is app.Main is stored under "preferences.app.Main".
        this.prefsName = buffer.append("preferences.").append(this.midlet.getClass().getName()).toString();
        this.preferences = this.getPreferences();
    }

    /**
     * The method is synchronized, so concurrent first calls for the same MIDlet create only one
     * store.
     */
    public static synchronized PreferencesStore getInstance(MIDlet midlet)
    {
        PreferencesStore store;
        if ((store = (PreferencesStore)instances.get(midlet)) == null)
        {
            store = new PreferencesStore(midlet);
            instances.put(midlet, store);
        }

        return store;
    }

    private static Preferences loadPreferences(MIDlet midlet)
    {
        Preferences prefs = null;

        try
        {
            // The MIDlet must be a BaseMidlet. A failed cast or failed reflection is caught and
            // returns null.
            prefs = (Preferences)Class.forName(((BaseMidlet) midlet).getPreferencesClassName()).newInstance();
        }
        catch (Exception e)
        {
        }

        return prefs;
    }

    public final Preferences getPreferences()
    {
        Preferences prefs;
        // A null result is cached as null, so the next call tries storage and the default class
        // again.
        if ((prefs = this.preferences) == null)
        {
            try
            {
                prefs = (Preferences)(new RecordStorage("configuration")).get(this.prefsName);
            }
            catch (Throwable e)
            {
                // nothing stored yet: fall back to the MIDlet's default preferences class
                prefs = loadPreferences(this.midlet);
            }

            this.preferences = prefs;
        }

        return prefs;
    }

    public final void setPreferences(Preferences prefs) throws IOException
    {
        // The cached copy changes even if saving below fails, so later reads return the new value.
        this.preferences = prefs;
        RecordStorage storage = new RecordStorage("configuration");

        try
        {
            // Removing the old entry first lets save write fresh data, and a failure there, such
            // as no existing entry, is ignored.
            storage.remove(this.prefsName);
        }
        catch (Throwable e)
        {
        }

        try
        {
            storage.save(prefs, this.prefsName);
        }
        catch (Exception e)
        {
        }
    }
}
