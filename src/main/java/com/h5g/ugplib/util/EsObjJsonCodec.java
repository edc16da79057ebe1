/*
 * Converts an EsObject into an org.json JSONObject whose keys are the entry names. encode walks
 * the entries in iterator order and recurses for nested objects and object arrays. Each typed
 * array goes to the matching toJsonArray overload, chosen by the array's static type, so a String
 * array reaches the Object[] version. Every other value is put in as the entry's raw value. A
 * JSONException on one entry is logged and that key is left out, while the remaining entries are
 * still converted.
 */
package com.h5g.ugplib.util;

import com.galvitix.electroserver5.client.api.EsDataType;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;
import com.galvitix.electroserver5.client.extensions.api.value.EsObjectEntry;
import com.h5g.ugplib.log.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class EsObjJsonCodec
{
    private static final String TAG = "[EsObjJsonCodec.java]:";
    /**
     * Private so the class, which holds only static helpers, cannot be instantiated.
     */
    private EsObjJsonCodec()
    {
    }

    /**
     * Takes a non-null object. The output nests exactly as the EsObject does, because each nested
     * EsObject and each EsObjectArray element goes back through this method.
     */
    public static JSONObject encode(EsObject pObj) {
        EsObjectEntry curEntry;
        String entryName;
        EsDataType entryType;
        JSONObject json = new JSONObject();
        Iterator<EsObjectEntry> entryIter = pObj.iterator();
        while (entryIter.hasNext())
        {
            curEntry = entryIter.next();
            entryName = curEntry.getName();
            entryType = curEntry.getDataType();
            try
            {
                // Nested and array types are converted here so they appear as JSONObject and
                // JSONArray values; only the remaining types reach getRawValue.
                if (entryType == EsDataType.EsObject)
                    json.put(entryName, encode(curEntry.getEsObject()));
                else if (entryType == EsDataType.EsObjectArray)
                    json.put(entryName, toJsonArray(curEntry.getEsObjectArray()));
                else if (entryType == EsDataType.ByteArray)
                    json.put(entryName, toJsonArray(curEntry.getByteArray()));
                else if (entryType == EsDataType.StringArray)
                    json.put(entryName, toJsonArray(curEntry.getStringArray()));
                else if (entryType == EsDataType.IntegerArray)
                    json.put(entryName, toJsonArray(curEntry.getIntegerArray()));
                else if (entryType == EsDataType.DoubleArray)
                    json.put(entryName, toJsonArray(curEntry.getDoubleArray()));
                else if (entryType == EsDataType.BooleanArray)
                    json.put(entryName, toJsonArray(curEntry.getBooleanArray()));
                else if (entryType == EsDataType.CharacterArray)
                    json.put(entryName, toJsonArray(curEntry.getCharArray()));
                else if (entryType == EsDataType.FloatArray)
                    json.put(entryName, toJsonArray(curEntry.getFloatArray()));
                else if (entryType == EsDataType.LongArray)
                    json.put(entryName, toJsonArray(curEntry.getLongArray()));
                else if (entryType == EsDataType.NumberArray)
                    json.put(entryName, toJsonArray(curEntry.getNumberArray()));
                else if (entryType == EsDataType.ShortArray)
                    json.put(entryName, toJsonArray(curEntry.getShortArray()));
                else
                    json.put(entryName, curEntry.getRawValue());
            }
            catch (JSONException e)
            {
                // Only this entry is dropped and the loop goes on with the next, so the result can
                // have fewer keys than the source has entries.
                Log.e("[EsObjJsonCodec.java/encode()]:", "" + e);
            }
        }
        return json;
    }

    /**
     * Each primitive helper puts elements in index order, so the JSONArray keeps the input's
     * length and order; an empty array gives an empty JSONArray.
     */
    private static JSONArray toJsonArray(boolean[] pArray)
    {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < pArray.length; i++)
        {
            jsonArray.put(pArray[i]);
        }
        return jsonArray;
    }

    /**
     * Bytes widen to int and stay signed, so the byte 0xFF appears in the JSON as -1, not 255.
     */
    private static JSONArray toJsonArray(byte[] pArray)
    {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < pArray.length; i++)
        {
            jsonArray.put(pArray[i]);
        }
        return jsonArray;
    }

    private static JSONArray toJsonArray(short[] pArray)
    {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < pArray.length; i++)
        {
            jsonArray.put(pArray[i]);
        }
        return jsonArray;
    }

    private static JSONArray toJsonArray(int[] pArray)
    {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < pArray.length; i++)
        {
            jsonArray.put(pArray[i]);
        }
        return jsonArray;
    }

    /**
     * Floats widen to double for put. org.json rejects NaN and infinite numbers with
     * JSONException, and such an element is skipped with a warning, so every later element shifts
     * down one index.
     */
    private static JSONArray toJsonArray(float[] pArray)
    {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < pArray.length; i++)
        {
            try
            {
                jsonArray.put(pArray[i]);
            }
            catch (JSONException e)
            {
                Log.w(TAG, "Failed to put float value into JSONArray");
            }
        }
        return jsonArray;
    }

    /**
     * Skips elements the same way as the float helper: a NaN or infinite value is logged and left
     * out, shortening the array.
     */
    private static JSONArray toJsonArray(double[] pArray)
    {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < pArray.length; i++)
        {
            try
            {
                jsonArray.put(pArray[i]);
            }
            catch (JSONException e)
            {
                Log.w(TAG, "Failed to put double value into JSONArray");
            }
        }
        return jsonArray;
    }

    private static JSONArray toJsonArray(Number[] pArray)
    {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < pArray.length; i++)
        {
            jsonArray.put(pArray[i]);
        }
        return jsonArray;
    }

    private static JSONArray toJsonArray(long[] pArray)
    {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < pArray.length; i++)
        {
            jsonArray.put(pArray[i]);
        }
        return jsonArray;
    }

    /**
     * A char widens to int here, so each character becomes its numeric code, e.g. 'A' becomes 65
     * rather than the string "A".
     */
    private static JSONArray toJsonArray(char[] pArray)
    {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < pArray.length; i++)
        {
            jsonArray.put(pArray[i]);
        }
        return jsonArray;
    }


    /**
     * Each element is encoded recursively, so the array holds JSONObjects.
     */
    private static JSONArray toJsonArray(EsObject[] pArray)
    {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < pArray.length; i++)
        {
            jsonArray.put(encode(pArray[i]));
        }
        return jsonArray;
    }

    /**
     * Reached by the StringArray case, since String[] matches only this overload; elements are put
     * unchanged.
     */
    private static JSONArray toJsonArray(Object[] pArray)
    {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < pArray.length; i++)
        {
            jsonArray.put(pArray[i]);
        }
        return jsonArray;
    }
}
