package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// A class representing a dual list - contains two IdentityArrayList arrays...
public final class DualList implements Persistable {
    
    // data for the DualList...
    public final IdentityArrayList keys;
    private IdentityArrayList values;
    
    // constructor for DualList - calls a private level constructor that
    // sets the initial capacity of the internal arrays...
    public DualList() 
    {
        this(10, 75);
    }
    
    public DualList(int capacity) 
    {
        this(capacity, 75);
    }
    
    private DualList(int capacity, int growth) 
    {
        // it just delegates to a combination of two IdentityArrayList instances...
        keys = new IdentityArrayList(capacity, 75);
        values = new IdentityArrayList(capacity, 75);
    }
    
    public final Object getKey(int index) 
    {
        // Index i of keys pairs with index i of values.
        return keys.get(index);
    }
    
    public final Object getValue(int index) 
    {
        return values.get(index);
    }

    /**
     * Both lists get exactly one entry per put, keeping keys and values aligned by index.
     */
    public final void put(Object key, Object val) 
    {
        // simply delegates to the two internal IdentityArrayLists...
        keys.add(key);
        values.add(val);
    }
    
    // read a DualList from an input stream...
    public final void read(DataInputStream dataIn) throws IOException 
    {
        // Keys are read before values, the same order write uses; swapping either side corrupts
        // the pairing.
        keys.read(dataIn);
        values.read(dataIn);
    }
    
    // write out this DualList to an output stream...
    public final void write(DataOutputStream dataOut) throws IOException 
    {
        keys.write(dataOut);
        values.write(dataOut);
    }
}
