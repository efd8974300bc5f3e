package unnamed;

/**
 * A request that runs synchronously when executed, on the caller's thread or on the Dispatcher.
 */
public interface RequestHandler {

    void execute();
}
