/*
 * Defines three shared ResultType constants for component kinds; the private constructor keeps
 * these the only instances.
 */
package unnamed;

public final class ComponentKind extends ResultType {

	public static final ResultType BROWSER = new ComponentKind("browser");
	public static final ResultType GAUGE = new ComponentKind("gauge");
	public static final ResultType ACTION_SHEET = new ComponentKind("actionsheet");

	private ComponentKind(String message) {}
}
