package unnamed;

/**
 * Binary content that a form uploads as one part of a multipart request.
 */
public interface RemoteResource {
    /** The bytes to send, or null when there are none. */
    public byte[] getData();

    public String getContentType();

    /** The form field name. */
    public String getLabel();

    /** Written as the part's file name. */
    public String getFileName();
}
