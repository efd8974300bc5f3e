package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A widget that tiles an image.
 *
 */
public final class TiledImage extends AbstractWidget {
    // Background color.
    private int backgroundColor;

    // Image resource.
    private Image image;

    // Image resource path. Only used when loading image resource from portable.
    private String imagePath;

    // Flag for image loading from portable status.
    private boolean loaded;

    // Alignment for the tiled image.
    private int alignment;

    // Tile mode: redundant, horizontal, or vertical.
    private int tileMode;

    /**
     * Flag for displaying image border tiles that do not fit
     * entirely within the widget.
     * When set to false, do not display tiles which exceed
     * the widget border.
     */
    private boolean allowPartialTiles;

    // Size of vertical and horizontal gaps between tiles.
    private int gapX;
    private int gapY;

    // Horizontal and vertical layout information.
    private LengthValue horizontalLayout;
    private LengthValue verticalLayout;

    /**
     * Constructor for creating image tiler widget from passed image.
     *
     * @param backgroundColor background color for tiler, -1 for none.
     * @param image           image resource to tile.
     * @param tileMode        tile mode: vertical, horizontal or redundant.
     * @param alignment       alignment for tiles.
     * @param borderSizeX     unused.
     * @param borderSizeY     unused.
     * @param tileBorders     unused; partial tiles are always disabled.
     * @param horizontal      horizontal layout information.
     * @param vertical        vertical layout information.
     */
    public TiledImage(int backgroundColor, Image image, int tileMode, int alignment,
                      int borderSizeX, int borderSizeY, boolean tileBorders,
                      LengthValue horizontal, LengthValue vertical) {
        this.backgroundColor = backgroundColor;
        this.tileMode = tileMode;
        this.image = image;
        this.alignment = alignment;
        // Constructors always leave partial tiles off; only read() can set them on.
        allowPartialTiles = false;
        horizontalLayout = horizontal;
        verticalLayout = vertical;

        imagePath = null;
        loaded = true;
    }

    /**
     * Constructor for creating image tiler from image path.
     *
     * @param backgroundColor background color for tiler, -1 for none.
     * @param imagePath       path to image resource to tile.
     * @param tileMode        tile mode: vertical, horizontal or redundant.
     * @param alignment       alignment for tiles.
     * @param borderSizeX     unused.
     * @param borderSizeY     unused.
     * @param tileBorders     unused; partial tiles are always disabled.
     * @param horizontal      horizontal layout information.
     * @param vertical        vertical layout information.
     */
    public TiledImage(int backgroundColor, String imagePath, int tileMode, int alignment,
                      int borderSizeX, int borderSizeY, boolean tileBorders,
                      LengthValue horizontal, LengthValue vertical) {
        this.backgroundColor = backgroundColor;
        this.tileMode = tileMode;
        this.imagePath = imagePath;
        this.alignment = alignment;
        allowPartialTiles = false;
        horizontalLayout = horizontal;
        verticalLayout = vertical;
    }
    
    public TiledImage(){}
    
    /**
     * Fields are read in exactly the order write() emits them. A change to one method must be
     * mirrored in the other, or every later field is read from the wrong bytes.
     */
    public final void read(DataInputStream in) throws IOException{
    	super.read(in);
    	alignment = in.readInt();
    	backgroundColor = in.readInt();
    	image = (Image)Serializer.readObject(in);
    	imagePath = (String)Serializer.readObject(in);
    	loaded = in.readBoolean();
    	allowPartialTiles = in.readBoolean();
    	gapX = in.readInt();
    	gapY = in.readInt();
    	tileMode = in.readInt();
    	horizontalLayout = (LengthValue)Serializer.readObject(in);
    	verticalLayout = (LengthValue)Serializer.readObject(in);
    }
    
    /**
     * Order must match read() field for field.
     */
    public final void write(DataOutputStream out) throws IOException{
    	super.write(out);
    	out.writeInt(alignment);
    	out.writeInt(backgroundColor);
    	Serializer.writeObject(image, out);
    	Serializer.writeObject(imagePath, out);
    	out.writeBoolean(loaded);
    	out.writeBoolean(allowPartialTiles);
    	out.writeInt(gapX);
    	out.writeInt(gapY);
    	out.writeInt(tileMode);
    	Serializer.writeObject(horizontalLayout, out);
    	Serializer.writeObject(verticalLayout, out);
    }

