package unnamed;

/**
 * An application that is initialized once, after its splash screen, and names its first screen.
 */
public interface Lifecycle {
	public Screen initApp();
}
