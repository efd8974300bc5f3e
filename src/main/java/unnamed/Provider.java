/*
 * Abstract persistable source exposing a connection object and a readiness check.
 */
package unnamed;

public abstract class Provider implements Persistable {
    public abstract PixelUtil getConnection();

    public abstract boolean isReady();
}
