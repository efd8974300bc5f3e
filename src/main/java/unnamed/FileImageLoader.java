/*
 * Reads one image file on a background thread and hands the result to an ImageCallback. run shows
 * a loading message and opens the path read-only. It turns away directories, unreadable files and
 * files over one megabyte with an info message. Otherwise it copies the whole file into memory,
 * scales it with createThumbnail, and passes the bytes, the small image and the file name to the
 * callback before going back a screen.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads one image file on its own thread, keeps the raw bytes and builds a 64-pixel-wide
 * thumbnail. Every exit path closes the file's stream and connection.
 */
public final class FileImageLoader extends Thread {

    private ImageCallback listener = null;
    private String path = null;

    public FileImageLoader(FileBrowserForm fileForm, ImageCallback listener, String path) {
        this.listener = listener;
        this.path = path;
    }

    public final void run() {
        FileConnection fileConnection = null;
        InputStream inputStream = null;
        DisplayManager alertManager = AppContext.getAlertManager();
        alertManager.showError (LocalizedStrings.getString (123), -2, null);

        try {
            fileConnection = (FileConnection) Connector.open(path, Connector.READ);

            if (fileConnection.isDirectory()) {
                alertManager.showInfo(LocalizedStrings.getString(119), 5000, null);
                return;
            }

            if (!fileConnection.canRead()) {
                alertManager.showInfo(LocalizedStrings.getString(120), 5000, null);
                return;
            }

            // 1048576 is 1024 × 1024 bytes, so a file of exactly one megabyte still passes.
            if (fileConnection.fileSize() > 1048576L) {
                alertManager.showInfo(LocalizedStrings.getString(122), 5000, alertManager.popScreen(true));
                return;
            }

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            inputStream = fileConnection.openInputStream();
            byte[] buffer = new byte[256];

            int readBytes;
            // read returns -1 at end of file, which ends the loop; the 256-byte buffer is reused
            // for every chunk.
            while ((readBytes = inputStream.read(buffer)) > 0) {
                byteStream.write(buffer, 0, readBytes);
            }

            byte[] imageBytes = byteStream.toByteArray();
            Image image, previewImage;

            try {
                previewImage = Image.createImage(imageBytes, 0, imageBytes.length);
                previewImage.getWidth();
                previewImage.getHeight();
                image = createThumbnail(previewImage, 64);
            } catch (Exception e) {
                // Decoding or scaling threw. Collecting garbage first gives the bundled icon room,
                // and if loading the icon throws as well, the outer catch reports it.
                System.gc();
                image = Image.createImage("/picture-48x48.png");
            } finally {
                System.gc();
            }

            // The file name fills both name arguments, and the callback runs before goBack is
            // called.
            listener.onImageLoaded(imageBytes, image, fileConnection.getName(), fileConnection.getName(), null);
            alertManager.goBack();
        } catch (Exception e) {
            alertManager.showInfo("ERROR\n" + e.getClass().getName() + "\n" + e.getMessage(), -2, null);
        } finally {
            // Closing the connection leaves its stream open, so the stream is closed first.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (fileConnection != null) {
                try {
                    fileConnection.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static Image createThumbnail(Image source, int thumbWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        // Height keeps the aspect ratio with integer division: a 200×150 source gives 150 × 64 /
        // 200 = 48. A source more than 64 times wider than tall gives 0, creating a zero-height
        // image throws, and run then uses the icon.
        int thumbHeight = sourceHeight * thumbWidth / sourceWidth;
        
        Image thumb = Image.createImage(thumbWidth, thumbHeight);
        Graphics g = thumb.getGraphics();
        for (int i = 0; i < thumbHeight; i++) {
            for (int j = 0; j < thumbWidth; j++) {
                g.setClip(j, i, 1, 1);
                // Nearest-neighbour sampling: source pixel (j*sw/tw, i*sh/th) lands on (j, i)
                // because the whole source is drawn offset and clipped to one pixel. For j = 10
                // and a 200-wide source, column 31 is wanted, so dx = 10 - 31 = -21.
                int dx = j - (j * sourceWidth / thumbWidth);
                int dy = i - (i * sourceHeight / thumbHeight);
                g.drawImage(source, dx, dy, Graphics.LEFT | Graphics.TOP);
            }
        }

        // The drawn image is mutable; createImage(Image) yields an immutable copy for the caller.
        Image immutableThumb = Image.createImage(thumb);
        return immutableThumb;
    }
}
