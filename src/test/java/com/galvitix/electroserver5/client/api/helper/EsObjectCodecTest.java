/*
 * Tests EsObject's typed entries and the codec that turns an EsObject into encoded bytes and back.
 * sample builds one entry of every data type, including a nested object and an object array. The
 * first test checks entry order, the getters, the toString format and addAll. The second flattens
 * and unflattens, through the read-only variants and through the Thrift struct as well. The third
 * cuts the bytes short and expects an error.
 */
package com.galvitix.electroserver5.client.api.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvitix.electroserver5.client.api.EsDataType;
import com.galvitix.electroserver5.client.api.EsFlattenedEsObject;
import com.galvitix.electroserver5.client.api.EsFlattenedEsObjectRO;
import com.galvitix.electroserver5.client.api.thrift.ThriftFlattenedEsObject;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;
import com.galvitix.electroserver5.client.extensions.api.value.EsObjectEntry;
import com.galvitix.electroserver5.client.extensions.api.value.EsObjectRO;
import com.galvitix.electroserver5.client.extensions.api.value.Number;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EsObjectCodecTest {

    /** One entry of every type, in EsDataType order, with a nested object and object array. */
    public static EsObject sample() {
        // The same inner object serves as the nested object and as the first element of the object
        // array.
        EsObject inner = new EsObject();
        inner.setString("deep", "x");
        EsObject o = new EsObject();
        o.setInteger("i", -7);
        // A non-ASCII character checks that strings keep their characters through encoding.
        o.setString("s", "héllo");
        o.setDouble("d", 1.25);
        o.setFloat("f", 2.5f);
        o.setBoolean("b", true);
        o.setByte("y", (byte) -1);
        o.setChar("c", 'h');
        // 1L << 40 is 1099511627776, beyond int range, so the long must keep all its bits.
        o.setLong("l", 1L << 40);
        o.setShort("h", (short) -2);
        o.setEsObject("o", inner);
        o.setEsObjectArray("oa", new EsObject[]{inner, new EsObject()});
        o.setIntegerArray("ia", new int[]{1, -1});
        o.setStringArray("sa", new String[]{"a", ""});
        o.setDoubleArray("da", new double[]{0.5});
        // NaN and 'é' test values that plain ASCII and ordinary numbers would not cover.
        o.setFloatArray("fa", new float[]{1.5f, Float.NaN});
        o.setBooleanArray("ba", new boolean[]{true, false});
        o.setByteArray("ya", new byte[]{0, 127, -128});
        o.setCharArray("ca", new char[]{'A', 'é'});
        o.setLongArray("la", new long[]{-1L});
        // 300 does not fit in a byte, so the short must keep both of its bytes.
        o.setShortArray("ha", new short[]{300});
        o.setNumber("n", 1235.1);
        o.setNumberArray("na", new Number[]{new Number(1), new Number(-2.5)});
        return o;
    }

    @Test
    public void esObjectKeepsTypedEntriesInOrder() {
        EsObject o = sample();
        o.setInteger("i", 8); // a name set again keeps its place
        // sample sets 22 names, and setting "i" again replaces its value without adding a 23rd.
        assertEquals(22, o.getSize());
        List<EsDataType> types = new ArrayList<>();
        for (EsObjectEntry e : o) {
            types.add(e.getDataType());
        }
        // Iteration follows insertion order, and sample inserts one entry per EsDataType in enum
        // order, so the two lists match.
        assertEquals(Arrays.asList(EsDataType.values()), types);
        assertEquals(8, o.getInteger("i"));
        assertEquals("héllo", o.getString("s"));
        assertEquals(1.25, o.getDouble("d"), 0);
        assertEquals(2.5f, o.getFloat("f"), 0);
        assertTrue(o.getBoolean("b"));
        assertEquals(-1, o.getByte("y"));
        assertEquals('h', o.getChar("c"));
        assertEquals(1L << 40, o.getLong("l"));
        assertEquals(-2, o.getShort("h"));
        assertEquals("x", o.getEsObject("o").getString("deep"));
        assertEquals(2, o.getEsObjectArray("oa").length);
        assertArrayEquals(new int[]{1, -1}, o.getIntegerArray("ia"));
        assertArrayEquals(new String[]{"a", ""}, o.getStringArray("sa"));
        assertArrayEquals(new double[]{0.5}, o.getDoubleArray("da"), 0);
        assertEquals(2, o.getFloatArray("fa").length);
        assertTrue(o.getBooleanArray("ba")[0]);
        assertArrayEquals(new byte[]{0, 127, -128}, o.getByteArray("ya"));
        assertArrayEquals(new char[]{'A', 'é'}, o.getCharArray("ca"));
        assertArrayEquals(new long[]{-1L}, o.getLongArray("la"));
        assertArrayEquals(new short[]{300}, o.getShortArray("ha"));
        assertEquals(1235.1, o.getNumber("n").getValue(), 0);
        assertEquals(-2.5, o.getNumberArray("na")[1].getValue(), 0);
        // toString writes name:Type=value, joins entries with "; ", puts nested objects in braces
        // and arrays in brackets.
        assertTrue(o.toString(), o.toString().startsWith("{i:Integer=8; s:String=héllo; d:Double=1.25;"));
        assertTrue(o.toString(), o.toString().contains("; o:EsObject={deep:String=x}; oa:EsObjectArray=[{deep:String=x}, {}]; ia:IntegerArray=[1, -1];"));

        EsObjectRO ro = o;
        EsObject copy = new EsObject();
        copy.setString("own", "kept");
        // addAll appends the entries after the one already there, giving 1 + 22 = 23. The string
        // is therefore "{own:String=kept; " followed by o's string without its opening brace.
        copy.addAll(ro);
        assertEquals(23, copy.getSize());
        assertEquals("{own:String=kept; " + o.toString().substring(1), copy.toString());
    }

    @Test
    public void flattenAndUnflattenGiveBackEveryType() throws Exception {
        EsObject o = sample();
        // 200 strings of 10 characters give at least 2000 bytes of text, so the encoded size
        // passes 2048, more than twice the writer's first 1024 bytes.
        String[] many = new String[200];
        Arrays.fill(many, "0123456789");
        o.setStringArray("many", many); // past the writer's first 1024 bytes
        EsFlattenedEsObject flat = EsObjectCodec.flattenEsObject(o);
        assertTrue(flat.getEncodedEntries().length > 2048);
        // Comparing toString checks every name, type and value at once, nested ones included.
        assertEquals(o.toString(), EsObjectCodec.unflattenEsObject(flat).toString());

        // The cast selects the read-only overload of flattenEsObject.
        EsFlattenedEsObjectRO flatRo = EsObjectCodec.flattenEsObject((EsObjectRO) o);
        assertEquals(o.toString(), EsObjectCodec.unflattenEsObjectRO(flatRo).toString());

        // through the Thrift struct, as messages carry it
        ThriftFlattenedEsObject thrift = new ThriftFlattenedEsObject();
        // The flattened object goes to its Thrift struct, is encoded to bytes, then decoded into a
        // fresh struct before being turned back.
        ThriftUtil.decode(ThriftUtil.encode(flat.toThrift()), thrift);
        EsFlattenedEsObject back = new EsFlattenedEsObject();
        back.fromThrift(thrift);
        assertEquals(o.toString(), EsObjectCodec.unflattenEsObject(back).toString());
    }

    @Test
    public void truncatedEntriesFail() {
        // Keeps only the first 40 encoded bytes, so decoding runs out of input partway through the
        // entries.
        byte[] bytes = EsObjectCodec.flattenEsObject(sample()).getEncodedEntries();
        EsFlattenedEsObject flat = new EsFlattenedEsObject();
        flat.setEncodedEntries(Arrays.copyOf(bytes, 40));
        try {
            EsObjectCodec.unflattenEsObject(flat);
            fail();
        } catch (Error expected) {
            assertSame(java.nio.BufferUnderflowException.class, expected.getCause().getClass());
        }
    }
}
