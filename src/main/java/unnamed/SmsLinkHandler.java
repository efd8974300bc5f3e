package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.StreamConnection;
import javax.microedition.midlet.MIDlet;

/**
 * Link handler for sms: links: hands the number to the platform's messaging application and
 * gives no stream.
 */
public final class SmsLinkHandler extends TelDialer {

    private final MIDlet midlet;

    public SmsLinkHandler(MIDlet midlet) {
        super("sms", midlet);
        this.midlet = midlet;
    }

    public StreamConnection openConnection(String name) throws ConnectionNotFoundException {
        this.midlet.platformRequest("sms:" + stripScheme(name));
        return null;
    }
}
