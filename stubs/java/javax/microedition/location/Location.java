package javax.microedition.location;

/**
 * Stand-in for the JSR-179 (Location API) class of the same name, with only the members the
 * program calls: one position fix. Course and speed are NaN, which the API uses for "unknown".
 */
public class Location {

    private final QualifiedCoordinates coordinates;
    private final long timestamp;

    Location(QualifiedCoordinates coordinates, long timestamp) {
        this.coordinates = coordinates;
        this.timestamp = timestamp;
    }

    public boolean isValid() {
        return coordinates != null;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public float getCourse() {
        return Float.NaN;
    }

    public float getSpeed() {
        return Float.NaN;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
