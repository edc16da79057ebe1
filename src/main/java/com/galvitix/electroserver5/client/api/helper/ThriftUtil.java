/*
 * Wraps Apache Thrift serialization of message objects into byte arrays and back, and adds two
 * debugging helpers that render bytes as a Java array literal or as a hex dump. By extending
 * EsObjectCodec it gets the flatten and unflatten methods, which main uses for a round-trip check
 * on a nested EsObject.
 */
package com.galvitix.electroserver5.client.api.helper;

import com.galvitix.electroserver5.client.api.EsFlattenedEsObject;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;

import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializer;

public class ThriftUtil extends EsObjectCodec {

    /**
     * Builds a new TSerializer for each call, which uses the Thrift binary protocol by default;
     * decode uses a matching TDeserializer, so bytes from one read back through the other.
     */
    public synchronized static byte[] encode(TBase message) throws TException {
        TSerializer serializer = new TSerializer();
        return serializer.serialize(message);
    }

    public synchronized static void decode(byte[] bytes, TBase message) throws TException {
        TDeserializer deserializer = new TDeserializer();
        deserializer.deserialize(message, bytes);
    }

    /**
     * Produces Java source text with signed decimal values; for the bytes 1 and -1 it returns
     * byte[] b = new byte[] { (byte) 1, (byte) -1, }; and the trailing comma is legal in an array
     * initializer.
     */
    public static String dumpBytesAsJavaByteArray(byte[] bytes) {
        String out = "byte[] b = new byte[] { ";
        for (int i = 0; i < bytes.length; i++) {
            out += "(byte) " + bytes[i] + ", ";
        }
        out += "};";
        return out;
    }

    public static String hexDumpForBytes(byte[] bytes) {
        return hexDumpForBytes(bytes, 0, bytes.length);
    }

    /**
     * Writes each byte as two hex digits, since the Formatter adds 256 to a negative byte so -1
     * prints ff, and collects letters and digits with a dot for every other byte. A row ends when
     * the absolute index is 15 modulo 16, not a position relative to start. The tail pads the
     * unfilled slots with three spaces each before the last printables; for end 20 that is 12
     * slots.
     */
    public static String hexDumpForBytes(byte[] bytes, int start, int end) {
        String dump = "\n";
        String printables = "";
        for (int i = start; i < end; i++) {
            dump += String.format("%02x ", bytes[i]);
            char c = ((Character.isLetterOrDigit((char) bytes[i])) ? (char) bytes[i] : '.');
            printables += String.format("%c", c);
            if ((i % 16) == (16 - 1)) {
                dump += printables + "\n";
                printables = "";
            }
        }
        int mod16 = (end % 16);
        if (mod16 <= (16 - 1)) {
            for (int i = 0; i < 16 - mod16; i++) {
                dump += "   ";
            }
            dump += printables;
        }

        return dump;
    }

    /**
     * Builds an object with scalars, nested objects and arrays of objects holding random strings,
     * flattens and unflattens it, and prints whether the two toString results match.
     */
    public static void main(String[] args) {

        EsObject esObject = new EsObject();
        esObject.setBoolean("esObjectBool", true);
        esObject.setDouble("esObjectDouble", 145.67);

        EsObject esObject2 = new EsObject();
        esObject2.setInteger("esObject2Int", 189);
        esObject.setEsObject("esObjectEsObject", esObject2);

        EsObject esObject3 = new EsObject();
        esObject3.setBoolean("esObject3Bool", false);
        esObject2.setEsObject("esObject2EsObject", esObject3);

        esObject2.setInteger("esObject2Int", 123);

        esObject.setChar("esObjectChar", 'h');

        esObject.setNumber("esObjectNumber", 1235.1);

        EsObject[] esObjs = new EsObject[2];
        for (int i = 0; i < esObjs.length; i++) {
            esObjs[i] = new EsObject();
            esObjs[i].setString("s1", "" + Math.random());
        }
        esObject.setEsObjectArray("esObjs", esObjs);

        EsObject[] esObjs2 = new EsObject[3];
        for (int i = 0; i < esObjs2.length; i++) {
            esObjs2[i] = new EsObject();
            esObjs2[i].setString("moof", "" + Math.random());

            EsObject[] esObjs1 = new EsObject[2];
            for (int j = 0; j < esObjs1.length; j++) {
                esObjs1[j] = new EsObject();
                esObjs1[j].setString("moof1", "" + Math.random());
            }
            esObjs2[i].setEsObjectArray("esObjs1", esObjs1);

        }
        esObject.setEsObjectArray("esObjs2", esObjs2);

        esObject.setBoolean("b3", true);
        EsFlattenedEsObject flatten = flattenEsObject(esObject);
        System.out.println(esObject.toString());
        System.out.println(flatten.toThrift().toString());
        EsObject unflattened = unflattenEsObject(flatten);
        System.out.println(unflattened.toString());
        System.out.println(esObject.toString().equals(unflattened.toString()));
    }
}
