package unnamed;

/**
 * A deferred piece of work, run later by the Dispatcher.
 */
public interface Action {
	public void apply();
}
