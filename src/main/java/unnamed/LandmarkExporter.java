package unnamed;

import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Handles map URIs by writing the given location into a landmark file
 * and opening that file with the platform.
 */
public final class LandmarkExporter extends SchemeConnectionFactory
{

	/**
	 * Creates a new handler for the specified prefix.
	 * @param p_prefix The prefix we want to handle.
	 */
	public LandmarkExporter(String p_prefix)
	{
		super(p_prefix);
	}

	/**
	 * Creates a new handler for the "map" prefix.
	 */
	public LandmarkExporter()
	{
		super("map");
	}

	/**
	 * Open the connection with given paramaters. These are split into
	 * individual keys and values. The keys used are label, lat, lon,
	 * country, city and address.
	 * 
	 * @param p_parameters The URI.
	 * @return always null
	 */
	public final StreamConnection openConnection(String p_parameters)
	{
		try
		{
			// indexOf gives -1 when there is no '?', so begin is never negative. In that case the
			// whole string is taken as the query.
			int begin = p_parameters.indexOf('?') + 1;
			if(begin >= 0)
			{
				String substring = p_parameters.substring(begin, p_parameters.length());
				// we get this kind of request. key1=value1&key2=value2
				String[] tmp = DisplayHelper.split(substring, '&');
				if(tmp.length > 0)
				{
					Hashtable map = new Hashtable();
					String[] temp;
					for(int i = 0; i < tmp.length; i++)
					{
						temp = DisplayHelper.split(tmp[i], '=');
						// Pairs without exactly one '=' are dropped. For a repeated key the last
						// value wins, since put replaces.
						if(temp.length == 2)
						{
							map.put(temp[0], temp[1]);
						}
					}

					StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
					 
					xml.append("<lm:lmx ");
					xml.append("xmlns:lm=\"http://www.nokia.com/schemas/location/landmarks/1/0\" ");
					xml.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
					xml.append("xsi:schemaLocation=");
					xml.append("\"http://www.nokia.com/schemas/location/landmarks/1/0/");
					xml.append(" lmx.xsd\">");
					xml.append("<lm:landmarkCollection>");
					xml.append("<lm:landmark>");
					// name
					String name = (String) map.get("label");
					if(name != null)
					{
						xml.append("<lm:name>").append(escapeXml(name)).append("</lm:name>");
					}
					xml.append("<lm:coordinates>");
					name = (String) map.get("lat");
					if(name != null)
					{
						xml.append("<lm:latitude>").append(escapeXml(name)).append("</lm:latitude>");
					}
					name = (String) map.get("lon");
					if(name != null)
					{
						xml.append("<lm:longitude>").append(escapeXml(name)).append("</lm:longitude>");
					}
					xml.append("</lm:coordinates>");
					// addressInfo is only written when at least one of its three parts is present.
					if(map.get("country")!=null||map.get("city")!=null||map.get("address")!=null)
					{
					xml.append("<lm:addressInfo>");
					name = (String) map.get("country");
					if(name != null)
					{
						xml.append("<lm:country>").append(escapeXml(name)).append("</lm:country>");
					}
					// CITY
					name = (String) map.get("city");
					if(name != null)
					{
						xml.append("<lm:city>").append(escapeXml(name)).append("</lm:city>");
					}
					// ADDRESS
					name = (String) map.get("address");
					if(name != null)
					{
						xml.append("<lm:street>").append(escapeXml(name)).append("</lm:street>");
					}
					
					xml.append("</lm:addressInfo>");
					}
					xml.append("</lm:landmark>");
					xml.append("</lm:landmarkCollection>");
					xml.append("</lm:lmx>");
					
					FileConnection connection = null;
					try
					{
						// The directory is created before the file inside it can be opened.
						connection = (FileConnection)
								Connector.open("file:///E:/mapdata", Connector.READ_WRITE);
						if (!connection.exists())
						{
							connection.mkdir();
						}
						// the directory's connection is closed before the file's replaces it
						connection.close();
						connection = (FileConnection)
								Connector.open("file:///E:/mapdata/mapdata.lmx", Connector.READ_WRITE);
						// An existing file is deleted and created again, so no content from an
						// earlier export remains.
						if (connection.exists())
						{
							connection.delete();
						}
						connection.create();
						connection.setReadable(true);
						connection.setWritable(true);
						OutputStream out = connection.openOutputStream();
						out.write(xml.toString().getBytes("UTF-8"));
						out.flush();
						out.close();
					}
					finally
					{
						// The connection is closed even when writing throws.
						if (connection != null)
							connection.close();
						
					}
					String url = "file:///E:/mapdata/mapdata.lmx";
					try
					{
						// A failure to open the file with the platform shows an alert instead of
						// throwing.
						AppContext.getMidlet().platformRequest(url);
						
					}
					catch (Exception e)
					{
						AppContext.getAlertManager().showError(
								LocalizedStrings.getString(55),
								5000, null);
					}
				}

			}
			// Always null, since no stream is handed back to the caller.
			return null;
		}
		catch (Throwable t)
		{
			// Every throwable is passed on unchanged, checked ones included, without wrapping.
			throw rethrow(t);
		}
	}

	/**
	 * Escapes the characters that have a meaning in XML.
	 * @param p_value the text to escape
	 * @return the escaped text
	 */
	private static String escapeXml(String p_value)
	{
		// Only & < > and " are replaced, and other characters pass through. For example, A&B
		// becomes A&amp;B.
		StringBuffer out = new StringBuffer(p_value.length());
		for(int i = 0; i < p_value.length(); i++)
		{
			char ch = p_value.charAt(i);
			switch(ch)
			{
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			default:
				out.append(ch);
				break;
			}
		}
		return out.toString();
	}

	/**
	 * Throws the given throwable unchanged, also when it is a checked exception.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The unchecked cast lets a checked exception escape without being declared. The return
		// type lets callers write throw rethrow(t).
		throw (T) thrown;
	}
}
