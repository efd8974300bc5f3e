package unnamed;

import java.util.Hashtable;

/**
 * The running application's context: its MIDlet, shared attributes, and the per-MIDlet services
 * reached through static getters. One context is current at a time.
 */
public final class AppContext {

	private static AppContext current;

	private BaseMidlet midlet;

	private Hashtable attributes = new Hashtable();

	private AppContext(BaseMidlet midlet) {
		this.midlet = midlet;
	}

	/**
	 * Creates the current context on the first call; later calls bind it to the given MIDlet and
	 * keep its attributes.
	 */
	public static synchronized AppContext forMidlet(BaseMidlet midlet) {
		if (current == null) {
			current = new AppContext(midlet);
		} else {
			current.midlet = midlet;
		}
		return current;
	}

	public static AppContext getCurrent() {
		return current;
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	/**
	 * A null value removes the key.
	 */
	public void setAttribute(String key, Object value) {
		if (value == null) {
			attributes.remove(key);
		} else {
			attributes.put(key, value);
		}
	}

	public void removeAttribute(String key) {
		attributes.remove(key);
	}

	public void clearAttributes() {
		attributes.clear();
	}

	public static BaseMidlet getMidlet() {
		return current.midlet;
	}

	public static DisplayManager getAlertManager() {
		return DisplayManager.getInstance(current.midlet);
	}

	public static DisplayableFactory getDisplayableManager() {
		return DisplayableFactory.getInstance(current.midlet);
	}

	public static PreferencesStore getPreferencesStore() {
		return PreferencesStore.getInstance(current.midlet);
	}

	public static MediaRegistry getMediaRegistry() {
		return MediaRegistry.getInstance(current.midlet);
	}

	/**
	 * Null when the MIDlet's payment manager class cannot be made.
	 */
	public static PaymentManager getStorageManager() {
		return PaymentManager.getInstance(current.midlet);
	}
}
