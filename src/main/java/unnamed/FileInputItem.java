package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * A file field of a page form. A file picker or the camera hands it the file (onImageLoaded): it
 * shows the preview image and keeps the bytes, which the form uploads as a part named after the
 * field. Its own command (clearCommand) lets the page clear it; while cleared is set the
 * field holds no data.
 */
public class FileInputItem extends ImageItem implements RemoteResource, ImageCallback {

    public final Command2 clearCommand;
    public boolean cleared;

    private byte[] data;
    private String contentType;
    private String fileName;

    public FileInputItem(String label, String altText, Image image, Attributes style) {
        super(label, image, 0, altText, style);
        clearCommand = new Command2(LocalizedStrings.getString(67), Command.ITEM, 10);
        addCommand(clearCommand);
    }

    /**
     * Takes a picked file: its bytes, a preview, its name and its content type.
     */
    public void onImageLoaded(byte[] rawData, Image image, String url, String contentLocation, String contentType) {
        data = rawData;
        fileName = url;
        this.contentType = contentType;
        cleared = false;
        setImage(image);
    }

    public byte[] getData() {
        return cleared ? null : data;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * The form field name (attribute "name"), not the shown label.
     */
    public String getLabel() {
        return (String) getAttribute("name");
    }

    /** The file name. */
    public String getFileName() {
        return fileName;
    }
}
