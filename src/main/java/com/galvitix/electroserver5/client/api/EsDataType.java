/*
 * Data type tags: scalar kinds, their array forms, Number, and EsObject with EsObjectArray.
 */
package com.galvitix.electroserver5.client.api;

public enum EsDataType {
    Integer, String, Double, Float, Boolean, Byte, Character, Long, Short, EsObject, EsObjectArray,
    IntegerArray, StringArray, DoubleArray, FloatArray, BooleanArray, ByteArray, CharacterArray,
    LongArray, ShortArray, Number, NumberArray
}
