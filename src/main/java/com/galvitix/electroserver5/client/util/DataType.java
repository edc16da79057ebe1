/*
 * Maps each EsObject type to a lowercase name derived from its constant's name, and finds a
 * constant from such a name or from the same-named EsDataType constant.
 */
package com.galvitix.electroserver5.client.util;

import com.galvitix.electroserver5.client.api.EsDataType;

import java.util.Locale;

/** The EsObject types by the names that XML variables give them: "integer", "esobject_array"... */
public enum DataType {
    Integer, String, Double, Float, Boolean, Byte, Character, Long, Short, EsObject, EsObjectArray,
    IntegerArray, StringArray, DoubleArray, FloatArray, BooleanArray, ByteArray, CharacterArray,
    LongArray, ShortArray, Number, NumberArray;

    public String getName() {
        // Integer gives "integer"; EsObjectArray gives "esobjectarray", then "esobject_array".
        return name().toLowerCase(Locale.ROOT).replace("array", "_array");
    }

    public static DataType findEnumByName(String name) {
        for (DataType type : values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        // An unknown or null name matches no constant and gives null.
        return null;
    }

    public static DataType findEnumFromEsDataType(EsDataType type) {
        // Throws IllegalArgumentException if this enum has no constant of that name, and
        // NullPointerException for a null type.
        return valueOf(type.name());
    }
}
