/*
 * Holds three distinct marker instances that alert calls compare by reference to tell alert kinds
 * apart.
 */
package unnamed;

/**
 * Alert type markers
 */
public class ResultType {
	
    public static final ResultType DEFAULT_TYPE;
    public static final ResultType ALT_TYPE;
    public static final ResultType WARNING_TYPE;

    static {
        new ResultType();
        DEFAULT_TYPE = new ResultType();
        ALT_TYPE = new ResultType();
        WARNING_TYPE = new ResultType();
        new ResultType();
    }
	
}
