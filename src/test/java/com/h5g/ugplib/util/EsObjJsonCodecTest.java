/*
 * Checks that EsObjJsonCodec.encode turns an EsObject holding many kinds of value into JSON that
 * parses back. Nested objects and object arrays become JSON objects, char and byte arrays become
 * numbers, and non-finite floats and doubles are left out of their arrays.
 */
package com.h5g.ugplib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvitix.electroserver5.client.extensions.api.value.EsObject;
import com.galvitix.electroserver5.client.extensions.api.value.Number;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EsObjJsonCodecTest {

    @Test
    public void encodesNestedObjectsArraysAndScalars() throws Exception {
        EsObject inner = new EsObject();
        inner.setInteger("i", 3);
        EsObject o = new EsObject();
        o.setString("s", "x");
        o.setBoolean("b", true);
        // 2^40 is past the int range, so the long must keep all its bits.
        o.setLong("l", 1L << 40);
        o.setEsObject("o", inner);
        o.setEsObjectArray("oa", new EsObject[]{inner});
        // The char 'A' encodes as its code 65, and the byte -1 stays signed.
        o.setCharArray("ca", new char[]{'A'});
        o.setByteArray("ya", new byte[]{-1});
        // NaN and positive infinity cannot be written in JSON, so they are dropped: fa keeps only
        // 1.5 and da keeps only 2.
        o.setFloatArray("fa", new float[]{1.5f, Float.NaN});
        o.setDoubleArray("da", new double[]{Double.POSITIVE_INFINITY, 2});
        o.setStringArray("sa", new String[]{"p", "q"});
        o.setNumber("n", 1235.1);
        o.setNumberArray("na", new Number[]{new Number(2), new Number(0.5)});

        String text = EsObjJsonCodec.encode(o).toString();
        JSONObject json = new JSONObject(text);
        assertEquals("x", json.getString("s"));
        assertEquals(true, json.getBoolean("b"));
        assertEquals(1L << 40, json.getLong("l"));
        assertEquals(3, json.getJSONObject("o").getInt("i"));
        assertEquals(3, json.getJSONArray("oa").getJSONObject(0).getInt("i"));
        assertEquals(65, json.getJSONArray("ca").getInt(0));
        assertEquals(-1, json.getJSONArray("ya").getInt(0));
        assertEquals("[1.5]", json.getJSONArray("fa").toString());
        assertEquals("[2]", json.getJSONArray("da").toString());
        assertEquals("[\"p\",\"q\"]", json.getJSONArray("sa").toString());
        // The raw text is checked so that 1235.1 must appear exactly as written, not merely
        // compare equal after parsing.
        assertTrue(text.contains("\"n\":1235.1"));
        // Number values encode as plain numbers, and 2 is written without a fraction.
        assertEquals("[2,0.5]", json.getJSONArray("na").toString());
    }
}
