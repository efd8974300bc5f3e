package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Class representing a key for a certain location in the ResourceCache...
public final class ResourceCacheKey implements Persistable {
    
    long timestamp = 0L;
    String name = null;
    int size = 0;
    boolean valid = true;
    
    // construct a new ResourceCacheKey with the system time and no name...
    public ResourceCacheKey() {
        this(System.currentTimeMillis(), null);
    }
    
    // constructor for ResourceCacheKey...
    private ResourceCacheKey(long timestamp, String name) {
        
        this.timestamp = timestamp;
        this.name = null;
    }
    
    // get the cache name as "resource.cache." followed by the timestamp...
    public final String getCacheName() {
        // e.g. timestamp 1000 gives "resource.cache.1000"; keys made in the same millisecond share
        // a name.
        return "resource.cache." + timestamp;
    }
    
    // read this ResourceCacheKey from an input stream...
    public final void read(DataInputStream dataIn) throws IOException {
        
        // Fields are read in the order written: timestamp, name, size; valid is not stored.
        timestamp = dataIn.readLong();
        name = dataIn.readUTF();
        size = dataIn.readInt();
    }

    // write this ResourceCacheKey to an output stream...
    public final void write(DataOutputStream dataOut) throws IOException {
        
        dataOut.writeLong(timestamp);
        // name must be set before writing; writeUTF throws NullPointerException on null.
        dataOut.writeUTF(name);
        dataOut.writeInt(size);
    }
}
