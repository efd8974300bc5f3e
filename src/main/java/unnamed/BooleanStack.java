package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// A simple stack implementation that only holds boolean values...
public final class BooleanStack implements Persistable {

    // private data for the BooleanStack...
    private boolean[] array;
    private int size;
    private int growPercent;

    // constructor for BooleanStack - calls a private constructor with the default
    // size and growth rate...
    public BooleanStack() {
        this(10, 75);
    }

    private BooleanStack(int initialSize, int growthPercent) {
        
        array = new boolean[initialSize];
        
        growPercent = 75;
    }

    // push a value on the stack...
    public final void push(boolean bl) {

        // check if we have enough room currently...
        if (size >= array.length) {
            int curSize = array.length;
            
            // At 75 percent, 10 slots become 17; a length of 0 or 1 rounds to no growth, hence the
            // +1 below.
            int newSize = curSize + (curSize * growPercent / 100);
            
            if (newSize == curSize) {
                newSize = newSize + 1;
            }
            
            boolean[] newBoolArray = new boolean[newSize];
            
            // Only the first size slots are live, so only those are copied.
            System.arraycopy(array, 0, newBoolArray, 0, size);
            array = newBoolArray;
        }

        array[size++] = bl;
    }

    // pop a value off from the stack...
    public final boolean pop() {
        // Precondition: the stack is not empty; otherwise index -1 throws
        // ArrayIndexOutOfBoundsException.
        return array[--size];
    }

    // read this BooleanStack from an input stream...
    public final void read(DataInputStream dataIn) throws IOException {

        int inSize = dataIn.readInt();
        int inGrowPercent = dataIn.readInt();

        // Sized exactly to the stored count, so the next push grows the array.
        boolean[] boolsInStack = new boolean[inSize];

        for (int i = 0; i < boolsInStack.length; i++) {
            boolsInStack[i] = dataIn.readBoolean();
        }

        array = boolsInStack;
        size = inSize;

        growPercent = inGrowPercent;
    }

    // write this BooleanStack to an output stream...
    public final void write(DataOutputStream dataOut) throws IOException {

        // Layout: size, growth percent, then size booleans; read expects the same order.
        dataOut.writeInt(size);
        dataOut.writeInt(growPercent);

        for (int i = 0; i < size; i++) {
            dataOut.writeBoolean(array[i]);
        }
    }
}
