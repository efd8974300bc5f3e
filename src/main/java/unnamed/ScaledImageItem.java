/*
 * Image item whose layout resizes the shown image to a target width and height given as
 * LengthValues. After the base layout, each target side resolves against the available space when
 * it is a percentage and against zero otherwise, a missing target keeps the source size, and the
 * item takes that size. The source image is kept apart from the inherited displayedImage, which is
 * replaced by a nearest-neighbour copy when the size changes.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A sub-class of plain ImageItem that adds image-scaling capabilities.
 */
public final class ScaledImageItem extends ImageItem {
    
    // the image currently shown...
    private Image image;
    
    // the target width and height for this ImageItem...
    private LengthValue widthScale, heightScale;
    
    public ScaledImageItem(String id, Image img, LengthValue w, LengthValue h, int layout, String altText) {
        this(id, img, w, h, layout, altText, null);
    }
    
    private ScaledImageItem(String id, Image img, LengthValue w, LengthValue h, int layout, String altText, Attributes atts) {
        
        super(id, img, layout, altText, null);

        image = img;
        widthScale = w;
        heightScale = h;
    }
    
    /**
     * Overriding the layout...
     */
    protected final void layout(int first, int availWidth, int availHeight) {
        
        super.layout(first, availWidth, availHeight);
        
        int curImgWidth = 0;
        int curImgHeight = 0;
        
        if (image != null) {
            curImgWidth = image.getWidth();
            curImgHeight = image.getHeight();
        }

        int newWidth = curImgWidth;
        int newHeight = curImgHeight;

        if (widthScale != null) {
            int contWidth = 0;
            if (widthScale.isPercent()) {
                contWidth = availWidth;
            }
            newWidth = widthScale.resolve(contWidth);
        }

        if (heightScale != null) {
            int contHeight = 0;
            if (heightScale.isPercent()) {
                contHeight = availHeight;
            }
            newHeight = heightScale.resolve(contHeight);
        }

        // The item takes the target size even when there is no image to draw.
        height = newHeight;
        width = newWidth;

        if (image == null) {
            return;
        }

        boolean needsScale = false;
        Image scaledImage = displayedImage;

        if ((curImgWidth != newWidth) || (curImgHeight != newHeight)) {
            if ((newWidth != scaledImage.getWidth()) || (newHeight != scaledImage.getHeight())) {
                // Targets of one pixel or less are skipped, which also keeps the divisions below
                // from dividing by zero.
                if ((newWidth > 1) && (newHeight > 1)) {
                    needsScale = true;
                }
            }
        }

        if (needsScale) {
            
            int[] source = new int[curImgWidth * curImgHeight];
            
            image.getRGB(source, 0, curImgWidth, 0, 0, curImgWidth, curImgHeight);
            int[] destination = new int[newWidth * newHeight];

            // fixed-point steps with 10 fractional bits...
            int scaleFactor = 1024;

            // Source pixels per target pixel, scaled by 1024; a 100-pixel-wide source shown at 40
            // gives 2560, so target columns 0, 1 and 2 read source columns 0, 2 and 5.
            int xStep = (curImgWidth * scaleFactor) / newWidth;
            int yStep = (curImgHeight * scaleFactor) / newHeight;

            int y, i, sx, sy;
            int offset = 0;
            
            for (int row = y = 0; row < newHeight; y += yStep, row++) {
                
                // Start offset of the source row picked for this target row, from the integer part
                // of y.
                sy = (y >> 10) * curImgWidth;
                
                for (int col = i = 0; col < newWidth; col++) {
                    sx = i >> 10;
                    destination[offset + col] = source[sy + sx];
                    i += xStep;
                }
                
                offset += newWidth;
            }

            // Alpha from the source pixels is kept because processAlpha is true.
            displayedImage = Image.createRGBImage(destination, newWidth, newHeight, true);
        }
        
    }

    public final void setImage(Image img) {
        
        // Keeps the new source so the next layout scales from it.
        image = img;
        super.setImage(img);
        
    }
    
}
