package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

/**
 * A registry of media handlers mapped by MimeType, one registry per MIDlet.
 *
 * It also finds a supported content type for a file from its extension.
 */
public final class MediaRegistry
{
    /**
     * Retrieves the registry for the specified MIDlet, creating it if needed.
     *
     * Returns the registry of the specified MIDlet.
     */
    public static synchronized MediaRegistry getInstance(MIDlet instance)
    {
	// retrieve the registry from the collection of registries
	MediaRegistry registry = ((MediaRegistry)instances.get(instance));

	// does no registry exist for the MIDlet?
	if (registry == null)
	{
	    // create a new registry from the specified MIDlet
	    registry = new MediaRegistry(instance);

	    // register the new registry to the MIDlet
	    instances.put(instance, registry);
	}

        // return the created registry
        return registry;
    }


    /**
     * Registers a handler for the specified MimeType.
     */
    public final void registerHandler(String mimeType, MediaHandler handler)
    {
	// register the specified handler to the specified MimeType
	handlers.put(mimeType, handler);
    }


    /**
     * Prepares the handler for the specified MimeType with the specified URL
     * and parameters.
     *
     * Returns the handler, or null if it failed to parse the URL.
     */
    public final MediaHandler createPlayer(String mimeType, String url, Hashtable parameters) throws IOException
    {
	// This outer try exists only for the missing-handler case.
	try
	{
	    // retrieve the handler in order to check if one exists
	    MediaHandler responseHandler = ((MediaHandler)handlers.get(mimeType));

	    // does no handler exist for this mime-type?
	    if (responseHandler == null)
	    {
		// create an error message to contain the mimeType
		String errorMessage = ("Unsupported mimeType: " + mimeType);

		// throw an exception stating that the mimeType isn't supported
		throw new IOException(errorMessage);
	    }

	    // A caller's table is changed in place: its "mimeType" key is overwritten. A null table is
	    // replaced by a new one each call.
	    try
	    {
		// the parameters that we are going to use
		Hashtable params = parameters;

		// do we need to create the parameter ourselves?
		if (parameters == null)
		{
		    // create the parameters container from a new table
		    params = (new Hashtable());
		}

		// store the mimeType in the parameters
		params.put("mimeType", mimeType);

		// invoke the response-handler in order to parse the URL
		responseHandler.parse(url, params);

		// return the loaded response handler
		return responseHandler;
	    }
	    catch (Exception exception)
	    {
		// Any failure inside parse gives null, even an IOException. Only an unknown MimeType
		// throws. The same handler object is returned to every caller of that MimeType.
		return null;
	    }
	}
	catch (IOException exception)
	{
	    // pass the checked exception on
	    throw uncheckedThrow(exception);
	}
    }


    /**
     * Queries the content types supported for the specified protocol.
     *
     * Returns the supported content types.
     */
    public static String[] getSupportedContentTypes(String protocol)
    {
	// invoke the manager in order query the content types
	String[] contentTypes = Manager.getSupportedContentTypes(protocol);

	// return the retrieved content-types
	return contentTypes;
    }


    /**
     * Finds a supported content type from the extension of the specified URL.
     *
     * Returns the content type, or null if none was found.
     */
    public final String findMimeType(String url)
    {
	// the index of the last period in the URL (if any)
	int offset = url.lastIndexOf('.');

	// does a trailing period exist in the URL?
	if (offset >= 0)
	{
	    // the extension after the last period
	    String extension = url.substring(offset + 1);

	    // is the media an audio file?
	    if (extension.equals("mp3") || extension.equals("wav") || extension.equals("aac") || extension.equals("wma") || extension.equals("au") || extension.equals("amr") || extension.equals("mid"))
	    {
		// audio type
		String type = "audio";

		// default the sub-type to nothing (null)
		String types[] = null;

		// is the file-type a well-known one?
		if (extension.equals("mp3"))
		{
		    // valid values for MP3 are: audio/mpeg and audio/mp3
		    types = new String[]{"mpeg", "mp3"};
		}
		else
		{
		    // populate the valid sub-type
		    types = new String[]{extension};
		}

		// return the matching audio MimeType
		return findContentType(type, types);
	    }

	    // is the media a video file?
	    if (extension.equals("mp4") || extension.equals("mpg") || extension.equals("3gp"))
	    {
		// video type
		String type = "video";

		// default the sub-type to nothing (null)
		String types[] = null;

		// is the file-type a well-known one?
		if (extension.equals("mp4") || extension.equals("mpg"))
		{
		    // valid sub-types for MP4 and MPG
		    types = new String[]{"mpeg", "mpeg4", "mp4"};
		}
		else
		{
		    // populate the valid sub-type
		    types = new String[]{extension};
		}

		// return the matching video MimeType
		return findContentType(type, types);
	    }
	}

	// (sub)type not found
	return null;
    }


    /**
     * Retrieves a string object that represents a MimeType from the specified
     * type and one of the possible sub-types.
     *
     * Returns the first supported content type that matches.
     */
    private String findContentType(String type, String[] subTypes)
    {
	// the matching content type (if any)
	String contentType = null;

	// retrieve all supported content types
	String[] contentTypes = getSupportedContentTypes(null);

	// loop through all the content-types
	for (int i = 0; (i < contentTypes.length); i++)
	{
	    // loop through all the sub-types
	    for (int j = 0; (j < subTypes.length); j++)
	    {
		// is the specified content type a match? (the sub-type is looked for after the '/', so
		// "au" does not match inside "audio")
		if ((contentTypes[i].indexOf(type) >= 0) && (contentTypes[i].indexOf(subTypes[j], contentTypes[i].indexOf('/') + 1) >= 0))
		{
		    // assign the content type to return
		    contentType = contentTypes[i]; j = subTypes.length; i = contentTypes.length;
		}
	    }
	}

	// return the satisfied content type (if that's the case)
	return contentType;
    }


    /**
     * Internal constructor - an instance of a MediaRegistry belongs to a MIDlet.
     */
    private MediaRegistry(MIDlet instance)
    {
    }


    /**
     * Throws the specified exception without the compiler requiring it to be
     * declared.
     */
    private static <T extends Throwable> RuntimeException uncheckedThrow(Throwable thrown) throws T
    {
	// At the call site T is inferred as RuntimeException, so no throws clause is needed. The cast
	// is erased, so the original exception is thrown unchanged. The return type lets callers write
	// "throw" so the compiler sees the path end.
	throw (T) thrown;
    }


    // a collection of the registries mapped by MIDlet
    private static Hashtable instances = (new Hashtable());

    // a collection of handlers mapped by MimeType
    private Hashtable handlers = (new Hashtable());
}
