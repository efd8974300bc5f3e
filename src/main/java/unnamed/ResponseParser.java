package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * A class for parsing a response. The response XML will look like:
 * <r status="0"><id>ID</id><proddata>XYZ</proddata></r>
 */
public final class ResponseParser
{
	private String status = null;
	private String id = null;
	private String proddata = null;
	private String message = null;

	/**
	 * Stays 1 until an id element with text has been read.
	 */
	private int idPending = 1;

	/**
	 * Parses the given XML and returns this ResponseParser instance.
	 * @param p_tmp the reader to parse
	 * @return the ResponseParser instance
	 */
	public final Object parse(Reader p_tmp) throws IOException
	{
		XmlReader xpp = new XmlReader(p_tmp);
		SimpleHashMap elNames = new SimpleHashMap();

		// Holds the latest text event, so an end tag takes whatever text came last before it. It
		// is cleared only after id or proddata uses it.
		String data = null;
		boolean start;
		while (xpp.next() != 1) // 1: end of document
		{
			elNames.clear();
			// 2: start tag, 3: end tag
			if ((xpp.getEventType() == 2)
					|| (xpp.getEventType() == 3))
			{
				start = xpp.getEventType() == 2;
				String name = xpp.getName();
				if (name.equals("r") && start)
				{
					/*
					 * Get the status.
					 */
					status = xpp.getAttributeValue("status");
				}
				else if (name.equals("id") && !start && data != null)
				{
					/*
					 * Store the id.
					 */
					id = data.trim();
					// An id element without text leaves idPending at 1 and id unchanged.
					idPending = 0;
					data = null;
				}
				else if (name.equals("proddata") && !start && data != null)
				{
					/*
					 * Store the Product data.
					 */
					proddata = data.trim();
					data = null;
				}
				else if (name.equals("msg") && start)
				{
					/*
					 * Store the msg.
					 */
					message = xpp.getAttributeValue("text");
				}
			}
			else if (xpp.getEventType() == 4) // 4: text
			{
				/*
				 * Read the tag data, don't trim it yet.
				 */
				data = xpp.getText();
			}
		}

		// Returns this so the getters can be called on the result.
		return this;
	}

	/**
	 * Gets the status.
	 * @return the status
	 */
	public final String getStatus()
	{
		return status;
	}

	/**
	 * Returns the id received, or null if no id element was read.
	 * @return the ID.
	 */
	public final String getId()
	{
		return id;
	}

	/**
	 * @return the prodData.
	 */
	public final String getProdData()
	{
		return proddata;
	}

	/**
	 * Returns the message.
	 * @return the message.
	 */
	public final String getMessage()
	{
		return message;
	}

	/**
	 * @return 1 if id is pending.
	 */
	public final int getIdPending()
	{
		return idPending;
	}
}
