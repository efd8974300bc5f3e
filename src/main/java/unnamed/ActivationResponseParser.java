/*
 * Reads an XML activation response with a pull parser and keeps what it finds in fields, which
 * callers read through the getters after parse returns this object. Element text is held from the
 * most recent TEXT event and taken when the matching end tag arrives. Elements named "cache" and
 * "item" update the shared ResourceCache instead of a field. authMode ends up as whichever of ac,
 * tk or un came last, unless the root status is "NR".
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;

public class ActivationResponseParser {

	protected String status = null;

	protected String uid = null;

	protected String account = null;

	private String token = null;

	private String smsPhoneNumber = null;

	private String smsCode = null;

	private String username = null;

	private String password = null;

	protected String messageText = null;

	protected String messageBody = null;

	/**
	 * Credential style: 0 after an "ac" element, 1 after "tk", 2 after "un" or when the status is
	 * "NR"; it stays 0 if none of these appear.
	 */
	protected int authMode = 0;

	// parse response
	public Object parse(Reader data) throws IOException {
		XmlReader xml = new XmlReader(data);
		// Last TEXT event seen. It is not reset on start tags, so an end tag takes whatever text
		// came just before it, and each consuming branch sets it back to null.
		String text = null;
		while (xml.next() != XmlPullParser.END_DOCUMENT) {
			if ((xml.getEventType() == XmlPullParser.START_TAG)
					|| (xml.getEventType() == XmlPullParser.END_TAG)) {
				boolean isStart = (xml.getEventType() == XmlPullParser.START_TAG);
				String element = xml.getName();
				if (element.equals("r") && isStart) {
					// The status attribute is read from the start tag of the "r" element.
					status = xml.getAttributeValue("status");
				} else if (element.equals("uid") && !isStart) {
					if (text != null) {
						uid = text.trim();
						text = null;
					}
				} else if (element.equals("ac") && !isStart) {
					if (text != null) {
						account = text.trim();
						// Each credential element overwrites authMode, so for a response with "tk"
						// followed by "un" the mode ends as 2.
						authMode = 0;
						text = null;
					}
				} else if (element.equals("tk") && !isStart) {
					if (text != null) {
						token = text.trim();
						authMode = 1;
						text = null;
					}
				} else if (element.equals("un") && !isStart) {
					if (text != null) {
						username = text.trim();
						authMode = 2;
						text = null;
					}
				} else if (element.equals("pw") && !isStart) {
					if (text != null) {
						password = text.trim();
						text = null;
					}
				} else if (element.equals("smspn") && !isStart) {
					if (text != null) {
						smsPhoneNumber = text.trim();
						text = null;
					}
				} else if (element.equals("smscode") && !isStart) {
					if (text != null) {
						smsCode = text.trim();
						text = null;
					}
				} else if (element.equals("msg") && isStart) {
					messageText = xml.getAttributeValue("text");
					// Takes the body from the single event that follows the start tag, so only
					// text that sits directly inside "msg" is captured.
					xml.next();
					messageBody = xml.getText();
				} else if (element.equals("cache") && isStart) {
					String clear = xml.getAttributeValue("clear");
					// The cache is cleared only when the attribute is "true", compared ignoring
					// case.
					if (clear != null && "true".equalsIgnoreCase(clear)) {
						ResourceCache.getInstance().clear();
					}
				} else if (element.equals("item") && isStart) {
					String url = xml.getAttributeValue("url");
					String mime = xml.getAttributeValue("mime-type");
					xml.next();
					String content = xml.getText();
					if (content != null) {
						content = content.trim();
					}
					if (url != null && url.length() > 0) {
						if (content != null && content.length() > 0) {
							// Content with no mime type or "text/html" is stored as the UTF-8
							// bytes of the trimmed text. Any other type is decoded as Base64 with
							// the MIME decoder, which skips line breaks.
							if (mime == null
									|| "text/html".equalsIgnoreCase(mime)) {
								ResourceCache.getInstance().put(url,
										content.getBytes("UTF-8"));
							} else {
								ResourceCache.getInstance().put(url,
										java.util.Base64.getMimeDecoder().decode(content));
							}
						} else {
							// An item whose content is missing or empty removes its URL from the
							// cache. Items with no URL are skipped.
							ResourceCache.getInstance().remove(url);
						}
					}
				}
			} else if (xml.getEventType() == XmlPullParser.TEXT) {
				text = xml.getText();
			}
		}
		// An "NR" status forces mode 2, whatever credential elements were seen.
		if ("NR".equals(status)) {
			authMode = 2;
		}
		return this;
	}

	public final String getStatus() {
		return status;
	}

	public final String getUid() {
		return uid;
	}

	public final String getAccount() {
		return account;
	}

	public final String getMessageText() {
		return messageText;
	}

	public final String getMessageBody() {
		return messageBody;
	}

	public final int getAuthMode() {
		return authMode;
	}

	public final String getToken() {
		return token;
	}

	public final String getUsername() {
		return username;
	}

	public final String getPassword() {
		return password;
	}

	public final String getSmsPhoneNumber() {
		return smsPhoneNumber;
	}

	public final String getSmsCode() {
		return smsCode;
	}
}
