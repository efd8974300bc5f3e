package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles the HTTP requests and the associated responses.
 * This class links the actual communications to the system.
 */
public final class ConnectionManager {

	/**
	 * The key to use for setting the referer URL.
	 */
	public static final Object refererKey = "http://referer";

	/**
	 * Created lazily by getInstance, which is synchronized so that concurrent first calls share
	 * one instance.
	 */
	private static ConnectionManager instance = null;

	/**
	 * A Map storing the header data that will be sent along with all the
	 * requests issued by this tool.
	 */
	private Hashtable headers = new Hashtable();

	/**
	 * A Map of listeners that will be provided with data returned by responses.
	 * The key of this map is the URL used for getting the associated data
	 * while the value is the listener that will receive the downloaded data.
	 */
	private Hashtable listeners = new Hashtable();

	private boolean closed = false;

	/**
	 * The constructor.
	 */
	private ConnectionManager() {
	}

	/**
	 * Gets the singleton instance of this class.
	 * 
	 * @return the singleton ConnectionManager object.
	 */
	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	/**
	 * Clears the headers and the listeners and interrupts the dispatcher, so
	 * the memory used can be reclaimed by the GC.
	 */
	public final void shutdown() {
		headers.clear();
		// Clear all the registered DataListeners to allow them to be garbage
		// collected.
		listeners.clear();
		Dispatcher.getInstance().interrupt();
	}

	/**
	 * Sets the header value that will be sent along with requests.
	 * 
	 * @param name
	 *            the name of the header.
	 * @param value
	 *            the value of the header.
	 */
	public final void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * Returns the current value of a specific header.
	 * 
	 * @param name
	 *            the name of the header.
	 * @return the current value of the header.
	 */
	public final String getHeader(String name) {
		return (String) headers.get(name);
	}

	/**
	 * Connects to the given address and send a request with the specified
	 * method and optional post data. The received data will then be passed to
	 * the given observer.
	 * 
	 * @param url
	 *            the URL of the resource to fetch.
	 * @param properties
	 *            optional properties of the connection.
	 * @param handler
	 *            a handler associated with the connection.
	 * @param listener
	 *            a listener to be notified when the connection data is ready.
	 * @param asynchronous
	 *            whether to deal with the connection on an asynchronous mode or
	 *            not.
	 */
	public final void connect(String url, Hashtable properties,
			ConnectionFactory handler, DataListener listener,
			boolean asynchronous) {

		if (url == null) {
			throw new NullPointerException("Connection URL cannot be null!");
		}

		// Create the connection.
		ListenerHolder connection;

		// Any URL beginning with "http" in any case, https included, is sent as an HTTP request;
		// everything else goes to StreamFetcher.
		if (url.toLowerCase().startsWith("http")) {

			String httpMethod = null;
			String postData = null;
			String referer = null;
			Hashtable fileData = null;
			boolean timeoutEnabled = true;

			byte content[] = null;

			if (properties != null) {

				// Without properties the method stays null; with them it defaults to GET.
				httpMethod = (String) ((properties.get("http://method") != null) ? properties
						.get("http://method")
						: "GET");

				// Add query string parameters, if passed.
				postData = (String) properties.get("http://postdata");
				fileData = (Hashtable) properties.get("http://postfiledata");
				// Post data or file data forces POST, overriding any method given.
				if (postData != null || properties.get("http://postfiledata") != null) {
					httpMethod = "POST";
				}

				// Read the timeout flag.
				if ("false".equalsIgnoreCase((String) properties
						.get("http://timeout"))) {
					// Only the string "false", ignoring case, turns this flag off; a missing value
					// leaves it on.
					timeoutEnabled = false;
				}

				referer = (String) properties.get(refererKey);

				// If we must POST some content.
				content = (byte[]) properties.get("http://content");
			}

			// The URL is expanded before the connection is created, on both branches.
			connection = new HttpRequest(expandUrl(url),
					httpMethod, referer, timeoutEnabled, postData, fileData, content);

		} else {
			connection = new StreamFetcher(expandUrl(url), properties);
		}

		// Associate the handler to the connection.
		connection.setHandler(handler);

		// Attach the DataListener to the connection.
		connection.setListener(listener);

		// Dispatch the connection asynchronously or synchronously.
		if (asynchronous) {
			// Dispatch the connection.
			Dispatcher.getInstance().dispatch(connection);
		} else {
			// In synchronous mode the connection runs on the calling thread.
			connection.execute();
		}
	}

	/**
	 * Adds a new listener for the given URL which needs to GET data from other
	 * URLs besides itself. The associated data of the given URL resource will
	 * be placed before each GET request of type
	 * <code>http://{gameUrl&#63;param}</code> (including the <code>{</code>
	 * and <code>}</code> in each request).
	 * 
	 * @param url
	 *            the URL of the resource that will GET from other URLs.
	 * @param listener
	 *            the provider to register for the URL.
	 */
	public final void addListener(String url, UrlDataProvider listener) {
		// Cut query string, if set.
		String realUrl = (url.indexOf('?') >= 0) ? url.substring(0, url
				.indexOf('?')) : url;

		// The query string is cut first, so "x?a=1" and "x" share one list. A listener registered
		// twice appears twice.
		Object ref = listeners.get(realUrl);
		if (ref != null) {
			Vector existingListeners = (Vector) ref;
			existingListeners.addElement(listener);
			return;
		}
		// This is a new entry.
		Vector newListeners = new Vector();
		newListeners.addElement(listener);
		listeners.put(realUrl, newListeners);
	}

