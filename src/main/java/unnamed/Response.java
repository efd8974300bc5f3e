package unnamed;

import java.util.Hashtable;

/**
 * A response command with a status code and optional headers.
 */
public final class Response extends Command2 {
	/**
	 * Command specific status code. 
	 */
	private int statusCode = -1;
	/**
	 * Optional headers.
	 */
	private Hashtable headers = null;

	/**
	 * Creates a new Response command object. 
	 */

	public Response(String label, int type, int priority, int statusCode) {
		super(label, type, priority);
		this.statusCode = statusCode;
		// Always created, so header calls never meet a null table; Hashtable throws on null names
		// or values.
		this.headers = new Hashtable();
	}

	/**
	 * Gets the status code for this response.
	 * @return 
	 *
	 */
	public final int getStatusCode() {
		return statusCode;
	}

	/**
	 * Sets a header for this response.
	 * @param name
	 * @param value 
	 *
	 */
	public final void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * Returns a header value.
	 * @param name
	 * @return 
	 *
	 */
	public final String getHeader(String name) {
		// Returns null for a header never set.
		return (String) headers.get(name);
	}
}
