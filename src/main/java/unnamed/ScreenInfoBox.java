package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen info box: a short text with an optional logo, drawn over the top of every styled
 * screen while it is visible, below an optional header item.
 */
public final class ScreenInfoBox {

	private static boolean visible;

	private static String title;

	private static Image image;

	private static Item header;

	private static Button box;

	public static void setVisible(boolean flag) {
		visible = flag;
		Screen2.repaintCurrent();
	}

	public static void setTitle(String text) {
		title = text;
		rebuild();
	}

	public static void setImage(Image logo) {
		image = logo;
		rebuild();
	}

	/**
	 * Puts the item above the box, in the given style.
	 */
	public static void show(Item item, Attributes style) {
		if (style != null) {
			item.setStyle(style);
		}
		header = item;
		Screen2.repaintCurrent();
	}

	/**
	 * Builds the box again from its text and logo, so that it is laid out anew; with neither
	 * there is no box.
	 */
	public static void rebuild() {
		if ((title == null || title.length() == 0) && image == null) {
			box = null;
		} else {
			box = new Button(title, image, ThemeStyles.screenInfoStyle);
		}
		if (header != null) {
			header.setInitialized(false);
		}
		Screen2.repaintCurrent();
	}

	/**
	 * Draws the header and the box at the top of a screen of the given size, while visible.
	 */
	static void paint(Graphics g, int width, int height) {
		if (!visible) {
			return;
		}
		int y = 0;
		if (header != null) {
			int h = header.measureHeight(width, width, height);
			header.x = 0;
			header.y = 0;
			header.paint(0, 0, 0, width, g);
			y = h;
		}
		if (box != null) {
			box.measureHeight(width, width, height - y);
			box.x = 0;
			box.y = y;
			box.paint(0, y, 0, width, g);
		}
	}
}
