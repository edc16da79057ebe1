/*
 * Keeps named, typed values in one insertion-ordered map and reads them back by name, each typed
 * getter handing off to the entry's accessor of the same type. Iteration, getSize and toString all
 * walk that same map. The map has package access and this class has no setters, so only code in
 * this package can fill it.
 */
package com.galvitix.electroserver5.client.extensions.api.value;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Named, typed values, read only; entries keep the order in which they were first set. */
public class EsObjectRO implements Iterable<EsObjectEntry> {

    /**
     * Keyed by entry name; putting a name that is already present replaces its entry without
     * moving it.
     */
    final Map<String, EsObjectEntry> entries = new LinkedHashMap<>();

    @Override
    public Iterator<EsObjectEntry> iterator() {
        return entries.values().iterator();
    }

    public int getSize() {
        return entries.size();
    }

    /**
     * Gives null for a name not present, so every typed getter below then throws a
     * NullPointerException.
     */
    private EsObjectEntry entry(String name) {
        return entries.get(name);
    }

    public int getInteger(String name) { return entry(name).getInteger(); }
    public String getString(String name) { return entry(name).getString(); }
    public double getDouble(String name) { return entry(name).getDouble(); }
    public float getFloat(String name) { return entry(name).getFloat(); }
    public boolean getBoolean(String name) { return entry(name).getBoolean(); }
    public byte getByte(String name) { return entry(name).getByte(); }
    public char getChar(String name) { return entry(name).getChar(); }
    public long getLong(String name) { return entry(name).getLong(); }
    public short getShort(String name) { return entry(name).getShort(); }
    public Number getNumber(String name) { return entry(name).getNumber(); }
    public EsObject getEsObject(String name) { return entry(name).getEsObject(); }
    public EsObject[] getEsObjectArray(String name) { return entry(name).getEsObjectArray(); }
    public int[] getIntegerArray(String name) { return entry(name).getIntegerArray(); }
    public String[] getStringArray(String name) { return entry(name).getStringArray(); }
    public double[] getDoubleArray(String name) { return entry(name).getDoubleArray(); }
    public float[] getFloatArray(String name) { return entry(name).getFloatArray(); }
    public boolean[] getBooleanArray(String name) { return entry(name).getBooleanArray(); }
    public byte[] getByteArray(String name) { return entry(name).getByteArray(); }
    public char[] getCharArray(String name) { return entry(name).getCharArray(); }
    public long[] getLongArray(String name) { return entry(name).getLongArray(); }
    public short[] getShortArray(String name) { return entry(name).getShortArray(); }
    public Number[] getNumberArray(String name) { return entry(name).getNumberArray(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (EsObjectEntry e : this) {
            // The builder starts as "{" (length 1), so only the first entry gets no separator:
            // entries A and B give "{A; B}", and no entries give "{}".
            sb.append(sb.length() > 1 ? "; " : "").append(e);
        }
        return sb.append('}').toString();
    }
}
