/*
 * Serializes an EsObject to a text format and parses it back. Every object is an 8-hex-digit entry
 * count followed by its entries. Each entry is a length-prefixed name, a one-letter type code and
 * a value: fixed-width lowercase hex, a length-prefixed raw string, or, for arrays, an 8-digit
 * element count followed by the elements. Nested objects are written in place by recursion with no
 * end markers, so decoding depends on consuming exactly the right number of characters. Decoding
 * shares a one-element array as a cursor between recursive calls, each of which removes what it
 * reads from the front.
 */
package com.h5g.ugplib.util;

import com.galvitix.electroserver5.client.api.EsDataType;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;
import com.galvitix.electroserver5.client.extensions.api.value.EsObjectEntry;
import com.galvitix.electroserver5.client.extensions.api.value.EsObjectRO;
import com.h5g.ugplib.log.Log;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

/* Encoder/Decoder for a custom hex-based String format of EsObjects. */

public final class EsObjStringCodec
{
    private static final String TAG = "[EsObjStringCodec.java]:";
    private EsObjStringCodec()
    {
    }

    /* Returns a String containing the entries/content of the given EsObject */
    public static String encode(EsObjectRO pObj)
    {
        String encodedString;
        // The header counts all entries up front, so if a later entry throws, the string still
        // announces the full count but carries fewer entries.
        encodedString = encodeInt(pObj.getSize(), 8);

        try
        {
            EsObjectEntry curEntry;
            String entryName;
            EsDataType entryType;
            Iterator<EsObjectEntry> entryIter = pObj.iterator();
            while (entryIter.hasNext())
            {
                curEntry = entryIter.next();
                entryType = curEntry.getDataType();
                // The name goes first, length-prefixed like any string, because decoding reads the
                // name before the type letter.
                entryName = curEntry.getName();

                /* Make and append name/prefix for entry */
                encodedString += encodeString(entryName);

                /* Make and append type/value pair for entry */
                switch (entryType)
                {
                    // encodeInt keeps only the last two hex digits of the two's complement
                    // pattern, so any byte becomes two digits: -1 gives "ff" and 127 gives "7f".
                    case Byte:
                        int rawVal = curEntry.getByte();
                        if (rawVal < 0)
                        {
                            rawVal += 256;
                            rawVal = (byte) rawVal;
                        }
                        encodedString += "U" + encodeInt(rawVal, 2);
                        break;
                    // encodeShort keeps the low four hex digits, so -2 is written as "fffe".
                    case Short:
                        encodedString += "H" + encodeShort(curEntry.getShort(), 4);
                        break;
                    // Written as "01" or "00"; the decoder reads two digits and treats only 1 as
                    // true.
                    case Boolean:
                        encodedString += "B" + encodeBoolean(curEntry.getBoolean());
                        break;
                    case Integer:
                        encodedString += "I" + encodeInt(curEntry.getInteger(), 8);
                        break;
                    case Long:
                        encodedString += "L" + encodeLong(curEntry.getLong());
                        break;
                    // Float and double values travel as their raw IEEE bit patterns, so values
                    // such as -0.0 come back bit for bit; 1.0f is written as "3f800000".
                    case Float:
                        encodedString += "F" + encodeInt(Float.floatToRawIntBits(curEntry.getFloat()), 8);
                        break;
                    case Double:
                        encodedString += "D" + encodeLong(Double.doubleToRawLongBits(curEntry.getDouble()));
                        break;
                    case String:
                        encodedString += "S" + encodeString(curEntry.getString());
                        break;
                    // The nested object is appended with its own count header and no closing
                    // marker; the decoder finds its end only by reading exactly that many entries.
                    case EsObject:
                        encodedString += "P" + encode(curEntry.getEsObject());
                        break;
                    case ByteArray:
                        byte[] byteArray = curEntry.getByteArray();
                        encodedString += "u";
                        encodedString += encodeInt(byteArray.length, 8);
                        for (int ind = 0; ind < byteArray.length; ind++)
                        {
                            // Adding 256 turns a negative byte into its unsigned value, e.g. -128
                            // becomes 128 and is written as "80", so each element is exactly two
                            // digits.
                            int val = byteArray[ind];
                            if (val < 0)
                                val += 256;
                            encodedString += encodeInt(val, 2);
                        }

                        break;
                    // Like every array case, an 8-digit element count comes first, then the
                    // elements at a fixed width, here four digits each.
                    case ShortArray:
                        short[] shortArray = curEntry.getShortArray();
                        encodedString += "h";
                        encodedString += encodeInt(shortArray.length, 8);
                        for (int ind = 0; ind < shortArray.length; ind++)
                            encodedString += encodeShort(shortArray[ind], 4);
                        break;
                    case IntegerArray:
                        int intArray[] = curEntry.getIntegerArray();
                        encodedString += "i";
                        encodedString += encodeInt(intArray.length, 8);
                        for (int ind = 0; ind < intArray.length; ind++)
                            encodedString += encodeInt(intArray[ind], 8);
                        break;
                    // encodeLong zero-pads each element to 16 digits, so the decoder can read them
                    // at a fixed width.
                    case LongArray:
                        long[] longArray = curEntry.getLongArray();
                        encodedString += "l";
                        encodedString += encodeInt(longArray.length, 8);
                        for (int ind = 0; ind < longArray.length; ind++)
                            encodedString += encodeLong(longArray[ind]);
                        break;
                    // String elements have no fixed width: each carries its own 4-digit UTF-8 byte
                    // length, so the decoder must read them one at a time.
                    case StringArray:
                        String[] strArray = curEntry.getStringArray();
                        encodedString += "s";
                        encodedString += encodeInt(strArray.length, 8);
                        for (int ind = 0; ind < strArray.length; ind++)
                            encodedString += encodeString(strArray[ind]);
                        break;
                    // Each element is a full nested encoding with its own count header, so an
                    // array of two empty objects is "00000002" followed by "00000000" twice.
                    case EsObjectArray:
                        EsObject[] esObjArray = curEntry.getEsObjectArray();
                        encodedString += "p";
                        encodedString += encodeInt(esObjArray.length, 8);
                        for (int ind = 0; ind < esObjArray.length; ind++)
                            encodedString += encode(esObjArray[ind]);
                        break;
                    // Types without a case, such as BooleanArray or FloatArray, land here; the
                    // exception ends the loop, so this entry and all later ones are left out of
                    // the string.
                    default:
                        throw new Exception("Unhandled EsObject subtype " + entryType.toString());
                }
            }
        } catch (Exception e)
        {
            // The partly built string is still returned, so the caller gets no failure signal
            // beyond this log line.
            Log.e("[EsObjStringCodec.java/encode()]:", "Exception thrown " + e);
        }

        return encodedString;
    }

