package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A phone without the JSR-179 API: the started MIDlet asks the portal stand-in for its radio
 * cell's position until a reply says OFF.
 */
@RunWith(MeRunner.class)
public class CellLookupTest {

    static void cell(String id, String mcc, String mnc, String lac) {
        System.setProperty("com.nokia.mid.cellid", id);
        System.setProperty("com.nokia.mid.countrycode", mcc);
        System.setProperty("com.nokia.mid.networkid", mnc);
        System.setProperty("com.nokia.mid.lac", lac);
    }

    @Test
    public void theCellGivesThePositionUntilAnOffReplyStopsTheLookups() throws Exception {
        MeTestSupport.startPortal(new File("target/cell-test/outbox"));
        cell("1234", "222", "01", "100");
        MeTestSupport.startMidlet("com.velsator.mobile.mymovies.VelsaTorMIDlet");
        LocationProvider2 provider = LocationProvider2.getInstance();
        final int[] status = {-1};
        provider.addListener(new LocationStatusListener() {
            public void setGpsStatus(int gpsStatus) { status[0] = gpsStatus; }
            public void setLeftIconState(int iconState) { }
            public void onEvent(LocationPoint point) { }
        });
        for (int i = 0; i < 200 && status[0] != 4; i++) Thread.sleep(100);
        assertEquals(4, status[0]);
        assertEquals(45.4642, provider.getBestPosition().latitude, 0);
        assertEquals(9.19, provider.getBestPosition().longitude, 0);

        // in a cell the portal has switched off, the lookups started again (as the "updates on"
        // command starts them) get OFF and end
        cell("9999", "208", "01", "400");
        provider.startPeriodicUpdates();
        for (int i = 0; i < 200 && (provider.isRunning() || provider.geoTimer != null); i++) Thread.sleep(100);
        assertFalse(provider.isRunning());
        assertNull(provider.geoTimer);
        assertEquals(45.4642, provider.getBestPosition().latitude, 0);
    }
}
