package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public interface MediaHandler {

	boolean parse(String response, Hashtable parameters) throws IOException;
	boolean isValid();
}