    /**
     * Wraps the input in a one-element array so the recursive parser can hand back the unread
     * remainder through it. That remainder is discarded here, so text after the root object is
     * ignored.
     */
    public static EsObject decode(String pData)
    {
        String[] dataArr = new String[]{pData};
        return _decode(dataArr);
    }

    /* Returns an EsObject containing the data encoded in the given String */
    private static EsObject _decode(String[] pDataArr)
    {
        // Kept so the catch block can rewind the shared cursor to where this call began.
        String passedData = pDataArr[0];
        EsObject rootObj = new EsObject();

        try
        {
            String paramType;
            String paramVal;
            String paramName;

            // The first 8 hex digits give the entry count. Every step below cuts what it read off
            // the front of pDataArr[0], so the next read always starts at index 0.
            int numEntries = Integer.parseInt(pDataArr[0].substring(0, 8), 16);
            pDataArr[0] = pDataArr[0].substring(8, pDataArr[0].length());

            /* For each entry in this EsObject... */
            for (int index = 0; index < numEntries; index++)
            {
                // A name is read as a 4-digit length followed by that many characters, e.g.
                // "0004name" yields "name".
                int nameSize = Integer.parseInt(pDataArr[0].substring(0, 4), 16);
                pDataArr[0] = pDataArr[0].substring(4, pDataArr[0].length());
                paramName = pDataArr[0].substring(0, nameSize);
                pDataArr[0] = pDataArr[0].substring(nameSize, pDataArr[0].length());

                // Determine the current token type
                paramType = pDataArr[0].substring(0, 1);
                pDataArr[0] = pDataArr[0].substring(1, pDataArr[0].length());
                switch (paramType.charAt(0))
                {
                    // Masking and then casting maps the two digits back to a signed byte: "ff"
                    // gives 255 and then -1.
                    case 'U':
                        paramVal = pDataArr[0].substring(0, 2);
                        int byteVal = Integer.parseInt(paramVal, 16) & 0xFF;
                        rootObj.setByte(paramName, (byte) byteVal);
                        pDataArr[0] = pDataArr[0].substring(2, pDataArr[0].length());
                        break;
                    case 'B':
                        // Determine the parameter value
                        paramVal = pDataArr[0].substring(0, 2);
                        pDataArr[0] = pDataArr[0].substring(2, pDataArr[0].length());
                        rootObj.setBoolean(paramName, (Integer.parseInt(paramVal, 16) == 1));
                        break;
                    // Long.parseLong is used because Integer.parseInt rejects "ffffffff"; the cast
                    // keeps the low 32 bits, so "ffffffff" gives -1.
                    case 'I':
                        // Determine the parameter value
                        paramVal = pDataArr[0].substring(0, 8);
                        pDataArr[0] = pDataArr[0].substring(8, pDataArr[0].length());
                        rootObj.setInteger(paramName, (int) Long.parseLong(paramVal, 16));
                        break;
                    // BigInteger parses all 16 digits even above Long.MAX_VALUE, where
                    // Long.parseLong would throw, and longValue keeps the low 64 bits, so
                    // "ffffffffffffffff" gives -1.
                    case 'L':
                        // Determine the parameter value
                        paramVal = pDataArr[0].substring(0, 16);
                        pDataArr[0] = pDataArr[0].substring(16, pDataArr[0].length());
                        rootObj.setLong(paramName, new java.math.BigInteger(paramVal, 16).longValue());
                        break;
                    // The length is a UTF-8 byte count, so offsetGetString cuts the value by bytes
                    // rather than by characters.
                    case 'S':
                        //Read utf string of given byte length
                        int strLen = Integer.parseInt(pDataArr[0].substring(0, 4), 16);
                        pDataArr[0] = pDataArr[0].substring(4, pDataArr[0].length());
                        paramVal = offsetGetString(pDataArr, 0, strLen);
                        rootObj.setString(paramName, paramVal);
                        break;
                    // The cast restores the sign: "fffe" parses to 65534 and becomes -2.
                    case 'H':
                        // Determine the parameter value
                        paramVal = pDataArr[0].substring(0, 4);
                        pDataArr[0] = pDataArr[0].substring(4, pDataArr[0].length());

                        rootObj.setShort(paramName, (short) Integer.parseInt(paramVal, 16));
                        break;
                    case 'D':
                        // Determine the parameter value
                        paramVal = pDataArr[0].substring(0, 16);
                        pDataArr[0] = pDataArr[0].substring(16, pDataArr[0].length());

                        rootObj.setDouble(paramName, Double.longBitsToDouble(new java.math.BigInteger(paramVal, 16).longValue()));
                        break;
                    // Parsed as a long and then cast, so bit patterns with the top bit set, such
                    // as those of negative floats, do not overflow the parse.
                    case 'F':
                        // Determine the parameter value
                        paramVal = pDataArr[0].substring(0, 8);
                        pDataArr[0] = pDataArr[0].substring(8, pDataArr[0].length());

                        rootObj.setFloat(paramName, Float.intBitsToFloat((int) Long.parseLong(paramVal, 16)));
                        break;
                    // The nested call reads its own count and entries from the same shared array,
                    // leaving the cursor just past the nested object for this object's next entry.
                    case 'P':
                        rootObj.setEsObject(paramName, _decode(pDataArr));
                        break;
                    case 'u':
                        //Read bytes of given quantity
                        int numUs = Integer.parseInt(pDataArr[0].substring(0, 8), 16);
                        pDataArr[0] = pDataArr[0].substring(8, pDataArr[0].length());

                        // checkCount runs before allocation, so a count larger than the remaining
                        // input can hold at two digits per byte throws instead of allocating a
                        // huge array; the exception lands in this method's catch.
                        byte[] byteArray = new byte[checkCount(numUs, pDataArr[0].length(), 2)];
                        for (int arrIndex = 0; arrIndex < numUs; arrIndex++)
                        {
                            byteArray[arrIndex] = (byte) (Integer.parseInt(pDataArr[0].substring(0, 2), 16) & 0xFF);

                            pDataArr[0] = pDataArr[0].substring(2, pDataArr[0].length());
                        }

                        rootObj.setByteArray(paramName, byteArray);
                        break;
                    case 'h':
                        // Determine the quantity of h's
                        int numHs = Integer.parseInt(pDataArr[0].substring(0, 8), 16);
                        pDataArr[0] = pDataArr[0].substring(8, pDataArr[0].length());

                        short[] shortArray = new short[checkCount(numHs, pDataArr[0].length(), 4)];
                        for (int arrIndex = 0; arrIndex < numHs; arrIndex++)
                        {
                            shortArray[arrIndex] = (short) (Integer.parseInt(pDataArr[0].substring(0, 4), 16));
                            pDataArr[0] = pDataArr[0].substring(4, pDataArr[0].length());
                        }

                        rootObj.setShortArray(paramName, shortArray);
                        break;
                    case 'i':
                        // Determine the quantity of i's
                        int numIs = Integer.parseInt(pDataArr[0].substring(0, 8), 16);
                        pDataArr[0] = pDataArr[0].substring(8, pDataArr[0].length());

                        int[] intArray = new int[checkCount(numIs, pDataArr[0].length(), 8)];
                        for (int arrIndex = 0; arrIndex < numIs; arrIndex++)
                        {
                            intArray[arrIndex] = (int) (Long.parseLong(pDataArr[0].substring(0, 8), 16));
                            pDataArr[0] = pDataArr[0].substring(8, pDataArr[0].length());
                        }

                        rootObj.setIntegerArray(paramName, intArray);
                        break;
                    case 'l':
                        // Determine the quantity of l's
                        int numLs = Integer.parseInt(pDataArr[0].substring(0, 8), 16);
                        pDataArr[0] = pDataArr[0].substring(8, pDataArr[0].length());

                        long[] longArray = new long[checkCount(numLs, pDataArr[0].length(), 16)];
                        for (int arrIndex = 0; arrIndex < numLs; arrIndex++)
                        {
                            longArray[arrIndex] = new java.math.BigInteger(pDataArr[0].substring(0, 16), 16).longValue();

                            pDataArr[0] = pDataArr[0].substring(16, pDataArr[0].length());
                        }

                        rootObj.setLongArray(paramName, longArray);
                        break;
                    case 's':
                        // Determine the quantity of s's
                        int numSs = Integer.parseInt(pDataArr[0].substring(0, 8), 16);
                        pDataArr[0] = pDataArr[0].substring(8, pDataArr[0].length());

                        // Four digits per element is the least a string can take, since an empty
                        // string is just its length prefix, so that is the width checked.
                        String[] strArray = new String[checkCount(numSs, pDataArr[0].length(), 4)];
                        for (int arrIndex = 0; arrIndex < numSs; arrIndex++)
                        {
                            int valSize = Integer.parseInt(pDataArr[0].substring(0, 4), 16);
                            pDataArr[0] = pDataArr[0].substring(4, pDataArr[0].length());
                            strArray[arrIndex] = offsetGetString(pDataArr, 0, valSize);
                        }

                        rootObj.setStringArray(paramName, strArray);
                        break;
                    case 'p':
                        // Determine the quantity of p's
                        int numPs = Integer.parseInt(pDataArr[0].substring(0, 8), 16);
                        // Checked before the count digits are cut off, hence the 8 subtracted;
                        // each element needs at least its own 8-digit count header.
                        EsObject[] esObjArray = new EsObject[checkCount(numPs, pDataArr[0].length() - 8, 8)];
                        pDataArr[0] = pDataArr[0].substring(8, pDataArr[0].length());
                        /* For each p, recursively decode and add EsObject element to existing array */
                        for (int arrIndex = 0; arrIndex < numPs; arrIndex++)
                        {
                            esObjArray[arrIndex] = _decode(pDataArr);
                        }

                        rootObj.setEsObjectArray(paramName, esObjArray);
                        break;
                    // An unknown type letter is reported but its value is not consumed, so the
                    // next entry name is read from the character right after the letter.
                    default:
                        System.out.println("Unsupported parameter subtype: " + paramType.charAt(0));

                        break;
                }

            }
        } catch (Exception e)
        {
            /* Malformed data: leave the input position untouched */
            pDataArr[0] = passedData;
        }
        return rootObj;
    }

