package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Throwaway canvas that is only asked for the screen size before the main canvas exists.
 */
final class HeightMeasureCanvas extends Canvas {
	protected void paint(Graphics g) {
	}
}
