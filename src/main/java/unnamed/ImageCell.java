package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A item that can draw an image.
 */
public final class ImageCell extends AbstractWidget
{
	/** The image. */
	private Image image;

	/** If not -1, color for background. */
	private int fillColor;

	/** Whether the image is centered. */
	private boolean centered;

	/** Flag whether image is loaded yet. */
	private boolean imageLoaded;
	
	/** If {@link #imageLoaded} is false, path of the image. */
	private String imagePath;

	/** Alignment of the image. */
	private int alignment;

	/** X offset of the image. */
	private LengthValue offsetX;
	
	/** Y offset of the image. */
	private LengthValue offsetY;
	

	/**
	 * Creates the ImageCell, with given style data.
	 * @param p_fillColor color to fill with
	 * @param p_imagePath the path for the image data
	 * @param p_align alignment bits for the image
	 * @param p_offsetX x offset
	 * @param p_offsetY y offset
	 */
	public ImageCell(int p_fillColor,
								String p_imagePath,
								int p_align, int p_offsetX,
								int p_offsetY)
	{
		this(p_fillColor, p_imagePath, p_align, new LengthValue(p_offsetX),
					new LengthValue(p_offsetY));
	}


	/**
	 * Creates the ImageCell, with given style data.
	 * @param p_fillColor color to fill with
	 * @param p_imagePath the path for the image data
	 * @param p_align alignment bits for the image
	 * @param p_offsetX x offset
	 * @param p_offsetY y offset
	 */
	public ImageCell(int p_fillColor,
								String p_imagePath,
								int p_align, LengthValue p_offsetX,
								LengthValue p_offsetY)

	{
		fillColor = p_fillColor;
		imagePath = p_imagePath;
		alignment = p_align;
		offsetX = p_offsetX;
		offsetY = p_offsetY;
		// Both centre bits make paint draw a centered image.
		centered = p_align == (Graphics.HCENTER | Graphics.VCENTER);
		// Without a path there is nothing to load, so the image counts as loaded.
		imageLoaded = (p_imagePath == null);
	}

	/**
	 * Creates the ImageCell, with given style data.
	 * @param p_fillColor color to fill with
	 * @param p_image the image data
	 * @param p_align alignment bits for the image
	 * @param p_offsetX x offset
	 * @param p_offsetY y offset
	 */
	public ImageCell(int p_fillColor,
								Image p_image,
								int p_align, LengthValue p_offsetX,
								LengthValue p_offsetY)

	{
		fillColor = p_fillColor;
		image = p_image;
		imagePath = null;
		imageLoaded = true;
		alignment = p_align;
		offsetX = p_offsetX;
		offsetY = p_offsetY;
		centered = p_align == (Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Overriden from AbstractWidget. Paints the background and image,
	 * if given.
	 * @param x left x position to paint to
	 * @param y top y position to paint to
	 * @param w widht of the area for painting
	 * @param h the height of the area
	 * @param p_aG the Graphics object
	 */
	public final void paint(int x, int y, int w, int h, Graphics p_aG)
	{
		// Load the image lazily on the first paint.
		if(!imageLoaded)
		{
			// The image is loaded on first paint. A failed load leaves the image null and marks it
			// loaded anyway, so it is not tried again before onShow.
			try
			{
				image = ThemeStyles.loadImage(imagePath, false);
			}
			catch(IOException ex)
			{
			}
			imageLoaded = true;
		}
	
		if(fillColor != -1)
		{
			p_aG.setColor(fillColor);
			p_aG.fillRect(x, y, w, h);
		}
		// Offsets are resolved against the painted area's width and height.
		x += offsetX.resolve(w);
		y += offsetY.resolve(h);
		if(image != null)
		{
			if(centered)
			{
				p_aG.drawImage(image, x + w / 2, y + h / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
			else
			{
				// The alignment is used as the drawImage anchor, so x and y move to the matching
				// reference point. For example, w 100 with the right bit moves x by 100 and the
				// image's right edge lands there.
				if((alignment & Graphics.HCENTER)
												== Graphics.HCENTER)
				{
					// hcenter
					x += w / 2;
				}
				else if((alignment & Graphics.RIGHT) == Graphics.RIGHT)
				{
					// right
					x += w;
				}

				if((alignment &Graphics.VCENTER)== Graphics.VCENTER)
				{
					// vcenter
					y += h / 2;
				}
				else if((alignment & Graphics.BOTTOM) == Graphics.BOTTOM)
				{
					// bottom
					y += h;
				}
				p_aG.drawImage(image, x, y, alignment);
			}
		}
	}

	/**
	 * Releases the loaded image, if it came from a path; it is loaded
	 * again on the next paint.
	 */
	public final void onShow()
	{
		// Only path-loaded images are released; an image given directly is kept.
		if(imagePath != null)
		{
			imageLoaded = false;
			image = null;
		}
	}
	
	
	/**
	 * Creates an empty ImageCell, for de-serialization.
	 */
	public ImageCell()
	{
	}

	/**
	 * De-serializes the object.
	 * 
	 * @param Stream the stream to read data from
	 * @throws IOException on error
	 * 
	 */
	public final void read(DataInputStream Stream) throws IOException {
		// Fields are read in exactly the order write stores them. Changing one method needs the
		// same change in the other.
		super.read(Stream);
		alignment = Stream.readInt();
		fillColor = Stream.readInt();
		centered = Stream.readBoolean();
		image = (Image) Serializer.readObject(Stream);
		imagePath = (String) Serializer.readObject(Stream);
		imageLoaded = Stream.readBoolean();
		offsetX = (LengthValue) Serializer.readObject(Stream);
		offsetY = (LengthValue) Serializer.readObject(Stream);
	}

	/**
	 * Serializes the object.
	 * 
	 * @param Stream the stream to write data to
	 * @throws IOException on error
	 * 
	 */
	public final void write(DataOutputStream Stream) throws IOException {
		super.write(Stream);
		Stream.writeInt(alignment);
		Stream.writeInt(fillColor);
		Stream.writeBoolean(centered);
		Serializer.writeObject(image, Stream);
		Serializer.writeObject(imagePath, Stream);
		Stream.writeBoolean(imageLoaded);
		Serializer.writeObject(offsetX, Stream);
		Serializer.writeObject(offsetY, Stream);
	}
}
