package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A Button with text and an image. The superclass receives null as its first argument.
 */
public final class ImageItem2 extends Button {

	public ImageItem2(String text, Image image, Attributes style) { this(null, text, image, style); }
	private ImageItem2(String name, String text, Image image, Attributes style) { super(null, text, image, style); }
}
