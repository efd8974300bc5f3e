package javax.microedition.location;

/**
 * Stand-in for the JSR-179 (Location API) class of the same name, which no registry serves for
 * MicroEmulator: thrown when no location provider can be returned.
 */
public class LocationException extends Exception {

    public LocationException(String message) {
        super(message);
    }
}
