package unnamed;

// Providing an abstraction for connection callbacks...
public interface Callback {

    // inform the connection result...
    public void onMessage(String msg);

    /**
     * Carries no result, unlike onMessage.
     */
    public void onComplete();

    /**
     * The failure cause arrives as the exception.
     */
    public void onError(Exception e);

}