	/**
	 * Removes a listener for the given URL.
	 * 
	 * @param url
	 *            the URL of the resource for which the listener is removed.
	 * @param listener
	 *            the listener to be removed.
	 */
	public final void removeListener(String url, UrlDataProvider listener) {
		// Find the URL that generated this connection.
		Enumeration keys = listeners.keys();
		// Removal applies under every registered URL that is a prefix of the given one, and
		// listeners are compared by identity.
		while (keys.hasMoreElements()) {
			String urlKey = (String) keys.nextElement();
			// Match 'startsWith' because there may be more than one listener
			// for the
			// same URL or one for an url including parameters and repeats...
			if (url.startsWith(urlKey)) {
				Vector existingListeners = (Vector) listeners.get(urlKey);
				// Test all the registered listeners...
				Enumeration elements = existingListeners.elements();
				while (elements.hasMoreElements()) {
					Object ref = elements.nextElement();
					// Test the actual reference...
					if (ref == listener) {
						existingListeners.removeElement(listener);
					}
				}
			}
		}
	}

	/**
	 * Collects the data from all the listeners, based on their associated URL.
	 * 
	 * @param newUrl
	 *            the URL of the resource for which we want to collect data from
	 *            other URLs.
	 */
	public final Hashtable collectData(String newUrl) {
		Hashtable collectedData = new Hashtable();
		Enumeration urls = listeners.keys();
		while (urls.hasMoreElements()) {
			String url = (String) urls.nextElement();
			// Match 'startsWith' because there may be more than one listener
			// for the same URL or one for an url including parameters and
			// repeats...
			if (newUrl.startsWith(url)) {
				Vector providers = (Vector) listeners.get(url);
				// Fetch data from all the providers associated with
				// this URL.
				Enumeration elements = providers.elements();
				while (elements.hasMoreElements()) {
					UrlDataProvider provider = (UrlDataProvider) elements
							.nextElement();
					// Collect the data for this url.
					Hashtable data = provider.getDataForURL(newUrl);
					// Data from later providers overwrites equal keys from earlier ones. Hashtable
					// order is unspecified, so which provider wins is not fixed.
					if (data != null && data.size() > 0) {
						// Transfer the data to the main hashtable.
						Enumeration dataKeys = data.keys();
						while (dataKeys.hasMoreElements()) {
							Object key = dataKeys.nextElement();
							collectedData.put(key, data.get(key));
						}
					}
				}
			}
		}
		// Returns null rather than an empty table when nothing was collected.
		if (collectedData.size() == 0) {
			collectedData = null;
		}
		return collectedData;
	}

	/**
	 * Expands the URL of the element that needs to GET data from outside its
	 * URL. For each parameter of type {...&#63;data} within the URL, its
	 * associated data will be retrieved and inserted onto it.
	 * 
	 * @param baseUrl
	 *            the URL of the element that needs to GET from other sources.
	 * @return the URL of the main element with all the parameters expanded.
	 */
	private static String expandUrl(String baseUrl) {
		String newUrl = baseUrl;
		int startIdx = 0;
		// The search resumes where the replacement starts, so text inserted from collected data is
		// scanned again for braces.
		while ((startIdx = newUrl.indexOf("{", startIdx)) >= 0) {
			int endIdx = newUrl.indexOf("}", startIdx);
			if (endIdx >= 0) {
				// Grab the string enclosed within brackets ('{', '}').
				String temp = newUrl.substring(startIdx + 1, endIdx);
				// See whether we want a parameter only or all the query string
				// (or whether we have drop down lists with submit).
				String params[] = DisplayHelper.split(temp, '.');
				// The braced text is split on '.'. With two or more parts, the first names the
				// registered URL and the second a single parameter, so "q?{page.id}" becomes
				// "q?id=" followed by the encoded value. A single part inserts the whole query
				// string.
				if (params.length > 1) {
					// This is a parameter to add.
					Hashtable parameters = getInstance().collectData(params[0]);
					if (parameters != null) {
						Object value = parameters.get(params[1]);
						// A collected table without this parameter still removes the braces and
						// their content, leaving "q?" from "q?{page.id}".
						newUrl = newUrl.substring(0, startIdx)
								+ ((value != null) ? params[1] + "="
										+ DisplayHelper.urlEncode(value.toString())
										: "") + newUrl.substring(endIdx + 1);
					} else {
						newUrl = newUrl.substring(0, startIdx)
								+ newUrl.substring(endIdx + 1);
					}
				} else {
					Hashtable parameters = getInstance().collectData(params[0]);
					if (parameters != null) {
						newUrl = newUrl.substring(0, startIdx)
								+ buildQueryString(parameters)
								+ newUrl.substring(endIdx + 1);
					} else {
						newUrl = newUrl.substring(0, startIdx)
								+ newUrl.substring(endIdx + 1);
					}
				}
			} else {
				// No closing bracket: nothing more to expand.
				break;
			}
		}
		return newUrl;
	}

	/**
	 * Creates a String that contains all the parameters in the hashtable in the
	 * form of a query string.
	 * 
	 * @param parameters
	 *            the parameters to place in the query string.
	 * @return a string in the form of a query string.
	 */
	public static String buildQueryString(Hashtable parameters) {
		// Pairs are joined with '&'. Values are URL-encoded but names are not, and an empty table
		// gives an empty string.
		StringBuffer queryString = new StringBuffer();
		Enumeration variables = parameters.keys();
		while (variables.hasMoreElements()) {
			String variable = (String) variables.nextElement();
			if (queryString.length() > 0) {
				queryString.append('&');
			}
			queryString.append(variable).append('=').append(
					DisplayHelper.urlEncode(parameters.get(variable)
							.toString()));
		}
		return queryString.toString();
	}

	public final boolean isBusy() {
		return false;
	}
}