    /* Ensures an element count fits in the remaining input, given each element's minimum encoded width */
    private static int checkCount(int pCount, int pAvailable, int pMinWidth)
    {
        if (pCount < 0 || pCount > Math.max(pAvailable, 0) / pMinWidth)
            throw new IllegalArgumentException("Element count exceeds input: " + pCount);
        return pCount;
    }

    private static String encodeBoolean(Boolean pVal)
    {
        return "0" + (pVal ? 1 : 0);
    }

    /**
     * Setting bit 32 forces the hex string to exactly nine digits, so substring(9 - pWidth) keeps
     * the last pWidth digits with leading zeros: 5 at width 8 gives "00000005", while 300 at width
     * 2 keeps only "2c". pWidth must lie between 0 and 9; this class uses 2, 4 and 8.
     */
    private static String encodeInt(int pVal, int pWidth)
    {
        String output = Long.toHexString((0x100000000L | (((long) pVal) & 0x1FFFFFFFFL))).substring(9 - pWidth);
        return output.toLowerCase();
    }

    private static String encodeLong(long pVal, int pWidth)
    {
        String output = Long.toHexString(pVal);
        return output.toLowerCase();
    }

    /**
     * Long.toHexString omits leading zeros, so they are added back to make exactly 16 digits: 255
     * gives "00000000000000ff". Negative values already have 16 digits and get no padding.
     */
    private static String encodeLong(long pVal)
    {
        String output = "";
        String longHexStr = Long.toHexString(pVal);
        int numZeros = 16 - longHexStr.length();
        for (int i = 0; i < numZeros; i++)
            output += "0";

        output += longHexStr;

        return output.toLowerCase();
    }

