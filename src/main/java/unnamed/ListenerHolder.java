package unnamed;

/**
 * Base for request handlers, holding the response listener and connection factory set by callers.
 */
public abstract class ListenerHolder implements RequestHandler {

	protected DataListener listener = null;
	protected ConnectionFactory handler = null;

	public ListenerHolder(){
	}

	/**
	 * @param listener The listener to set.
	 */
	public final void setListener(final DataListener listener) {
		this.listener = listener;
	}

	/**
	 * @param protocolHandler The protocolHandler to set.
	 */
	public final void setHandler(final ConnectionFactory protocolHandler) {
		this.handler = protocolHandler;
	}
}
