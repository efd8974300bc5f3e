package javax.microedition.location;

/**
 * Stand-in for the JSR-179 (Location API) class of the same name, with only the members the
 * program calls: the requirements asked of a provider. The file-fed stand-in provider meets any
 * of them.
 */
public class Criteria {

    public static final int NO_REQUIREMENT = 0;

    private boolean addressInfoRequired = false;
    private boolean altitudeRequired = false;
    private int powerConsumption = NO_REQUIREMENT;
    private int responseTime = NO_REQUIREMENT;

    public Criteria() {
    }

    public void setAddressInfoRequired(boolean required) {
        this.addressInfoRequired = required;
    }

    public void setAltitudeRequired(boolean required) {
        this.altitudeRequired = required;
    }

    public void setPreferredPowerConsumption(int level) {
        this.powerConsumption = level;
    }

    public void setPreferredResponseTime(int time) {
        this.responseTime = time;
    }
}
