package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * A specialized form for showing a cover for media.
 */
public final class MediaCoverForm extends Form implements CommandHandler, DataListener, MediaHandler {
    
    private Command2 closeCommand = new Command2(LocalizedStrings.getString(71), Command.EXIT, 10);
    private boolean dataLoaded = false;
    
    private Image coverImage = null, downloadedImage = null;
    private String coverPath = "/media-cover.png";
    
    private ImageItem coverItem = null;
    private TextItem statusText = null;
    
    public MediaCoverForm(String url) {
        
        super(null, ThemeStyles.picViewerFormStyle);

        addCommand(closeCommand);
        setListener(this);

        try {
            // If the bundled cover fails to load, coverImage stays null and the item is created
            // without an image.
            if (coverPath != null) coverImage = Image.createImage(coverPath);
        } catch (Exception e) {}

        coverItem = new ImageItem(null, coverImage, 51, null, ThemeStyles.picViewerImgItemStyle);
        add(coverItem);
        
        statusText = new TextItem(null, LocalizedStrings.getString(184), ThemeStyles.picViewerStringItemStyle);
        add(statusText);

    }
    
    public final void commandAction(Command2 cmd, Screen scrn) {
        
        MediaCoverForm mf = new MediaCoverForm(null);
        
        AppContext.getMediaRegistry().registerHandler("image/png", mf);
        AppContext.getMediaRegistry().registerHandler("image/jpg", mf);
        
        AppContext.getAlertManager().goBack();
        
    }

    /**
     * Loads an image. If hGrabData holds a byte array called "binaryData", the image is
     * decoded from it directly; otherwise the image is requested from the URL.
     * Returns whether the image has been loaded.
     */
    public final boolean parse(String url, Hashtable hGrabData) throws IOException {

        // Data already fetched is decoded in place; otherwise a request is made and the image
        // arrives later through onStreamReceived.
        if ( (hGrabData != null) && (hGrabData.get("binaryData") != null) ) {
            
            AppContext.getAlertManager().showScreen(this);
            ByteArrayInputStream bais = null;

            // check the passed URL data...
            try {
                bais = new ByteArrayInputStream((byte[]) hGrabData.get("binaryData"));
                // Reuses the network callback, so both paths set dataLoaded and the downloaded
                // image the same way.
                this.onStreamReceived(null, bais, 0, hGrabData);
            } catch (Exception e) {
                // A decoding failure clears the downloaded image, so onResponseComplete below keeps the
                // placeholder.
                this.onError(null, e);
            } finally {
                // The finally block closes the stream and shows the result on both success and
                // failure.
                if (bais != null) {
                    bais.close();
                }

                onResponseComplete(null);
            }
        } 
        else {
            
            try {
                ConnectionManager.getInstance().connect(url, hGrabData, null, this, true);
            } catch (Exception e2) {
                // Connection failures are rethrown as IOException carrying only the message.
                throw new IOException(e2.getMessage());
            }

            // This path returns false; completion is signalled later through onStreamReceived.
            dataLoaded = false;
            statusText.setText(LocalizedStrings.getString(184));
            AppContext.getAlertManager().showScreen(this);
        }

        return dataLoaded;
    }
    
    /**
     * Always throws; callers must not rely on this check.
     */
    public final boolean play() {
        throw new RuntimeException("Unsupported operation");
    }
    
    public final void onStreamReceived(String url, InputStream is, int connectCode, Hashtable hUserData) throws IOException {
        
        // Decodes the whole stream into the image that onResponseComplete later displays; only a
        // decoded image counts as loaded.
        downloadedImage = Image.createImage(is);
        dataLoaded = true;

        // mark as complete now...
        statusText.setText(LocalizedStrings.getString(185));
        
        ScreenInfoBox.setVisible(false);
    }
    
    public final void onError(String url, Throwable t) {
        // Only the image is cleared; dataLoaded and the status text keep their values.
        downloadedImage = null;
    }
    
    public final void onResponseComplete(String url) {
        
        if (downloadedImage != null) {
            
            // The placeholder at index 0 is replaced by an item holding the downloaded image.
            coverItem = new ImageItem(null, downloadedImage, 51, null, ThemeStyles.picViewerImgItemStyle);
            set(0, coverItem);

            // An image taller than the form is offset by half the overflow; e.g. form 200, image
            // 300 gives -50.
            if (downloadedImage.getHeight() > bodyHeight) {
                ImageUtil.alignImage(this, (bodyHeight - downloadedImage.getHeight()) / 2);
            }

            refreshLayout();
        }

        // The status line is cleared whether or not an image arrived.
        statusText.setText(null);
    }

    protected final boolean handleKeyPressed(int keyCode, int gameAction) {
        
        // RIGHT and LEFT focus the cover and hand the key to ImageUtil; other keys go to the base
        // form.
        if (gameAction == Canvas.RIGHT) {
            focusItem(0);
            ImageUtil.alignImage(coverItem, keyCode, gameAction);
            return false;
        }
        
        if (gameAction == Canvas.LEFT) {
            focusItem(0);
            ImageUtil.alignImage(coverItem, keyCode, gameAction);
            return false;
        }
        
        return super.handleKeyPressed(keyCode, gameAction);
    }
    
}
