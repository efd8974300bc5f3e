package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Callback for a loaded resource. It receives the raw bytes and the decoded image, plus the
 * request URL and the response's content location and type.
 */
public interface ImageCallback {

	/**
	 * Invoked when the image is available
	 */
	public void onImageLoaded(byte[] rawData, Image image, String url,
			String contentLocation, String contentType);
}
