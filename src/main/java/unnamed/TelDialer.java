/*
 * Turns a tel URL into a platform dial request instead of opening a stream, so openConnection
 * always returns null.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.StreamConnection;
import javax.microedition.midlet.MIDlet;

public class TelDialer
extends SchemeConnectionFactory {

   private MIDlet midlet;

   public TelDialer(MIDlet midlet) {
      this("tel", midlet);
   }

   public TelDialer(String identifier, MIDlet midlet) {
      super(identifier);
      this.midlet = midlet;
   }

   public StreamConnection openConnection(String name) throws ConnectionNotFoundException
   {
      String address = stripScheme(name);
      // The platform places the call; the prefix is always "tel:", even when the scheme given to
      // the constructor was another identifier.
      this.midlet.platformRequest("tel:"+address);
      return null;
   }

   /**
    * Drops the scheme's length plus one separator; with scheme "tel", "tel:5551234" gives "5551234".
    */
   protected final String stripScheme(String url) { return url.substring(this.scheme.length() + 1); }
}
