package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.cldc.file.FileSystem;

/**
 * The started MIDlet on a phone with the JSR-179 stand-in, in a radio cell the portal stand-in
 * answers OFF, logged in as demo: its GPS position and the portal's address for it, and a map:
 * link written to the phone's memory card.
 */
@RunWith(MeRunner.class)
public class LocationTest {

    static final File DIR = new File("target/location-test");
    static BrowserForm browser;
    static FileSystem files = new FileSystem();

    @BeforeClass
    public static void startLoggedInPhone() throws Exception {
        new File(DIR, "fs/E:").mkdirs();
        File positions = new File(DIR, "positions.txt");
        FileWriter out = new FileWriter(positions);
        out.write("45.4703 9.1955 125\n");
        out.close();
        System.setProperty("microedition.location.version", "1.0");
        System.setProperty("location.file", positions.getPath());
        CellLookupTest.cell("9999", "208", "01", "400");
        Map fs = new HashMap();
        fs.put("fsRoot", new File(DIR, "fs").getAbsolutePath());
        files.registerImplementation(fs);
        MeTestSupport.startPortal(new File(DIR, "outbox"));
        LoginTest.startActivated("demo123");
        browser = LoginTest.shownBrowser();
    }

    @Test
    public void theGpsPositionReachesTheListenersAndTheKeepaliveBringsItsAddress() throws Exception {
        LocationProvider2 provider = LocationProvider2.getInstance();
        assertTrue(provider instanceof LocationTracker);
        // the cell lookup is answered OFF, so the provider hands over to the GPS
        for (int i = 0; i < 200 && provider.getBestPosition() == null; i++) Thread.sleep(100);
        final LocationPoint[] seen = new LocationPoint[1];
        final int[] status = {-1};
        provider.addListener(new LocationStatusListener() {
            public void setGpsStatus(int gpsStatus) { status[0] = gpsStatus; }
            public void setLeftIconState(int iconState) { }
            public void onEvent(LocationPoint point) { seen[0] = point; }
        });
        LocationProvider2.runKeepAliveOnce();
        for (int i = 0; i < 200 && (seen[0] == null || seen[0].description == null); i++) Thread.sleep(100);
        assertEquals(1, status[0]);
        assertEquals(45.4703, seen[0].latitude, 0);
        assertEquals(9.1955, seen[0].longitude, 0);
        // the portal named the place near the position the keepalive body carried
        assertEquals("Piazza del Duomo, Milano", seen[0].description);
    }

    @Test
    public void aMapLinkWritesItsLandmarkFileOnTheMemoryCard() throws Exception {
        File lmx = new File(DIR, "fs/E:/mapdata/mapdata.lmx");
        lmx.delete();
        // the file system's connections that are not closed yet
        List open = (List) MediaTest.field(MediaTest.field(files, FileSystem.class, "impl"),
                Class.forName("org.microemu.cldc.file.FileSystemConnectorImpl"), "openConnection");
        int before = open.size();
        browser.loadUrl("map:?label=Anna <3&lat=45.4703&lon=9.1955&city=Milano&address=Piazza del Duomo");
        for (int i = 0; i < 50 && lmx.length() == 0; i++) Thread.sleep(100);
        MediaTest.idle();
        assertEquals(before, open.size());
        String xml = new String(Files.readAllBytes(lmx.toPath()), "UTF-8");
        assertTrue(xml, xml.endsWith("<lm:landmarkCollection><lm:landmark><lm:name>Anna &lt;3</lm:name>"
                + "<lm:coordinates><lm:latitude>45.4703</lm:latitude><lm:longitude>9.1955</lm:longitude></lm:coordinates>"
                + "<lm:addressInfo><lm:city>Milano</lm:city><lm:street>Piazza del Duomo</lm:street></lm:addressInfo>"
                + "</lm:landmark></lm:landmarkCollection></lm:lmx>"));
    }
}
