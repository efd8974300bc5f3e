package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * A reader that reads directly from a String.
 */
public final class StringCharReader extends Reader
{
    /**
     * Constructs a new StringCharReader from an immutable string.
     */
    public StringCharReader(String rawContent)
    {
        all = rawContent;
        // A null string throws NullPointerException here. The length is cached because close()
        // drops the string.
        all_len = rawContent.length();
    }


    /**
     * Closes the stream and releases the string.
     */
    public final void close()
    {
	synchronized (lock)
	{
	    all = null;
	}
    }


    /**
     * Marks the stream for reset.
     *
     * @see Reader#mark (int)
     */
    public final void mark(int bytesBeforeMark) throws IOException
    {
	synchronized (lock)
	{
	    if (all == null)
	    {
		throw new IOException("stream closed");
	    }

	    markP = pos;
	}
    }


    /**
     * Returns the support for marking the stream.
     *
     * @see Reader#markSupported ()
     *
     */
    public final boolean markSupported()
    {
        return true;
    }


    /**
     * Retrieves the next character from the stream.
     *
     * @see java.io.Reader#read()
     */
    public final int read() throws IOException
    {
        synchronized (lock)
	{
            if (all == null)
	    {
                throw new IOException("stream closed");
	    }

            if (pos >= all_len)
	    {
                return -1;
	    }

            // The result is always 0 to 65535, so a character can never be taken for the -1 end
            // marker.
            return all.charAt(pos++) & 0xffff;
        }
    }


    /**
     * Reads some characters into the specified buffer.
     *
     * @see java.io.Reader#read(char[], int, int)
     */
    public final int read(char[] destination, int offset, int maxChars) throws IOException
    {
        synchronized (lock)
	{
            if (all == null)
	    {
                throw new IOException("stream closed");
	    }

            // A zero maxChars returns 0 while data remains, but -1 at the end.
            if (offset < 0 || maxChars < 0 || offset + maxChars > destination.length)
	    {
                throw new ArrayIndexOutOfBoundsException();
	    }

            if (pos >= all_len)
	    {
                return -1;
	    }

            // With all_len 10, pos 8 and maxChars 5, last is 10 and 2 characters are copied.
            int last = Math.min(all_len, pos + maxChars);

            all.getChars(pos, last, destination, offset);

            int charsRead = last - pos;

            pos = last;

            return charsRead;
        }
    }


    /**
     * Returns whether the stream is ready to be read.
     *
     * @see java.io.Reader#ready()
     */
    public final boolean ready() throws IOException
    {
        if (all == null)
	{
            throw new IOException("stream closed");
	}

        return true;
    }


    /**
     * Resets the stream.
     *
     * @see java.io.Reader#reset()
     */
    public final void reset() throws IOException
    {
        synchronized (lock)
	{
            if (all == null)
	    {
                throw new IOException("stream closed");
	    }

            // Without a prior mark this goes back to 0. The mark limit is ignored, so the mark
            // never expires.
            pos = markP;
        }
    }


    /**
     * Skips the specified number of characters.
     *
     * @param count the number of characters to skip; negative counts skip none
     *
     * @see java.io.Reader#skip(long)
     */
    public final long skip(long count)
    {
        long result;

        synchronized (lock)
	{
            // Negative counts skip nothing, and the result is capped at the remaining characters:
            // all_len 10, pos 7, count 5 skips 3. This method does not check for a closed stream.
            result = Math.min(all_len - pos, count < 0L ? 0L : count);

            pos += result;
        }

        return result;
    }


    // the current read position
    private int pos = 0;

    // the position saved by the last mark
    private int markP = 0;

    // the length of the content
    private int all_len;

    // the string object to be used directly as the input source
    private String all;
}