    /**
     * Method for painting image tile widget.
     *
     * @param x      horizontal position of left edge of widget in parent
     *               coordinates.
     * @param y      vertical position of top edge of widget in parent
     *               coordinates.
     * @param width  widget horizontal size.
     * @param height widget vertical size.
     * @param g      graphics object.
     */
    public final void paint(int x, int y, int width, int height, Graphics g) {
        if (!loaded) {
            // Load image.
            try {
                image = ThemeStyles.loadImage(imagePath, false);
            } catch (IOException e) {
            }

            // This is set even when loading failed, so a missing image is tried once per show
            // rather than on every paint. The image then stays null and only the background is
            // painted.
            loaded = true;
        }

        // -1 means no background.
        if (backgroundColor != -1) {
            // setColor ignores the high byte, so white is still available as 0xFFFFFF.
            g.setColor(backgroundColor);
            g.fillRect(x, y, width, height);
        }

        // Apply layout information.
        x += horizontalLayout.resolve(width);
        // Both layouts must be non-null. Their offsets shift the tile area, which is still sized
        // by the unshifted width and height.
        y += verticalLayout.resolve(height);

        if (image != null) {
            int imageHeight = image.getHeight();
            int imageWidth = image.getWidth();

            // Each tile step includes its trailing gap. Example: width 100, image 30, gapX 5 gives
            // tileWidth 35 and xItems (105 / 35) - 1 = 2, so three tiles cover 30+5+30+5+30 = 100.
            // The counts are tiles minus one, which is why the loops use <=.
            int tileWidth = imageWidth + gapX;
            int tileHeight = imageHeight + gapY;

            // Number of horizontal tiles.
            int xItems = ((width + gapX) / tileWidth) - 1;
            // Clamping to zero still draws one tile when the widget is narrower than the image.
            // widthCovered then exceeds width, and the alignment offsets go negative.
            if (xItems < 0) {
                xItems = 0;
            }

            // Width of tiles.
            int widthCovered = (xItems * tileWidth) + tileWidth - gapX;
            // widthCovered spans from the first tile's left edge to the last tile's right edge,
            // without a trailing gap.
            if (widthCovered < width && allowPartialTiles) {
                ++xItems;
                widthCovered += tileWidth;
            }

            // Number of vertical tiles.
            int yItems = ((height + gapY) / tileHeight) - 1;

            if (yItems < 0) {
                yItems = 0;
            }

            // Height of tiles.
            int heightCovered = (yItems * tileHeight) + tileHeight - gapY;

            if (heightCovered < height && allowPartialTiles) {
                ++yItems;
                heightCovered += tileHeight;
            }

            // Tile mode 1: two dimensional grid.
            if (tileMode == 1) {
                // Adjust tiling positions to reflect layout alignment.

                if ((alignment & Graphics.VCENTER) == Graphics.VCENTER) {
                    // Leftover space is split: height 110 with 100 covered moves the grid down 5.
                    // VCENTER is tested before BOTTOM, so it wins when both bits are set.
                    y += (height - heightCovered) / 2;
                } else if ((alignment & Graphics.BOTTOM) == Graphics.BOTTOM) {
                    y += (height - heightCovered);
                }

                if ((alignment & Graphics.HCENTER) == Graphics.HCENTER) {
                    x += ((width - widthCovered) / 2);
                } else if ((alignment & Graphics.RIGHT) == Graphics.RIGHT) {
                    x += (width - widthCovered);
                }

                // Two dimensional map tile with gaps.
                int xSave = x;
                // xSave restores the row start after each row.
                for (int i = 0; i <= yItems; ++i) {
                    for (int j = 0; j <= xItems; ++j) {
                        g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
                        x += tileWidth;
                    }

                    x = xSave;
                    y += tileHeight;
                }
            // Tile mode 2: single row.
            } else if (tileMode == 2) {
                // Apply alignment to vertical position.

                if ((alignment & Graphics.HCENTER) == Graphics.HCENTER) {
                    // Here the alignment is also the drawImage anchor, so with HCENTER the anchor
                    // is the tile's centre and half a tile width is added. Example: width 110,
                    // covered 100, image 30 moves x by 5 + 15 = 20.
                    x += ((width - widthCovered) / 2) + ((tileWidth - gapX) / 2);
                } else if ((alignment & Graphics.RIGHT) == Graphics.RIGHT) {
                    x += (width - widthCovered) + (tileWidth - gapX);
                }

                if ((alignment & Graphics.VCENTER) == Graphics.VCENTER) {
                    // With a VCENTER or BOTTOM anchor, the widget's middle or bottom is already
                    // the correct anchor point, so no covered-height correction is needed.
                    y += (height / 2);
                } else if ((alignment & Graphics.BOTTOM) == Graphics.BOTTOM) {
                    y += height;
                }

                // One dimensional row of tiles.
                for (int i = 0; i <= xItems; ++i) {
                    g.drawImage(image, x, y, alignment);
                    x += tileWidth;
                }
            } else {
                // Apply alignment to horizontal position.
                if ((alignment & Graphics.HCENTER) == Graphics.HCENTER) {
                    // Any tileMode other than 1 or 2 gives a single column. The anchor handles
                    // horizontal placement, so x only moves to the centre or right edge.
                    x += width / 2;
                } else if ((alignment & Graphics.RIGHT) == Graphics.RIGHT) {
                    x += width;
                }

                if ((alignment & Graphics.VCENTER) == Graphics.VCENTER) {
                    // Same half-tile anchor correction as the row case, applied vertically.
                    y += (height - heightCovered) / 2 + (tileHeight - gapY) / 2;
                } else if ((alignment & Graphics.BOTTOM)
                        == Graphics.BOTTOM) {
                    y += (height - heightCovered) + (tileHeight - gapY);
                }

                // One dimensional column of tiles.
                for (int i = 0; i <= yItems; ++i) {
                    g.drawImage(image, x, y, alignment);
                    y += tileHeight;
                }
            }
        }
    }

    /**
     * Lets the image tiler know it is getting shown.
     * Drops the current image so that it is loaded from its path
     * on the next paint.
     */
    public final void onShow() {
        // Forces a reload from imagePath on the next paint; a widget built from an Image has no
        // path and keeps its image.
        if (imagePath != null) {
            loaded = false;
            image = null;
        }
    }
}
