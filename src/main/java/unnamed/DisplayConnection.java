package unnamed;

import java.util.Hashtable;

import javax.microedition.io.StreamConnection;
import javax.microedition.midlet.MIDlet;

/**
 * Display connection factory to manipulate display screens from HTML links
 */
public final class DisplayConnection extends SchemeConnectionFactory {
	
	/**
	 * MIDlet whose displays are manipulated
	 */
	private MIDlet midlet=null;
	
	private DisplayConnection(final String scheme, final MIDlet midlet) {
		super(scheme);
		this.midlet=midlet;
	}

	public DisplayConnection(final MIDlet midlet) {
		this("display", midlet);		
	}

	/**
	 * Shows the screen named in the link, passing its query parameters
	 */
	public final StreamConnection openConnection(final String name) {
		if (name!=null) {
			// If "://" is missing, indexOf gives -1 and start becomes 2, so the name is read from
			// the third character on.
			int schemaPos=name.indexOf("://");
			int start=schemaPos+3;
			int end=name.indexOf("?", start);
			if (end==-1)
				end=name.length();
			String screenName=name.substring(start, end);
			if (end!=name.length()) {
				start=end+1;
				end=name.length();
				Hashtable params=new Hashtable();
				String p=name.substring(start, end);
				if (p!=null && p.length()>0) {
					String[] paramPairs=DisplayHelper.split(p, '&');
					for (int i=0;i<paramPairs.length;i++) {
						String[] nvPair=DisplayHelper.split(paramPairs[i],'=');
						// Only pieces that split into exactly two parts are stored; a piece such
						// as "flag" is skipped.
						if (nvPair!=null && nvPair.length==2)
							params.put(nvPair[0], nvPair[1]);						
					}
				}
				if ("current".equalsIgnoreCase(screenName)) {
					DisplayManager.getInstance(midlet).refreshScreen();
				} else {
					// With a query, the screen is looked up and shown as an object; without one,
					// showScreenByName is used instead.
					Screen sc=DisplayableFactory.getInstance(midlet).getDisplayable(screenName);
					if (params.size()>0 && sc instanceof Settable)
						((Settable)sc).setParams(params);
					DisplayManager.getInstance(midlet).showScreen(sc);
				}
			} else {
				if ("current".equalsIgnoreCase(screenName)) {
					DisplayManager.getInstance(midlet).refreshScreen();
				} else
					DisplayManager.getInstance(midlet).showScreenByName(screenName);
			}
		}		
		return null;
	}
	
}
