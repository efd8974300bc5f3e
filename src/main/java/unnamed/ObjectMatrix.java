package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Class representing an object matrix...
public final class ObjectMatrix implements Persistable {
    
    // matrices have a number of rows and columns...
    public int rows;
    public int columns;
    
    // the 2D ObjectMatrix contains cells...
    public Object[][] cells;
    
    // constructor for ObjectMatrix - creates an empty matrix...
    public ObjectMatrix() {
        // A 0 x 0 matrix; setSize must run before any cell is used.
        this(0, 0);
    }
    
    public ObjectMatrix(int numRows, int numColumns) {

        setSize(numRows, numColumns);
    }

    // reset the size of this matrix...
    public final void setSize(int numRows, int numColumns) 
    {
        // Replaces all cells; previous contents are discarded, not copied.
        cells = new Object[numRows][numColumns];
        
        rows = numRows;
        columns = numColumns;
    }
    
    // set a cell of this matrix to a certain value...
    public final void setCell(int x, int y, Object obj) {
        
        // x is the row index and y the column index; values out of range throw.
        cells[x][y] = obj;
    }
    
    // get the cell at a particular row and column...
    public final Object getCell(int x, int y) {
        return cells[x][y];
    }
    
    public final void write(DataOutputStream dataOut) throws IOException 
    {
        // read discards this leading value, so both sides must keep it in place.
        dataOut.writeInt(90);
        
        int numRows = rows;
        int numCols = columns;
        
        // Layout: leading value, rows, columns, then cells row by row.
        dataOut.writeInt(numRows);
        dataOut.writeInt(numCols);
        
        Object[][] matrixData = cells;
        
        for (int i = 0; i < numRows; i++) 
        {
            for (int j = 0; j < numCols; j++) 
            {
                Object obj = matrixData[i][j];
                Serializer.writeObject(obj, dataOut);
            }
        }
    }

    public final void read(DataInputStream dataIn) throws IOException 
    {
        dataIn.readInt();
        int numRows = dataIn.readInt();
        int numCols = dataIn.readInt();
        
        // Resizing first gives a fresh array of the stored dimensions to fill.
        setSize(numRows, numCols);
        
        Object[][] outputMatrix = cells;
        
        for (int i = 0; i < numRows; i++) 
        {
            for (int j = 0; j < numCols; j++) 
            {
                Object obj = Serializer.readObject(dataIn);
                outputMatrix[i][j] = obj;
            }
        }
    }
    
}
