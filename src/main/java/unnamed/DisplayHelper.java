package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDP display of a MIDlet behind the Adapter interface, plus static string helpers.
 */
public final class DisplayHelper implements Adapter {

	/** Number of colour specifiers of the display, Display.COLOR_BACKGROUND to COLOR_HIGHLIGHTED_BORDER. */
	private static final int COLOR_COUNT = 6;

	private final Display display;

	private DisplayHelper(Display display) {
		this.display = display;
	}

	public static DisplayHelper create(MIDlet midlet) {
		return new DisplayHelper(Display.getDisplay(midlet));
	}

	/**
	 * The display's colour for the specifier at index.
	 */
	public int itemAt(int index) {
		return display.getColor(index);
	}

	public int count() {
		return COLOR_COUNT;
	}

	/**
	 * Makes the canvas the current displayable.
	 */
	public void showCanvas(MainCanvas canvas) {
		display.setCurrent(canvas);
	}

	/**
	 * Shows a native screen, such as a TextEntryBox.
	 */
	public void showScreen(Screen screen) {
		display.setCurrent((Displayable) screen);
	}

	/**
	 * Runs the task on the event thread, after the pending repaints.
	 */
	public void post(Runnable runnable) {
		display.callSerially(runnable);
	}

	/**
	 * Bits per pixel: 24 for 16777216 colours, 1 for two grey levels.
	 */
	public int getColorDepth() {
		int colors = display.numColors();
		int bits = 0;
		while (bits < 31 && (1 << bits) < colors) {
			bits++;
		}
		return bits;
	}

	/**
	 * Replaces every occurrence of from, left to right.
	 */
	public static String replaceAll(String text, String from, String to) {
		int index = text.indexOf(from);
		if (index == -1 || from.length() == 0) {
			return text;
		}
		StringBuffer buffer = new StringBuffer();
		int start = 0;
		while (index != -1) {
			buffer.append(text.substring(start, index)).append(to);
			start = index + from.length();
			index = text.indexOf(from, start);
		}
		return buffer.append(text.substring(start)).toString();
	}

	/**
	 * Splits at every separator and keeps empty parts: "a&&b" gives "a", "" and "b".
	 */
	public static String[] split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		int index;
		while ((index = text.indexOf(separator, start)) != -1) {
			parts.addElement(text.substring(start, index));
			start = index + 1;
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Like split, with white space trimmed off each part.
	 */
	public static String[] splitTrimmed(String text, char separator) {
		String[] parts = split(text, separator);
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}

	/**
	 * Form encoding of the UTF-8 bytes: letters, digits and "-_.*" stay, a space becomes '+',
	 * anything else %XX.
	 */
	public static String urlEncode(String text) {
		byte[] bytes;
		try {
			bytes = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = text.getBytes();
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| b == '-' || b == '_' || b == '.' || b == '*') {
				buffer.append((char) b);
			} else if (b == ' ') {
				buffer.append('+');
			} else {
				buffer.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 0xf));
			}
		}
		return buffer.toString();
	}
}
