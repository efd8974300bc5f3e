package unnamed;

import java.util.Hashtable;

/**
 * Classes that implement this interface are responsible for transforming 
 * URLs into data content. 
 */
public interface UrlDataProvider {

	/**
	 * Returns the data for the given URL.
	 * @param url
	 * @return
	 */
	Hashtable getDataForURL(String url);
}
