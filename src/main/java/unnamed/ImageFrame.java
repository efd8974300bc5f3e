/*
 * Pairs an image with an integer index in public, mutable fields.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ImageFrame {
	public Image image;
	public int index;

	public ImageFrame(Image img, int i) {
		image = img;
		index = i;
	}
}
