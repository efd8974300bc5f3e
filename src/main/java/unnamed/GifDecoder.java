package unnamed;

import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Decodes a GIF, animated or not, for the browser. The frames are read by the animated-gif-lib
 * decoder and handed out as lcdui Images, together with their delays and the loop count.
 */
public final class GifDecoder {

    private final com.madgag.gif.fmsware.GifDecoder decoder = new com.madgag.gif.fmsware.GifDecoder();

    /**
     * Reads the whole GIF. Returns 0 when it was read, otherwise the decoder's error status.
     */
    public final int decode(InputStream in) {
        return decoder.read(in);
    }

    /**
     * The first frame, or null when nothing was decoded.
     */
    public final Image getImage() {
        return toImage(decoder.getImage());
    }

    public final int getFrameCount() {
        return decoder.getFrameCount();
    }

    /**
     * Frame n as it is shown, with the earlier frames it builds on; null when n is out of range.
     */
    public final Image getFrame(int n) {
        return toImage(decoder.getFrame(n));
    }

    /**
     * Display time of frame n in milliseconds.
     */
    public final int getDelay(int n) {
        return decoder.getDelay(n);
    }

    /**
     * How often the animation repeats; 0 means forever.
     */
    public final int getLoopCount() {
        return decoder.getLoopCount();
    }

    private static Image toImage(BufferedImage frame) {
        if (frame == null) {
            return null;
        }
        int w = frame.getWidth();
        int h = frame.getHeight();
        int[] rgb = frame.getRGB(0, 0, w, h, null, 0, w);
        return Image.createRGBImage(rgb, w, h, true);
    }
}