    /**
     * Uses the same trick as encodeInt with bit 16 as the marker: the hex string always has five
     * digits, and the last pWidth are kept.
     */
    private static String encodeShort(short pVal, int pWidth)
    {
        String output = Long.toHexString((0x10000L | (((long) pVal) & 0x1FFFFL))).substring(5 - pWidth);
        return output.toLowerCase();
    }

    /**
     * The prefix is the UTF-8 byte count in four hex digits, followed by the string itself, not
     * hex-encoded: "héllo" is 6 bytes and becomes "0006héllo". Byte counts must fit in four
     * digits, up to 65535.
     */
    private static String encodeString(String pVal)
    {
        String output = "";
        try
        {
            int bLen = pVal.getBytes("UTF-8").length;
            output = encodeInt(bLen, 4) + pVal;
        } catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this character-count branch
            // is not expected to run.
            output = encodeInt(pVal.length(), 4) + pVal;
        }

        return output;
    }

    /**
     * Cuts pStop - pStart bytes from the front of the remainder's UTF-8 form, returns them as the
     * string and stores the rest back in pArray[0]. For example, remainder "héX" with length 3
     * yields "hé" and leaves "X". Only the difference matters, since the copy always starts at
     * byte 0.
     */
    private static String offsetGetString(String[] pArray, int pStart, int pStop)
    {
        String retVal;
        String theString = pArray[0];
        try
        {
            byte[] pcdataBytes = null;
            byte[] firstHalf = null;
            byte[] secondHalf = null;

            // Working in bytes keeps this in step with encodeString, whose prefix counts UTF-8
            // bytes.
            pcdataBytes = theString.getBytes("UTF-8");
            // first half holds the leading (pStop - pStart) bytes
            firstHalf = new byte[pStop - pStart];
            // second half is left over
            secondHalf = new byte[pcdataBytes.length - firstHalf.length];

            System.arraycopy(pcdataBytes, 0, firstHalf, 0, pStop - pStart);
            System.arraycopy(pcdataBytes, firstHalf.length, secondHalf, 0, secondHalf.length);

            pArray[0] = new String(secondHalf, "UTF-8");
            retVal = new String(firstHalf, "UTF-8");
        } catch (Exception e)
        {
            String firstHalf = theString.substring(pStart, pStop);
            String secondHalf = firstHalf.substring(pStop);
            pArray[0] = secondHalf;
            retVal = firstHalf;
        }

        return retVal;
    }
}
