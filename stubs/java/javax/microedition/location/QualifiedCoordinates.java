package javax.microedition.location;

/**
 * Stand-in for the JSR-179 (Location API) class of the same name, with only the members the
 * program calls: latitude and longitude in degrees, altitude in metres (NaN when unknown).
 */
public class QualifiedCoordinates {

    private final double latitude;
    private final double longitude;
    private final float altitude;

    QualifiedCoordinates(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }
}
