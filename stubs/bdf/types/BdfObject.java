// Stand-in for the BDF binary data format library's BdfObject: one value of one type. Encoded as
// a type tag, then the value; strings and arrays carry their length. A getter for a type that the
// object does not hold gives the empty value.
package bdf.types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BdfObject {
    private static final byte EMPTY = 0, INTEGER = 1, LONG = 2, STRING = 3, INTEGER_ARRAY = 4,
            FLOAT_ARRAY = 5, DOUBLE_ARRAY = 6, NAMED_LIST = 7;

    private byte type = EMPTY;
    private Object value;

    private BdfObject set(byte type, Object value) {
        this.type = type;
        this.value = value;
        return this;
    }

    public BdfObject newObject() {
        return new BdfObject();
    }

    public BdfNamedList newNamedList() {
        return new BdfNamedList();
    }

    public BdfObject setNamedList(BdfNamedList nl) {
        return set(NAMED_LIST, nl);
    }

    public BdfNamedList getNamedList() {
        return type == NAMED_LIST ? (BdfNamedList) value : new BdfNamedList();
    }

    public BdfObject setString(String v) {
        return set(STRING, v);
    }

    public String getString() {
        return type == STRING ? (String) value : "";
    }

    public BdfObject setInteger(int v) {
        return set(INTEGER, v);
    }

    public int getInteger() {
        return type == INTEGER ? (Integer) value : 0;
    }

    public BdfObject setLong(long v) {
        return set(LONG, v);
    }

    public long getLong() {
        return type == LONG ? (Long) value : 0;
    }

    public BdfObject setIntegerArray(int[] v) {
        return set(INTEGER_ARRAY, v);
    }

    public int[] getIntegerArray() {
        return type == INTEGER_ARRAY ? (int[]) value : new int[0];
    }

    public BdfObject setFloatArray(float[] v) {
        return set(FLOAT_ARRAY, v);
    }

    public float[] getFloatArray() {
        return type == FLOAT_ARRAY ? (float[]) value : new float[0];
    }

    public BdfObject setDoubleArray(double[] v) {
        return set(DOUBLE_ARRAY, v);
    }

    public double[] getDoubleArray() {
        return type == DOUBLE_ARRAY ? (double[]) value : new double[0];
    }

    void write(DataOutputStream out) throws IOException {
        out.writeByte(type);
        switch (type) {
            case INTEGER: out.writeInt((Integer) value); break;
            case LONG: out.writeLong((Long) value); break;
            case STRING: out.writeUTF((String) value); break;
            case INTEGER_ARRAY:
                out.writeInt(((int[]) value).length);
                for (int v : (int[]) value) out.writeInt(v);
                break;
            case FLOAT_ARRAY:
                out.writeInt(((float[]) value).length);
                for (float v : (float[]) value) out.writeFloat(v);
                break;
            case DOUBLE_ARRAY:
                out.writeInt(((double[]) value).length);
                for (double v : (double[]) value) out.writeDouble(v);
                break;
            case NAMED_LIST: ((BdfNamedList) value).write(out); break;
        }
    }

    static BdfObject read(DataInputStream in) throws IOException {
        BdfObject object = new BdfObject();
        byte type = in.readByte();
        switch (type) {
            case INTEGER: return object.setInteger(in.readInt());
            case LONG: return object.setLong(in.readLong());
            case STRING: return object.setString(in.readUTF());
            case INTEGER_ARRAY: {
                int[] v = new int[in.readInt()];
                for (int i = 0; i < v.length; i++) v[i] = in.readInt();
                return object.setIntegerArray(v);
            }
            case FLOAT_ARRAY: {
                float[] v = new float[in.readInt()];
                for (int i = 0; i < v.length; i++) v[i] = in.readFloat();
                return object.setFloatArray(v);
            }
            case DOUBLE_ARRAY: {
                double[] v = new double[in.readInt()];
                for (int i = 0; i < v.length; i++) v[i] = in.readDouble();
                return object.setDoubleArray(v);
            }
            case NAMED_LIST: return object.setNamedList(BdfNamedList.read(in));
        }
        return object;
    }
}
