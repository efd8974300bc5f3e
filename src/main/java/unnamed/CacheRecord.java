package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A record of cached data that can be written to and read from a stream.
 *
 * This class implements the Persistable interface.
 */
public final class CacheRecord implements Persistable
{
    /**
     * Retrieves the URL from which this object was downloaded.
     *
     * @return url
     */
    public final String getUrl()
    {
	// Null until the record is built by the main constructor or filled by read().
	return url;
    }


    /**
     * Retrieves this object's identifier that is passed in the constructor.
     *
     * @return identifier
     */
    public final String getId()
    {
	return id;
    }


    /**
     * Retrieves this object's name that is passed in the constructor.
     *
     * @return name
     */
    public final String getName()
    {
	return name;
    }


    /**
     * Retrieves this object's bytes that is passed in the constructor.
     *
     * @return bytes
     */
    public final byte[] getData()
    {
	// This is the record's own array, not a copy, so changes made by the caller also change what
	// write() stores.
	return data;
    }


    /**
     * The constructor to instantiate a CacheRecord.
     *
     * @param id to identify this record outside of the device cache
     * @param data record data
     * @param url associated with the record
     * @param name a name that represents this record
     * @param thumbnail ignored; the record starts without a thumbnail
     * @param timestamp the time this record was cached or updated
     */
    public CacheRecord(String id, byte[] data, String url, String name, Image thumbnail, long timestamp)
    {
	// The order of these setters does not matter. The stream order is fixed by read() and write():
	// data flag, data, name, id, url, thumbnail, timestamp. Both methods must keep it in step.
	this.setId(id);
	this.setData(data);
	this.setUrl(url);
	this.setName(name);
	// The thumbnail argument is dropped. A newly built record always writes a null thumbnail; only
	// read() can bring one back.
	this.setThumbnail(null);
	this.setTimestamp(timestamp);
    }


    /**
     * The default constructor.
     */
    public CacheRecord()
    {
    }



    /**
     * Sets the URL from which this object was downloaded.
     *
     * @param url the URL
     */
    private void setUrl(String url)
    {
	// All setters are private, so a record changes only through the constructor or read().
	this.url = url;
    }


    /**
     * Sets this object's identifier that is passed in the constructor.
     *
     * @param id for outside resources to use to reference this cache-object
     */
    private void setId(String id)
    {
	this.id = id;
    }


    /**
     * Sets this object's name that is passed in the constructor.
     *
     * @param name the name
     */
    private void setName(String name)
    {
	this.name = name;
    }


    /**
     * Sets this object's bytes that is passed in the constructor.
     *
     * @param data record data
     */
    private void setData(byte[] data)
    {
	// A null array is allowed. write() stores just a false flag for it, and read() then leaves the
	// data field as it was.
	this.data = data;
	}


    /**
     * Sets this object's thumbnail.
     *
     * @param thumbnail a small image of the data
     */
    private void setThumbnail(Image thumbnail)
    {
	this.thumbnail = thumbnail;
    }


    /**
     * Sets this object's timestamp that is passed in the constructor.
     *
     * @param timestamp the time this record was cached or updated
     */
    private void setTimestamp(long timestamp)
    {
	// The timestamp is the last field on the stream, after the thumbnail.
	this.timestamp = timestamp;
    }


    // the URL of this resource
    private String url = null;

    // this object's identifier that is passed in the constructor
    private String id = null;

    // this object's name that is passed in the constructor
    private String name = null;

    // this object's timestamp that is passed in the constructor
    private long timestamp;

    // this object's thumbnail (if any)
    private Image thumbnail = null;

    // this object's bytes that is passed in the constructor
    private byte[] data = null;


    /**
     * Reads an object's state (i.e., it's fields), the object is expected to
     * construct itself after this call (using its state and a constructor)
     *
     * @param dataInput stream to read from
     * @throws IOException on error
     */
    public final void read(DataInputStream dataInput) throws IOException
    {
	// the boolean field holds whether the 'data' field is NotNull
	if (dataInput.readBoolean())
	{
	    // allocate memory for the byte array
	    data = new byte[dataInput.readInt()];

	    // retrieve all data from the stream
	    for (int i = 0; i < data.length; i++)
	    {
		// read the byte from the stream
		data[i] = dataInput.readByte();
	    }
	}

	// assign the object's name
	name = ((String)Serializer.readObject(dataInput));

	// assign the object's identifier
	id = ((String)Serializer.readObject(dataInput));

	// retrieve the URL from the stream
	url = ((String)Serializer.readObject(dataInput));

	// retrieve the thumbnail from the stream
	thumbnail = ((Image)Serializer.readObject(dataInput));

	// the time this record was cached or updated
	timestamp = dataInput.readLong();
    }


    /**
     * Writes an object's state (i.e., it's fields), the object is expected to
     * construct itself after this call (using its state and a constructor)
     *
     * @param dataOutput stream to write to
     * @throws IOException on error
     */
    public final void write(DataOutputStream dataOutput) throws IOException
    {
	// is there data that we need to store?
	if (data != null)
	{
	    // the boolean field holds whether the 'data' field is NotNull
	    dataOutput.writeBoolean(true);

	    // the length of the array
	    int length = data.length;

	    // store the length of the array to construct it when reading
	    dataOutput.writeInt(length);

	    // write each byte from the byte array to the stream
	    for (int i = 0; (i < length); i++)
	    {
		// store the byte at the current-index in the stream
		dataOutput.writeByte(data[i]);
	    }
	}
	else
	{
	    // the boolean field holds whether the 'data' field is NotNull
	    dataOutput.writeBoolean(false);
	}

	// store the object's name
	Serializer.writeObject(name, dataOutput);

	// store the object's identifier
	Serializer.writeObject(id, dataOutput);

	// store the URL in the stream
	Serializer.writeObject(url, dataOutput);

	// store the thumbnail in the stream
	Serializer.writeObject(thumbnail, dataOutput);

	// the time this record was cached or updated
	dataOutput.writeLong(timestamp);
    }
}
