package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// A class representing a growable array like structure that does not rely on .equals()...
public final class IdentityArrayList implements Persistable 
{
    // public class data...
    public Object[] elements;
    public int size;
    
    // growth rate constant...
    private int growthPercent;
    
    // constructor for IdentityArrayList - calls a private constructor...
    public IdentityArrayList() {
        this(10, 75);
    }

    public IdentityArrayList(int initialSize, int growthPercent) 
    {
        elements = new Object[initialSize];
        
        // the passed growth factor is ignored...
        this.growthPercent = 75;
    }

    // this function does not rely on .equals() method, rather checks are performed on the
    // base of object identity - that is, its memory location...
    public final boolean containsIdentity(Object obj1) 
    {
        // A null argument throws instead of returning false.
        if (obj1 != null) 
        {
            for (int i = 0; i < size; i++) 
            {
                Object obj2 = elements[i];
                
                // Reference comparison: an equal but distinct object is not found.
                if (obj2 == obj1) {
                    return true;
                }
            }
            
        } else {
            throw new IllegalArgumentException("IdentityArrayList cannot contain a null element.");
        }

        return false;
    }

    public final Object removeAt(int i) 
    {
        // Valid indexes are 0 to size - 1; anything else throws.
        if ((i >= 0) && (i < size)) 
        {
            Object obj = elements[i];
            
            int j = i + 1;
            
            // Later elements shift left by one to close the gap, keeping insertion order.
            while (j < size) 
            {
                elements[j - 1] = elements[j];
                j++;
            }
            
            // Clearing the freed slot drops the reference so the removed object can be collected.
            elements[--size] = null;
            return obj;
        }
        
        throw new IndexOutOfBoundsException();
    }

    public final Object get(int i) 
    {
        // Valid indexes are 0 to size - 1; anything else throws.
        if ((i >= 0) && (i < size)) 
        {
            return elements[i];
        }
        
        throw new IndexOutOfBoundsException();
    }

    // removes the first element identical to obj; returns whether one was found...
    public final boolean remove(Object obj) 
    {
        for (int i = 0; i < size; i++) 
        {
            if (elements[i] == obj) 
            {
                removeAt(i);
                return true;
            }
        }
        
        return false;
    }

    // copies the elements into the given array, which must hold at least size elements...
    public final Object[] toArray(Object[] target) 
    {
        System.arraycopy(elements, 0, target, 0, size);
        return target;
    }

    public final void add(Object obj) 
    {
        // Nulls are rejected here, which is why containsIdentity treats a null argument as invalid
        // input.
        if (obj == null) {
            throw new IllegalArgumentException("ArrayList cannot contain null.");
        }
        
        if (size >= elements.length) 
        {
            grow();
        }
        
        elements[size++] = obj;
    }

    public final String toString() 
    {
        // pre-size the buffer...
        StringBuffer strBuffer = new StringBuffer((size * 23));
        // Object.toString supplies the class name and identity hash before the element list.
        strBuffer.append(super.toString()).append("{\n");
  
        for (int i = 0; i < size; i++) 
        {
            strBuffer.append(elements[i]);
            strBuffer.append('\n');
        }
        strBuffer.append('}');
        
        return strBuffer.toString();
    }

    public void grow() 
    {
        int curSize = elements.length;
        
        // At 75 percent, 10 slots become 17; the +1 below covers lengths 0 and 1, which would not
        // grow.
        int newSize = curSize + (curSize * growthPercent / 100);
        
        if (newSize == curSize) {
            newSize = newSize + 1;
        }
        
        Object[] newElements = new Object[newSize];
        
        System.arraycopy(elements, 0, newElements, 0, size);
        elements = newElements;
    }

    public final void read(DataInputStream dataIn) throws IOException 
    {
        int inSize = dataIn.readInt();
        int inGrowthRate = dataIn.readInt();
        // Sized exactly to the stored count; the stored growth percent replaces the current one.
        Object[] inElements = new Object[inSize];
        
        for (int i = 0; i < inElements.length; i++) 
        {
            Object obj = Serializer.readObject(dataIn);
            inElements[i] = obj;
        }
        
        elements = inElements;
        
        size = inSize;
        growthPercent = inGrowthRate;
    }

    public final void write(DataOutputStream dataOut) throws IOException 
    {
        // Layout: size, growth percent, then each element through Serializer; read expects this
        // order.
        dataOut.writeInt(size);
        dataOut.writeInt(growthPercent);
        
        for (int j = 0; j < size; j++) 
        {
            Object obj = elements[j];
            Serializer.writeObject(obj, dataOut);
        }
    }
    
}
