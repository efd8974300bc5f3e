/*
 * Covers persistence in the record store. Preferences written by one store instance are read back
 * by a new one in a new MIDletContext. RecordStorage writes each key once and only drops it on
 * remove. ResourceCache keeps bytes, indexed by a Hashtable saved under "resource.cache" in the
 * storage "Resource.Main.RMSStorage". The cache tests edit timestamps in that saved index to age
 * entries or move them ahead, then reopen the cache with getInstance after release to see how it
 * treats them at start.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

import com.velsator.mobile.config.VelsaTorPreferences;
import com.velsator.mobile.mymovies.VelsaTorMIDlet;

@RunWith(MeRunner.class)
public class StorageTest {

    @Test
    public void preferencesSurviveAFreshStore() throws Exception {
        // Values of several kinds are stored (text, a flag, a known bug, a location, a payment
        // map) and each must come back.
        MeTestSupport.startMidlet("com.velsator.mobile.mymovies.VelsaTorMIDlet");
        PreferencesStore store = AppContext.getPreferencesStore();
        VelsaTorPreferences prefs = (VelsaTorPreferences) store.getPreferences();
        prefs.setUsername("anna");
        prefs.setMidletActivated(true);
        prefs.addKnownBug("b1");
        prefs.setLastGeocodingPosition(new LocationPoint(45.5, 9.25, 120, 0f, 0f, 7L));
        prefs.addPaymentTransaction("T1", "P1");
        store.setPreferences(prefs);
        prefs.setUserID("U1002");
        store.setPreferences(prefs); // replaces the stored entry

        // A new context and a new MIDlet give a store that reads from storage; assertNotSame
        // checks that a different object came back.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        VelsaTorPreferences read = (VelsaTorPreferences) PreferencesStore.getInstance(new VelsaTorMIDlet()).getPreferences();
        assertNotSame(prefs, read);
        assertEquals("anna", read.getUsername());
        assertEquals("U1002", read.getUserID());
        assertTrue(read.isMidletActivated() && read.isBugKnown("b1"));
        // The user agent is never set here, so its prefix comes from the preferences' default.
        assertTrue(read.getHttpUserAgent().startsWith("examplewl/j2meclient/"));
        // The longitude of 9.25 must come back exactly: the delta is 0.
        assertEquals(9.25, read.getLastGeocodingPosition().longitude, 0);
        assertEquals("P1", read.getPaymentTransactions().get("T1"));
    }

    @Test
    public void namedStorageKeepsOneValueAKey() throws Exception {
        // save takes the value first and the key second.
        RecordStorage storage = new RecordStorage("test");
        storage.save("v1", "a");
        storage.save(new Integer(7), "b");
        try {
            // Saving under an existing key throws IOException instead of replacing the value,
            // which is why the index rewrites below remove before they save.
            storage.save("v2", "a");
            fail("a key is written once");
        } catch (IOException expected) {
        }
        // Removing an unknown key does not throw.
        storage.remove("unknown");
        storage.remove("a");
        // A new instance over the same name sees both the saved value and the removal.
        RecordStorage fresh = new RecordStorage("test");
        assertEquals(new Integer(7), fresh.get("b"));
        try {
            fresh.get("a");
            fail("a removed key is unknown");
        } catch (IOException expected) {
        }
    }

    @Test
    public void resourceCacheStoresFindsAndExpires() throws Exception {
        ResourceCache cache = ResourceCache.getInstance();
        cache.put("http://x/old", new byte[] {1});
        // The sleep keeps the two entries' timestamps apart, and with them the names of their
        // records.
        Thread.sleep(5);
        cache.put("http://x/new", new byte[] {2, 3});
        assertArrayEquals(new byte[] {2, 3}, cache.get("http://x/new"));
        // flush writes the cache to storage and release drops the instance, so the next
        // getInstance reads the entries back from storage.
        cache.flush();
        cache.release();
        assertArrayEquals(new byte[] {1}, ResourceCache.getInstance().get("http://x/old"));
        ResourceCache.getInstance().release();

        // the old entry is three weeks old at the next start
        RecordStorage storage = new RecordStorage("Resource.Main.RMSStorage");
        // The saved index is edited so the old entry appears 21 days old (21 × 86,400,000 ms) when
        // the cache next starts.
        Hashtable index = (Hashtable) storage.get("resource.cache");
        ((ResourceCacheKey) index.get("http://x/old")).timestamp -= 21 * 86400000L;
        // Removed before saving, since a key is written once.
        storage.remove("resource.cache");
        storage.save(index, "resource.cache");
        cache = ResourceCache.getInstance();
        // At start the three-week-old entry is gone while the fresh one stays.
        assertNull(cache.get("http://x/old"));
        assertArrayEquals(new byte[] {2, 3}, cache.get("http://x/new"));

        // full: the oldest entries make room
        byte[] big = new byte[100000];
        // Three entries of 100,000 bytes do not fit: the oldest ones, "new" and then "a", are
        // evicted to make room for "c".
        cache.put("http://x/a", big);
        Thread.sleep(5);
        cache.put("http://x/b", big);
        Thread.sleep(5);
        cache.put("http://x/c", big);
        assertNull(cache.get("http://x/new"));
        assertNull(cache.get("http://x/a"));
        assertArrayEquals(big, cache.get("http://x/c"));
    }

    @Test
    public void resourceCacheCountsReplacedEntriesOnceAndDeletesTheRecordsOfRemovedOnes() throws Exception {
        ResourceCache cache = ResourceCache.getInstance();
        // Starts empty so sizes left by the previous test do not count.
        cache.clear();
        byte[] big = new byte[100000];
        cache.put("http://x/a", big);
        Thread.sleep(5); // a record is named after its entry's millisecond
        cache.put("http://x/gone", new byte[] {4});
        cache.flush();
        // Reads the record name of the "gone" entry from the saved index so it can be checked
        // after the entry is removed.
        String record = ((ResourceCacheKey) ((Hashtable) new RecordStorage("Resource.Main.RMSStorage").get("resource.cache")).get("http://x/gone")).getCacheName();
        // stored by this run's flush, then removed: the next flush deletes its record
        cache.remove("http://x/gone");
        // This flush deletes the removed entry's record, so get on that record name throws.
        cache.flush();
        try {
            new RecordStorage("Resource.Main.RMSStorage").get(record);
            fail("the record of a removed entry is deleted");
        } catch (IOException expected) {
        }
        cache.release();

        // put again at the next start, its old bytes never read: counted once, so b fits beside it
        cache = ResourceCache.getInstance();
        // The bytes of "a" from the last run are still indexed; putting "a" again must replace its
        // size, not add to it, or "b" would push "a" out.
        cache.put("http://x/a", big);
        Thread.sleep(5);
        cache.put("http://x/b", big);
        // Both big entries fit side by side.
        assertArrayEquals(big, cache.get("http://x/a"));
        assertArrayEquals(big, cache.get("http://x/b"));
        cache.flush();
        cache.release();

        // the phone's clock set back a day: no entry is older than now, yet the oldest makes room
        RecordStorage storage = new RecordStorage("Resource.Main.RMSStorage");
        // Moves both timestamps one day ahead, as if the phone's clock had gone back a day.
        Hashtable index = (Hashtable) storage.get("resource.cache");
        ((ResourceCacheKey) index.get("http://x/a")).timestamp += 86400000L;
        ((ResourceCacheKey) index.get("http://x/b")).timestamp += 86400000L;
        storage.remove("resource.cache");
        storage.save(index, "resource.cache");
        cache = ResourceCache.getInstance();
        // Although no entry is older than now, putting "c" still evicts the oldest to make room.
        cache.put("http://x/c", big);
        assertArrayEquals(big, cache.get("http://x/c"));
        // Clearing and flushing leaves nothing in the cache for later runs.
        cache.clear();
        cache.flush();
    }
}
