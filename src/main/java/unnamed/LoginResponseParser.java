/*
 * Reads an XML response as a stream of pull-parser events, filling the inherited status, uid and
 * message fields plus visibility. It also updates the shared ResourceCache from cache and item
 * elements, with any text kept until the tag that uses it.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Extends ActivationResponseParser with support for position, visibility, message
 * and cache commands.
 */
public final class LoginResponseParser extends ActivationResponseParser {

	public int visibility = 1;

	/** Parses the response. */
	public final Object parse(Reader reader) throws IOException {
		XmlReader xr = new XmlReader(reader);
		// Holds the trimmed text of the latest text event, read when the uid end tag arrives.
		String tmp = null;
		while (xr.next() != XmlPullParser.END_DOCUMENT) {
			boolean start;
			// Only start and end tags go on to the name checks; text events just update tmp.
			if (xr.getEventType() == XmlPullParser.START_TAG || xr.getEventType() == XmlPullParser.END_TAG) {
				start = xr.getEventType() == XmlPullParser.START_TAG;
			} else {
				if (xr.getEventType() == XmlPullParser.TEXT) {
					tmp = xr.getText();
					if (tmp != null) {
						tmp = tmp.trim();
					}
				}
				continue;
			}
			String name = xr.getName();
			if (name.equals("r") && start) {
				status = xr.getAttributeValue("status");
			} else {
				// The uid comes from the text before its end tag; tmp is cleared so it cannot be
				// reused.
				if (name.equals("uid") && !start) {
					if (tmp != null) {
						uid = tmp.trim();
						tmp = null;
					}
				} else if (name.equals("lpos") && start) {
					try {
						String s = xr.getAttributeValue("lat");
						double lat = Double.valueOf(s).doubleValue();
					}
					catch (Exception e) {
					}
					try {
						String s = xr.getAttributeValue("lon");
						double lon = Double.valueOf(s).doubleValue();
					}
					catch (Exception e) {
					}
					try {
						String s = xr.getAttributeValue("alt");
						double alt = Double.valueOf(s).doubleValue();
					}
					catch (Exception e) {
					}
				} else if (name.equals("vis") && start) {
					try {
						String s = xr.getAttributeValue("status");
						// A missing or non-numeric status leaves visibility unchanged, at 1 by
						// default.
						visibility = Integer.parseInt(s);
					}
					catch (Exception e) {
					}
				} else if (name.equals("msg") && start) {
					messageText = xr.getAttributeValue("text");
					// The body is the text of the very next event.
					xr.next();
					messageBody = xr.getText();
				} else if (name.equals("cache") && start) {
					String clear = xr.getAttributeValue("clear");
					if (clear != null && "true".equalsIgnoreCase(clear)) {
						ResourceCache.getInstance().clear();
					}
				} else if (name.equals("item") && start) {
					String uri = xr.getAttributeValue("url");
					String mime = xr.getAttributeValue("mime-type");
					xr.next();
					String data = xr.getText();
					if (data != null) {
						data = data.trim();
					}
					// An item with no url is skipped.
					if (uri == null || uri.length() <= 0) {
						continue;
					}
					if (data != null && data.length() > 0) {
						// With no mime type or text/html, the text is stored as UTF-8 bytes; any
						// other type is Base64-decoded.
						if (mime == null || "text/html".equalsIgnoreCase(mime)) {
							ResourceCache.getInstance().put(uri, data.getBytes("UTF-8"));

						} else {
							byte[] obj = java.util.Base64.getMimeDecoder().decode(data);
							ResourceCache.getInstance().put(uri, obj);
						}
					} else {
						// An empty body removes the cached entry for that url.
						ResourceCache.getInstance().remove(uri);
					}
				}
			}
		}
		return this;
	}
}
