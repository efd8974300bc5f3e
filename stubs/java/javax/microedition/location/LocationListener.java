package javax.microedition.location;

/**
 * Stand-in for the JSR-179 (Location API) interface of the same name: receives the positions and
 * the state changes of a LocationProvider.
 */
public interface LocationListener {

    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
