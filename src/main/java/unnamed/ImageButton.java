/*
 * A Button built from text, an image and a style; Button's first constructor argument is always
 * null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageButton extends Button {

	public ImageButton(String text, Image image, Attributes style) { this(null, text, image, style); }
	private ImageButton(String name, String text, Image image, Attributes style) { super(null, text, image, style); }
}
