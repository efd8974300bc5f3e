package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Builds the screens of an application by name, and its alerts. Each MIDlet gets one factory, of
 * the class its BaseMidlet names. Screens are built anew on every request.
 */
public abstract class DisplayableFactory {

	private static Hashtable instances = new Hashtable();

	/**
	 * The MIDlet must be a BaseMidlet. If its factory class cannot be made, the result is null and
	 * the next call tries again.
	 */
	public static synchronized DisplayableFactory getInstance(MIDlet midlet) {
		DisplayableFactory factory = (DisplayableFactory) instances.get(midlet);
		if (factory == null) {
			try {
				factory = (DisplayableFactory) Class.forName(((BaseMidlet) midlet).getDisplayableFactoryClassName()).newInstance();
				instances.put(midlet, factory);
			} catch (Exception e) {
			}
		}
		return factory;
	}

	public Screen getDisplayable(String name) {
		return createDisplayable(name);
	}

	protected abstract Screen createDisplayable(String name);

	protected abstract String getMenuDisplayableName();

	/**
	 * A plain alert. Subclasses build the other kinds. A null handler leaves the alert its own
	 * handler, and a timeout of -2 means none.
	 */
	public Screen getAlert(String title, String text, Image image, ResultType type, Command2[] commands,
			CommandHandler handler, int timeout) {
		return newAlert(title, text, image, type, commands, handler, timeout);
	}

	/**
	 * A plain alert with the commands and the handler, and no timeout. The remaining arguments
	 * are for subclasses.
	 */
	public AlertScreen getAlertGauge(String title, String text, String param, Command2[] commands,
			CommandHandler handler, Command2[] args, ActionHandler itemHandler) {
		return newAlert(title, text, null, ResultType.DEFAULT_TYPE, commands, handler, -2);
	}

	private static AlertScreen newAlert(String title, String text, Image image, ResultType type,
			Command2[] commands, CommandHandler handler, int timeout) {
		AlertScreen alert = new AlertScreen(title, text, image, type);
		if (commands != null) {
			for (int i = 0; i < commands.length; i++) {
				alert.addCommand(commands[i]);
			}
		}
		alert.setListener(handler);
		alert.setTimeout(timeout);
		return alert;
	}

	/**
	 * The screen info box's title and logo; this factory shows no such box.
	 */
	public void setScreenInfo(String title, Image logo) {
	}

	/**
	 * This factory keeps no screens, so there is nothing to drop.
	 */
	public void clearCache() {
	}
}
