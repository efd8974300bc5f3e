package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Geocoding form. As a listener of the location provider it shows the GPS status icon, the
 * visibility icon and the current position with its address.
 */
public final class GeocodeForm extends Form implements LocationStatusListener, CommandHandler {

    // The title bar's icons (BrandHeaderPanel), indexed by GPS status 0 to 4 and by visibility
    // state 0 to 2.
    private static final String[] gpsStatusPaths = new String[]{"/gps-status-wait.png",
            "/gps-status-on.png",
            "/gps-status-off.png",
            "/gps-status-geo.png",
            "/gps-status-wait.png"};

    private static final String[] iconPaths = new String[]{"/invisible.png",
            "/visible.png",
            "/semivisible.png"};

    private Command2 backCommand = new Command2(LocalizedStrings.getString(65), Command.BACK, 10);

    private ImageItem gpsStatusItem = null;
    private ImageItem visibilityItem = null;
    private TextItem positionItem = null;

    public GeocodeForm(String title) {
        super(null, ThemeStyles.geocodingFormStyle);

        gpsStatusItem = new ImageItem(null, null, 0, null, ThemeStyles.gpsStatusImageItemStyle);
        add(gpsStatusItem);
        visibilityItem = new ImageItem(null, null, 0, null, ThemeStyles.visibilityStatusImageItemStyle);
        add(visibilityItem);
        positionItem = new TextItem(null, "", ThemeStyles.textItemStyle);
        add(positionItem);

        // The provider sends the status when the form registers, but a position only when it
        // changes, so the known one is shown now.
        LocationPoint point = LocationProvider2.getInstance().getBestPosition();
        if (point != null) {
            onEvent(point);
        }

        addCommand(backCommand);
        setListener(this);
    }

    public final void setGpsStatus(int gpsStatus) {
        gpsStatusItem.setImage(loadIcon(gpsStatusPaths[gpsStatus]));
    }

    /**
     * -1 (no visibility) clears the icon.
     */
    public final void setLeftIconState(int iconState) {
        visibilityItem.setImage(iconState == -1 ? null : loadIcon(iconPaths[iconState]));
    }

    /**
     * Shows latitude and longitude cut to six decimals, then the address on its own line.
     */
    public final void onEvent(LocationPoint point) {
        StringBuffer sb = new StringBuffer(LocationProvider2.formatCoordinate(point.latitude));
        sb.append(", ").append(LocationProvider2.formatCoordinate(point.longitude));
        if (point.description != null) {
            sb.append('\n').append(point.description);
        }
        positionItem.setText(sb.toString());
    }

    public final void commandAction(Command2 command, Screen screen) {
        if (command == backCommand) {
            AppContext.getAlertManager().goBack();
        }
    }

    // A missing icon gives null, which shows no image.
    private static Image loadIcon(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }
}
