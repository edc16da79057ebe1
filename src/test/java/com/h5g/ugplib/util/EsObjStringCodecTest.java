package com.h5g.ugplib.util;

import static org.junit.Assert.assertEquals;

import com.galvitix.electroserver5.client.extensions.api.value.EsObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EsObjStringCodecTest {

    @Test
    public void encodeAndDecodeRoundTripEveryHandledType() {
        EsObject inner = new EsObject();
        inner.setString("k", "v");
        EsObject o = new EsObject();
        o.setByte("y", (byte) -1);
        o.setShort("h", (short) -2);
        o.setBoolean("b", true);
        o.setInteger("i", -1);
        o.setLong("l", Long.MIN_VALUE);
        o.setFloat("f", Float.NaN);
        o.setDouble("d", -0.0);
        o.setString("s", "héllo €");
        o.setEsObject("o", inner);
        o.setByteArray("ya", new byte[]{-128, 0, 127});
        o.setShortArray("ha", new short[]{Short.MIN_VALUE, 1});
        o.setIntegerArray("ia", new int[]{Integer.MAX_VALUE, Integer.MIN_VALUE});
        o.setLongArray("la", new long[]{-1L, 255L});
        o.setStringArray("sa", new String[]{"ü", ""});
        o.setEsObjectArray("oa", new EsObject[]{inner, new EsObject()});

        String text = EsObjStringCodec.encode(o);
        assertEquals("0000000f0001yUff0001hHfffe0001bB01", text.substring(0, 34));
        assertEquals(o.toString(), EsObjStringCodec.decode(text).toString());
    }

    @Test
    public void errorPaths() {
        // an unhandled type ends encoding after its name
        EsObject o = new EsObject();
        o.setInteger("a", 1);
        o.setChar("c", 'x');
        o.setInteger("z", 2);
        assertEquals("000000030001aI000000010001c", EsObjStringCodec.encode(o));

        // entries read before malformed data are kept
        assertEquals("{a:Integer=1}", EsObjStringCodec.decode("000000020001aI000000010001bI00").toString());
        // an array count larger than the input
        assertEquals("{a:Integer=1}", EsObjStringCodec.decode("000000020001aI000000010001bu000000ff00").toString());
        // an unknown type letter stores nothing and reading goes on
        assertEquals("{b:Integer=2}", EsObjStringCodec.decode("000000020001aZ0001bI00000002").toString());
        // a malformed nested object keeps what it read; its parent goes on from where the nested one began
        assertEquals("{n:EsObject={x:Boolean=true}}", EsObjStringCodec.decode("000000010001nP000000020001xB010001q").toString());
        assertEquals(0, EsObjStringCodec.decode("zz").getSize());
    }
}
