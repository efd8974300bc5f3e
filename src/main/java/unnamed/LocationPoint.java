/*
 * Holds one location, with coordinates, optional altitude, bearing and accuracy, labels and
 * contact fields, and stores or restores it through the Persistable read and write pair. write
 * emits the fields in a fixed order, strings through Serializer and primitives through
 * DataOutputStream, and read consumes them in that same order. Any field added to one method must
 * be added at the same position in the other, or every later field is read from the wrong bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A POJO encapsulating the data about a location
 */
public final class LocationPoint implements Persistable {

    //location data
    long timestamp;

    //whether the point is visible
    private boolean visible;

    /**
     * Persisted by write and restored by read, unlike a plain view flag.
     */
    public boolean selected = false;

    boolean enabled;

    //the latitude
    public double latitude;
    //the longitude
    public double longitude;
    //the point altitude, if available
    double altitude;
    //the point heading, if available
    float bearing;
    //the point accuracy, if available
    float accuracy;


    //the location label
    public String title = null;
    //the secondary label
    public String subtitle = null;

    private String address = null;

    private String  phone = null;

    private String url = null;

    public String  iconUrl = null;

    public String  description = null;

    /**
     * visible is never set here, so it stays false until read restores it.
     */
    public LocationPoint(double latitude, double longitude, double altitude, float bearing, float accuracy, long timestamp, boolean enabled) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.bearing = bearing;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
        this.enabled = enabled;
    }

    /**
     * Same as the full constructor, with enabled defaulting to true.
     */
    public LocationPoint(double latitude, double longitude, double altitude, float bearing, float accuracy, long timestamp) {
        this(latitude, longitude, altitude, bearing, accuracy, timestamp, true);
    }

    /**
     * Leaves numbers at zero and strings null, ready for read to fill them.
     */
    public LocationPoint(){

    }

    /**
     * Each read mirrors the write at the same position; strings may come back null if Serializer
     * wrote null.
     */
    public final void read(DataInputStream in) throws IOException {
        title = (String) Serializer.readObject(in);
        altitude = in.readDouble();
        subtitle = (String) Serializer.readObject(in);
        iconUrl = (String) Serializer.readObject(in);
        bearing = in.readFloat();
        description = (String) Serializer.readObject(in);
        latitude = in.readDouble();
        longitude = in.readDouble();
        visible = in.readBoolean();
        this.address = (String) Serializer.readObject(in);
        this.url = (String) Serializer.readObject(in);
        this.selected = in.readBoolean();

        accuracy = in.readFloat();
        timestamp = in.readLong();
        enabled = in.readBoolean();
        phone = (String) Serializer.readObject(in);
    }
    
    /**
     * Field order here defines the stored format that read expects.
     */
    public final void write(DataOutputStream out) throws IOException {
        Serializer.writeObject(title, out);
        out.writeDouble(altitude);
        Serializer.writeObject(subtitle, out);
        Serializer.writeObject(iconUrl, out);
        out.writeFloat(bearing);
        Serializer.writeObject(description, out);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeBoolean(visible);
        Serializer.writeObject(address, out);
        Serializer.writeObject(url, out);
        out.writeBoolean(selected);
        out.writeFloat(accuracy);
        out.writeLong(timestamp);
        out.writeBoolean(enabled);
        Serializer.writeObject(phone, out);
    }

}
