package unnamed;

/**
 * Listener of the location provider: it shows the GPS status, the visibility state and the
 * current position.
 */
public interface LocationStatusListener {
    /** Status 0 to 4. */
    public void setGpsStatus(int gpsStatus);

    /** Visibility state 0 to 2, or -1 for none. */
    public void setLeftIconState(int iconState);

    public void onEvent(LocationPoint point);
}
