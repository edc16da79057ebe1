/*
 * Holds one immutable name, data type tag and raw value. Typed getters cast the raw value back,
 * and toString renders any value kind, arrays included.
 */
package com.galvitix.electroserver5.client.extensions.api.value;

import com.galvitix.electroserver5.client.api.EsDataType;

import java.util.Arrays;

/** One named, typed value of an EsObject. */
public class EsObjectEntry {

    private final String name;
    private final EsDataType dataType;
    private final Object value;

    /**
     * Package-private, so only code in this package, such as EsObject's setters, creates entries.
     */
    EsObjectEntry(String name, EsDataType dataType, Object value) {
        this.name = name;
        this.dataType = dataType;
        this.value = value;
    }

    public String getName() { return name; }
    public EsDataType getDataType() { return dataType; }
    public Object getRawValue() { return value; }

    /**
     * Each getter only casts. Asking for a type other than the stored one throws
     * ClassCastException: getLong on an entry set by setInteger fails, since Integer is not Long.
     * An unboxing getter on a null value throws NullPointerException.
     */
    public int getInteger() { return (Integer) value; }
    public String getString() { return (String) value; }
    public double getDouble() { return (Double) value; }
    public float getFloat() { return (Float) value; }
    public boolean getBoolean() { return (Boolean) value; }
    public byte getByte() { return (Byte) value; }
    public char getChar() { return (Character) value; }
    public long getLong() { return (Long) value; }
    public short getShort() { return (Short) value; }
    public Number getNumber() { return (Number) value; }
    public EsObject getEsObject() { return (EsObject) value; }
    public EsObject[] getEsObjectArray() { return (EsObject[]) value; }
    /**
     * Array getters return the stored array itself, not a copy.
     */
    public int[] getIntegerArray() { return (int[]) value; }
    public String[] getStringArray() { return (String[]) value; }
    public double[] getDoubleArray() { return (double[]) value; }
    public float[] getFloatArray() { return (float[]) value; }
    public boolean[] getBooleanArray() { return (boolean[]) value; }
    public byte[] getByteArray() { return (byte[]) value; }
    public char[] getCharArray() { return (char[]) value; }
    public long[] getLongArray() { return (long[]) value; }
    public short[] getShortArray() { return (short[]) value; }
    public Number[] getNumberArray() { return (Number[]) value; }

    @Override
    public String toString() {
        // Wrapping the value in a one-element Object array lets deepToString print primitive and
        // nested arrays. The outer brackets are then cut off. For name "a" with IntegerArray {1,
        // 2}, deepToString gives "[[1, 2]]" and the result is "a:IntegerArray=[1, 2]". A string x
        // gives "[x]", cut to x.
        String v = Arrays.deepToString(new Object[]{value});
        return name + ":" + dataType + "=" + v.substring(1, v.length() - 1);
    }
}
