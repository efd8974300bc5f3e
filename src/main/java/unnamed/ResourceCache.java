package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class handles caching of various resources: images, videos, audios, xml data etc.
 * RMS storage implementation
 * Persists current cache to separate collection
 */
public final class ResourceCache {
	
	private static ResourceCache instance=null;
	
	private long currentSize=0;
	/**
	 * Default 256 KB
	 */
	private static long maxSize=262144L;
	/**
	 * Default two weeks (86400000 ms * 7 days * 2) 
	 */
	private long maxAgeMillis=86400000*7*2;
	
	/**
	 * Cache entries.
	 * Key is resource name
	 * Value is ResourceCacheKey object
	 */
	private Hashtable entries=null;
	private Hashtable knownKeys=null;
	private Hashtable memoryCache=null;

	/**
	 * Storage where data is kept
	 */
	private RecordStorage store=null;

	private ResourceCache() {
		try {
//			Retrieve previous state
			store=new RecordStorage("Resource.Main.RMSStorage");
			entries=(Hashtable)store.get("resource.cache");
		} catch (Throwable t) {
			entries=new Hashtable();
		}
		// Keys with a stored record: those loaded at startup, then those flush saves, so flush
		// can delete records of entries removed since.
		knownKeys=new Hashtable();
		for (Enumeration e=entries.keys();e.hasMoreElements();) {
			String name=(String)e.nextElement();
			ResourceCacheKey rck=(ResourceCacheKey)entries.get(name);
			knownKeys.put(name, rck);
		}
		
//		Check entries that are older than needed and remove them 
		if (maxAgeMillis>0) {
			long now=System.currentTimeMillis();
			for (Enumeration e=knownKeys.keys();e.hasMoreElements();) {
				String name=(String)e.nextElement();
				ResourceCacheKey rck=(ResourceCacheKey)entries.get(name);
				if (now-rck.timestamp>maxAgeMillis)
					entries.remove(name);
			}
		}
		
		for (Enumeration e=entries.elements();e.hasMoreElements();)
			currentSize+=((ResourceCacheKey)e.nextElement()).size;
        
        memoryCache=new Hashtable();
	}    

    public static synchronized ResourceCache getInstance(){
        if(instance == null){
            instance = new ResourceCache();
        }

        return instance;
    }
	
	/**
	 * Returns cached resource with given name.
	 * @param request the resource name
	 * @return data
	 */
	public final byte[] get(String request) {
		ResourceCacheKey rck=(ResourceCacheKey)entries.get(request);
		if (rck==null)
			return null;
		// Expired entries are dropped on access, not only at startup.
		if (maxAgeMillis>0 && System.currentTimeMillis()-rck.timestamp>maxAgeMillis) {
//			Resource is too old. Remove it
			remove(request);
			return null;			
		}
        byte[] data=(byte[])memoryCache.get(request);
        if (data==null) {
            try {
                // Data is read lazily from storage and kept in memory; storage errors yield null.
                Object o=store.get(rck.getCacheName());
                if(o!=null){
                    data=(byte[])o;
                    memoryCache.put(request, data);
                }
            } catch (Exception e) {
            }
        }
		return data;
	}
	
	/**
	 * Adds resource to the cache.
	 * Old entries are removed.
	 * @param request the resource name
	 * @param data resource data
	 */
	public final void put(String request, byte[] data) {
		if (request==null || data==null)
			return;
		int size=0;
		if ((size=data.length)>=maxSize)
			return;
//		New resource won't fit. Clean up
		if (maxSize-currentSize<size) {
			// Evicts the entry with the oldest timestamp until the new one fits.
			while (maxSize-currentSize<size) {
				long oldest=Long.MAX_VALUE;
				String oldestRequest=null;
				for (Enumeration e=entries.elements();e.hasMoreElements();) {
					ResourceCacheKey thisKey=(ResourceCacheKey)e.nextElement();
					if (thisKey.timestamp<oldest) {
						oldest=thisKey.timestamp;
						oldestRequest=thisKey.name;
					}
				}
				// No entry is left to evict
				if (oldestRequest==null)
					break;
				remove(oldestRequest);
			}
		}
		// Construct new entry
		ResourceCacheKey rck=new ResourceCacheKey();
		rck.name=request;
		rck.size=size;
		// Marks the data as not yet persisted; flush writes it and sets valid.
		rck.valid=false;
//		Update entries collection
		ResourceCacheKey old=(ResourceCacheKey)entries.put(request, rck);
//        also put it to memory cache
        memoryCache.remove(request);
        // Replacing a resource nets the size, whether or not its old bytes are in memory, e.g.
        // 1000 replaced by 1500 adds 500.
        if(old != null)
            currentSize-=old.size;
        memoryCache.put(request, data);
		
//		Update current size value
		currentSize+=size;
	}
	
	/**
	 * Removes resource from the cache.
	 * @param request the resource name
	 */
	public final void remove(String request) {
//		Remove from current state
		ResourceCacheKey rk=(ResourceCacheKey)entries.remove(request);
        memoryCache.remove(request);
		// Only in-memory state changes here; the stored record goes at the next flush.
		if (rk!=null)
			currentSize-=rk.size;
	}
	
	/**
	 * Removes all resources from the cache
	 */
	public final void clear() {
//		Remove from current state
		entries.clear();
		memoryCache.clear();
		currentSize=0;
	}
	
	/**
	 * Flushes current state of the cache to persistent storage
	 */
	public final void flush() {
		try {
			for (Enumeration e=knownKeys.keys();e.hasMoreElements();) {
				String name=(String)e.nextElement();
				ResourceCacheKey rck=null;
//				Remove non-actual entries
				if (!((rck=(ResourceCacheKey)entries.get(name))!=null && rck.valid)) {
					try {
						rck=(ResourceCacheKey)knownKeys.get(name);
						store.remove(rck.getCacheName());
					} catch (Exception ex) {}
				}
			}
			for (Enumeration e=entries.keys();e.hasMoreElements();) {
				String name=(String)e.nextElement();
				ResourceCacheKey rck=(ResourceCacheKey)entries.get(name);
//				Save new entries
				if (!rck.valid) {
					byte[] data=(byte[])memoryCache.get(name);
					// Set before saving; if the save fails the entry is dropped instead.
					rck.valid=true;
					try {
						store.save(data, rck.getCacheName());
						// Its record is deleted by a later flush once the entry goes
						knownKeys.put(name, rck);
					} catch (Exception ex) {
						remove(rck.name);
					}
				}
			}
			
//			Clear current saved info
			try{
				// The index is removed before being saved again under the same name.
				store.remove("resource.cache");
			} catch(Throwable th){}
//			Save new entries
			store.save(entries, "resource.cache");
		} catch (Exception x) {

		}
	}

	/**
	 * Frees some resources
	 */
	public final void release() {
		if (store!=null) {
			store=null;
		}
		entries=null;
        memoryCache=null;
        // The next getInstance reloads from storage, so changes not flushed are lost.
        instance=null;
	}
	
}
