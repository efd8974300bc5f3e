/*
 * Periodic timer task that, while enabled, posts the best known position to a keep-alive service
 * through ConnectionManager, with itself as the data listener. onStreamReceived parses the
 * response stream. onResponseComplete then updates the location provider's address and may show
 * the server's message, while an unauthorized error starts a login instead. The parser field
 * carries the parse result from the stream callback to the completion callback.
 */
package unnamed;

import com.velsator.mobile.config.VelsaTorPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.TimerTask;

public final class KeepAliveTask extends TimerTask implements DataListener {
    private KeepAliveResponseParser parser = null;
    /**
     * Package-visible switch; when it is false, run sends nothing.
     */
    boolean enabled = true;

    public void run() {
        if (enabled) {
            LocationProvider2 locProvider = LocationProvider2.getInstance();
            LocationPoint currentPos = locProvider.getBestPosition();
            VelsaTorPreferences prefs = (VelsaTorPreferences)AppContext.getPreferencesStore().getPreferences();
            prefs.getUserVisibility();

            Hashtable hdrs = new Hashtable();

            // Without a position, no post data or method is set, so the request carries an empty
            // header table.
            if (currentPos != null) {
                StringBuffer buf = new StringBuffer();
                // Produces lat=<lat>&lon=<lon>&alt=<alt>&ts=<timestamp>&vipos=1 when the point is
                // selected, and vipos=0 otherwise.
                buf.append("lat=").append(currentPos.latitude)
                    .append("&lon=").append(currentPos.longitude)
                    .append("&alt=").append(currentPos.altitude)
                    .append("&ts=").append(currentPos.timestamp)
                    .append("&vipos=").append(currentPos.selected ? "1" : "0");
                // The post data and the method travel as entries in the header table passed to
                // connect.
                hdrs.put("http://postdata", buf.toString());
                hdrs.put("http://method", "POST");
            }

            // Cleared before connecting so onResponseComplete ignores the previous result if no new
            // stream is opened.
            parser = null;
            // An exception thrown out of run would end the Timer's thread, so errors from connect
            // are swallowed.
            try {
                ConnectionManager.getInstance().connect(
                        "http://mobile.service.example/mobile/keepalive.aspx",
                        hdrs, null, this, true);
            } catch (Exception e) {
            }
        }
    }

    public void onStreamReceived(String url, InputStream is, int length, Hashtable headers) throws IOException {
        parser = new KeepAliveResponseParser();
        // Defaults to UTF-8 when the headers carry no content.encoding entry.
        String encoding = (String)headers.get("content.encoding");
        if (encoding == null) {
            encoding = "UTF-8";
        }
        parser.parse(new InputStreamReader(is, encoding));
    }

    public void onError(String url, Throwable th) {
        // Only unauthorized errors are handled, by starting a login through the login.helper
        // screen; all other errors are ignored.
        if (th instanceof UnauthorizedException) {
            // Relogin
            LoginScreen loginSc = (LoginScreen)AppContext.getDisplayableManager()
                    .getDisplayable("login.helper");
            loginSc.startLogin("none");
        }
    }

    public void onResponseComplete(String url) {
        // Nothing happens when no stream was parsed for this request.
        if (parser != null) {
            String statusMsg = parser.getMessageText();
            DisplayManager displayMgr = AppContext.getAlertManager();
            // Any status other than OK, compared case-insensitively, skips all updates and
            // messages.
            if ("OK".equalsIgnoreCase(parser.getStatus())) {
                // Update location name
                String address = parser.address;
                LocationProvider2 provider = LocationProvider2.getInstance();
                // A non-empty address replaces the provider's address only for a current position
                // that is not selected; an empty or missing address clears it.
                if(address != null && address.length() > 0) {
                    LocationPoint currentPos = provider.getBestPosition();
                    // Update and report address only if it is not a preselected point
                    if (currentPos != null && !currentPos.selected) {
                        provider.setAddress(address);
                    }
                } else {
                    provider.setAddress(null);
                }
                // Display message if any
                String msgBody = parser.getMessageBody();
                // A blank body falls back to showing the status text as an error, if there is any;
                // a non-blank body is shown as a browser alert.
                if (msgBody == null || msgBody.trim().length() <= 0){
                    if (statusMsg != null && statusMsg.length() > 0) {
                        displayMgr.showError(statusMsg, -2, null);
                    }
                } else {
                    displayMgr.showAlert(null, msgBody, null, ComponentKind.BROWSER, null, null, -2, null);
                }
            }
        }
    }
}
