/*
 * Converts values to and from a tagged binary form. writeObject emits a one-byte tag chosen by an
 * instanceof chain and then the value's bytes, and readObject switches on that tag to rebuild the
 * value, so both methods must agree on every tag and field order. Hashtable entries go back
 * through the same two methods, so tables nest to any depth.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Writes objects to a data stream and reads them back: one type byte, then the value. Handles
 * null, strings, byte arrays, images, hashtables (by recursion), boxed primitives, styles (by
 * name, read back from ThemeStyles) and Persistable objects (class name, then their own fields;
 * reading needs a public no-arg constructor).
 */
public final class Serializer {

    /**
     * Tags written as the first byte of every value; they are part of stored data, so renumbering
     * one makes earlier streams decode as another type or fail with an unknown type.
     */
    private static final byte NULL = 0;
    private static final byte STRING = 1;
    private static final byte BYTES = 2;
    private static final byte IMAGE = 3;
    private static final byte HASHTABLE = 4;
    private static final byte INTEGER = 5;
    private static final byte LONG = 6;
    private static final byte BOOLEAN = 7;
    private static final byte DOUBLE = 8;
    private static final byte FLOAT = 9;
    private static final byte SHORT = 10;
    private static final byte BYTE = 11;
    private static final byte CHARACTER = 12;
    private static final byte STYLE = 13;
    private static final byte PERSISTABLE = 14;

    /**
     * Writes the object; any type not listed above throws IOException.
     */
    public static void writeObject(Object o, DataOutputStream out) throws IOException {
        // The chain is checked top to bottom, so an object matching more than one branch takes the
        // first; null gets its own tag with no payload.
        if (o == null) {
            out.writeByte(NULL);
        } else if (o instanceof String) {
            out.writeByte(STRING);
            out.writeUTF((String) o);
        } else if (o instanceof byte[]) {
            byte[] bytes = (byte[]) o;
            out.writeByte(BYTES);
            // The length goes first so the reader can size its array; a 3-byte array takes 1 + 4 +
            // 3 = 8 bytes.
            out.writeInt(bytes.length);
            out.write(bytes);
        } else if (o instanceof Image) {
            Image image = (Image) o;
            int w = image.getWidth();
            int h = image.getHeight();
            // Pixels are copied out as ARGB ints and written one int each, so a 10 by 10 image
            // takes 1 + 4 + 4 + 400 = 409 bytes.
            int[] rgb = new int[w * h];
            image.getRGB(rgb, 0, w, 0, 0, w, h);
            out.writeByte(IMAGE);
            out.writeInt(w);
            out.writeInt(h);
            for (int i = 0; i < rgb.length; i++) {
                out.writeInt(rgb[i]);
            }
        } else if (o instanceof Hashtable) {
            Hashtable table = (Hashtable) o;
            out.writeByte(HASHTABLE);
            // The count tells the reader how many key-value pairs follow; each key and value
            // carries its own tag.
            out.writeInt(table.size());
            for (Enumeration e = table.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                writeObject(key, out);
                writeObject(table.get(key), out);
            }
        } else if (o instanceof Integer) {
            out.writeByte(INTEGER);
            out.writeInt(((Integer) o).intValue());
        } else if (o instanceof Long) {
            out.writeByte(LONG);
            out.writeLong(((Long) o).longValue());
        } else if (o instanceof Boolean) {
            out.writeByte(BOOLEAN);
            out.writeBoolean(((Boolean) o).booleanValue());
        } else if (o instanceof Double) {
            out.writeByte(DOUBLE);
            out.writeDouble(((Double) o).doubleValue());
        } else if (o instanceof Float) {
            out.writeByte(FLOAT);
            out.writeFloat(((Float) o).floatValue());
        } else if (o instanceof Short) {
            out.writeByte(SHORT);
            out.writeShort(((Short) o).shortValue());
        } else if (o instanceof Byte) {
            out.writeByte(BYTE);
            out.writeByte(((Byte) o).byteValue());
        } else if (o instanceof Character) {
            out.writeByte(CHARACTER);
            out.writeChar(((Character) o).charValue());
        } else if (o instanceof Attributes) {
            // A style holds screens and other live objects, so it is stored by its registered name.
            out.writeByte(STYLE);
            out.writeUTF(((Attributes) o).name);
        } else if (o instanceof Persistable) {
            out.writeByte(PERSISTABLE);
            // The class name is what readObject later instantiates; for LabelItem the widget's own
            // data and then its text, style name, fill colour, anchor and offsets follow.
            out.writeUTF(o.getClass().getName());
            ((Persistable) o).write(out);
        } else {
            throw new IOException("cannot serialize " + o.getClass().getName());
        }
    }

    /**
     * Reads back an object written by writeObject.
     */
    public static Object readObject(DataInputStream in) throws IOException {
        byte type = in.readByte();
        switch (type) {
        case NULL:
            return null;
        case STRING:
            return in.readUTF();
        case BYTES: {
            // readFully waits for exactly the written length, throwing EOFException if the stream
            // ends first.
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            return bytes;
        }
        case IMAGE: {
            int w = in.readInt();
            int h = in.readInt();
            int[] rgb = new int[w * h];
            for (int i = 0; i < rgb.length; i++) {
                rgb[i] = in.readInt();
            }
            // Passing true keeps the alpha channel that getRGB captured, so transparent pixels
            // stay transparent.
            return Image.createRGBImage(rgb, w, h, true);
        }
        case HASHTABLE: {
            int size = in.readInt();
            Hashtable table = new Hashtable();
            for (int i = 0; i < size; i++) {
                Object key = readObject(in);
                table.put(key, readObject(in));
            }
            return table;
        }
        case INTEGER:
            return new Integer(in.readInt());
        case LONG:
            return new Long(in.readLong());
        case BOOLEAN:
            return new Boolean(in.readBoolean());
        case DOUBLE:
            return new Double(in.readDouble());
        case FLOAT:
            return new Float(in.readFloat());
        case SHORT:
            return new Short(in.readShort());
        case BYTE:
            return new Byte(in.readByte());
        case CHARACTER:
            return new Character(in.readChar());
        case STYLE:
            // The result is whatever ThemeStyles registers under the name at read time.
            return ThemeStyles.getStyle(in.readUTF());
        case PERSISTABLE: {
            String className = in.readUTF();
            Persistable p;
            try {
                // A missing class, a class without a public no-arg constructor, or one that is not
                // Persistable all end up as the same IOException.
                p = (Persistable) Class.forName(className).newInstance();
            } catch (Exception e) {
                throw new IOException("cannot create " + className + ": " + e);
            }
            // The object reads its own fields, in the order its write method produced them.
            p.read(in);
            return p;
        }
        default:
            // Any other tag, such as one read from the wrong stream position, stops decoding with
            // an IOException.
            throw new IOException("unknown type " + type);
        }
    }
}
