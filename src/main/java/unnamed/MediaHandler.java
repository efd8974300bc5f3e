/*
 * Interface for handling a URL with a parameter table: parse takes both, play reports success.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public interface MediaHandler {

	boolean parse(String url, Hashtable parameters) throws IOException;
	boolean play();
}
