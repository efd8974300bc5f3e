/*
 * Runs as a timer task that reads the current cell id, country code, network code and area code
 * from InfoScreen and, when the first three are non-empty, posts them as form fields through the
 * ConnectionManager, handing it the LocationProvider2 instance. Nothing is returned or stored
 * here, and a failed connection ends the run quietly.
 */
package unnamed;

import java.util.Hashtable;
import java.util.TimerTask;

/**
 * Looks up the position of the current cell through a web service.
 */
public final class CellLocationTask extends TimerTask {
    
	protected CellLocationTask(final LocationProvider2 network) {
    }
    
    public final void run() {
        
        final String id = InfoScreen.getCellId();
        String mcc = InfoScreen.getMcc();
        String mnc = InfoScreen.getMnc();
        // cut off a trailing "(...)" part of the network code
        mnc = mnc.length() > 0 && mnc.indexOf('(') > 0 ? mnc.substring(0, mnc.indexOf('(')).trim() : mnc;
        final String lac = InfoScreen.getLac();
        
        // The area code is not checked and is sent even when empty.
        if (id.length() > 0 && mcc.length() > 0 && mnc.length() > 0) {
          
            String postData = "cellid=" + id +
                        "&mcc=" + mcc +
                        "&mnc=" + mnc + 
                        "&lac=" + lac;
            Hashtable params = new Hashtable();
                      
            params.put(
                    "http://method", 
                    "POST");
    
            params.put(
                    "http://postdata", 
                    postData);
            
            ConnectionManager cm = ConnectionManager.getInstance();
            // Any exception from connect is swallowed, and this task makes no further attempt.
            try {
                cm.connect(
                        "http://mobile.cellposition.example/mobile/getpositionbycell.aspx", 
                        params,
                        null, 
						LocationProvider2.getInstance(),
                        true);
                
                return;
                
            } catch (Exception ce) {
                return;
            }
    
        }
    }
}
