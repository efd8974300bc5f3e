/*
 * Contract for opening a named resource as an input stream.
 */
package unnamed;

import java.io.InputStream;

public interface ResourceOpener {
    public InputStream openResource(String name);
}
