package unnamed;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Opens a connection for a URL string. The concrete type depends on the implementation.
 */
public interface ConnectionFactory {

    /**
     * Opens a connection.
     *
     * @param url the URL to open.
     * @return Connection connection instance.
     */
    Connection openConnection(String url) throws IOException;

}
