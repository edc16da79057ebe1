/*
 * Adds writing to EsObjectRO's entries. Each typed setter makes a new immutable EsObjectEntry
 * tagged with the matching EsDataType and stores it under the name. addAll and shallowClone copy
 * entries between objects, sharing the values, and removeVariable deletes one by name.
 */
package com.galvitix.electroserver5.client.extensions.api.value;

import com.galvitix.electroserver5.client.api.EsDataType;

/** An EsObject that can be changed: setting a name again replaces its value in place. */
public class EsObject extends EsObjectRO {

    /**
     * Every setter goes through here. Since an entry cannot change, changing a value means storing
     * a new entry.
     */
    private void set(String name, EsDataType type, Object value) {
        entries.put(name, new EsObjectEntry(name, type, value));
    }

    /**
     * The primitive is boxed, for example 5 becomes Integer 5 tagged Integer, which is the box
     * type that EsObjectEntry.getInteger casts back.
     */
    public void setInteger(String name, int value) { set(name, EsDataType.Integer, value); }
    public void setString(String name, String value) { set(name, EsDataType.String, value); }
    public void setDouble(String name, double value) { set(name, EsDataType.Double, value); }
    public void setFloat(String name, float value) { set(name, EsDataType.Float, value); }
    public void setBoolean(String name, boolean value) { set(name, EsDataType.Boolean, value); }
    public void setByte(String name, byte value) { set(name, EsDataType.Byte, value); }
    public void setChar(String name, char value) { set(name, EsDataType.Character, value); }
    public void setLong(String name, long value) { set(name, EsDataType.Long, value); }
    public void setShort(String name, short value) { set(name, EsDataType.Short, value); }
    public void setNumber(String name, Number value) { set(name, EsDataType.Number, value); }
    /**
     * Wraps the double in Number, then stores it through the Number setter with the Number tag.
     */
    public void setNumber(String name, double value) { setNumber(name, new Number(value)); }
    public void setEsObject(String name, EsObject value) { set(name, EsDataType.EsObject, value); }
    /**
     * Array setters store the caller's array itself, so later writes to that array change the
     * stored value.
     */
    public void setEsObjectArray(String name, EsObject[] value) { set(name, EsDataType.EsObjectArray, value); }
    public void setIntegerArray(String name, int[] value) { set(name, EsDataType.IntegerArray, value); }
    public void setStringArray(String name, String[] value) { set(name, EsDataType.StringArray, value); }
    public void setDoubleArray(String name, double[] value) { set(name, EsDataType.DoubleArray, value); }
    public void setFloatArray(String name, float[] value) { set(name, EsDataType.FloatArray, value); }
    public void setBooleanArray(String name, boolean[] value) { set(name, EsDataType.BooleanArray, value); }
    public void setByteArray(String name, byte[] value) { set(name, EsDataType.ByteArray, value); }
    public void setCharArray(String name, char[] value) { set(name, EsDataType.CharacterArray, value); }
    public void setLongArray(String name, long[] value) { set(name, EsDataType.LongArray, value); }
    public void setShortArray(String name, short[] value) { set(name, EsDataType.ShortArray, value); }
    public void setNumberArray(String name, Number[] value) { set(name, EsDataType.NumberArray, value); }

    /** Copies every entry of the other object into this one. */
    public void addAll(EsObjectRO other) {
        // Entries are shared, not copied, and a name already present takes the other object's
        // entry.
        entries.putAll(other.entries);
    }

    /**
     * Nested EsObjects and arrays stay shared with the original, so changing one of them shows in
     * both.
     */
    public EsObject shallowClone() {
        EsObject clone = new EsObject();
        clone.addAll(this);
        return clone;
    }

    public void removeVariable(String name) {
        entries.remove(name);
    }
}
