/*
 * Converts an EsObject tree to a compact byte form and back. flattenEsObject drives encode through
 * a ByteBufferMessageWriter, which grows its buffer as needed, then copies the written bytes into
 * a flattened holder. The unflatten methods wrap those bytes and run decode through a
 * ByteBufferMessageReader. Each object is a marker byte, a variable-length entry count and, for
 * each entry, a one-byte type indicator from the static tables, a UTF-8 name and a typed payload,
 * with nested objects encoded recursively. Writer and reader must agree field by field, so a
 * change to the order or width of one side has to be mirrored in the other.
 */
package com.galvitix.electroserver5.client.api.helper;

import com.galvitix.electroserver5.client.api.EsDataType;
import com.galvitix.electroserver5.client.api.EsFlattenedEsObject;
import com.galvitix.electroserver5.client.api.EsFlattenedEsObjectRO;
import com.galvitix.electroserver5.client.extensions.api.value.EsObject;
import com.galvitix.electroserver5.client.extensions.api.value.EsObjectEntry;
import com.galvitix.electroserver5.client.extensions.api.value.EsObjectRO;
import com.galvitix.electroserver5.client.extensions.api.value.Number;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class EsObjectCodec {

    /**
     * Maps each supported type to the ASCII byte written before an entry; the encoder looks types
     * up here, and a type missing from this table yields null, which fails when unboxed for
     * writeByte.
     */
    private static Map<EsDataType, Byte> dataTypeToCharacterIndicator = new HashMap<EsDataType, Byte>();
    /**
     * Reverse table, filled in the static block, that lets decode turn an indicator byte back into
     * a type; an unknown byte returns null.
     */
    private static Map<Byte, EsDataType> characterIndicatorToDataType = new HashMap<Byte, EsDataType>();

    static {
        dataTypeToCharacterIndicator.put(EsDataType.Integer, Byte.valueOf((byte) '0'));
        dataTypeToCharacterIndicator.put(EsDataType.String, Byte.valueOf((byte) '1'));
        dataTypeToCharacterIndicator.put(EsDataType.Double, Byte.valueOf((byte) '2'));
        dataTypeToCharacterIndicator.put(EsDataType.Float, Byte.valueOf((byte) '3'));
        dataTypeToCharacterIndicator.put(EsDataType.Boolean, Byte.valueOf((byte) '4'));
        dataTypeToCharacterIndicator.put(EsDataType.Byte, Byte.valueOf((byte) '5'));
        dataTypeToCharacterIndicator.put(EsDataType.Character, Byte.valueOf((byte) '6'));
        dataTypeToCharacterIndicator.put(EsDataType.Long, Byte.valueOf((byte) '7'));
        dataTypeToCharacterIndicator.put(EsDataType.Short, Byte.valueOf((byte) '8'));
        dataTypeToCharacterIndicator.put(EsDataType.EsObject, Byte.valueOf((byte) '9'));
        dataTypeToCharacterIndicator.put(EsDataType.EsObjectArray, Byte.valueOf((byte) 'a'));
        dataTypeToCharacterIndicator.put(EsDataType.IntegerArray, Byte.valueOf((byte) 'b'));
        dataTypeToCharacterIndicator.put(EsDataType.StringArray, Byte.valueOf((byte) 'c'));
        dataTypeToCharacterIndicator.put(EsDataType.DoubleArray, Byte.valueOf((byte) 'd'));
        dataTypeToCharacterIndicator.put(EsDataType.FloatArray, Byte.valueOf((byte) 'e'));
        dataTypeToCharacterIndicator.put(EsDataType.BooleanArray, Byte.valueOf((byte) 'f'));
        dataTypeToCharacterIndicator.put(EsDataType.ByteArray, Byte.valueOf((byte) 'g'));
        dataTypeToCharacterIndicator.put(EsDataType.CharacterArray, Byte.valueOf((byte) 'h'));
        dataTypeToCharacterIndicator.put(EsDataType.LongArray, Byte.valueOf((byte) 'i'));
        dataTypeToCharacterIndicator.put(EsDataType.ShortArray, Byte.valueOf((byte) 'j'));
        dataTypeToCharacterIndicator.put(EsDataType.Number, Byte.valueOf((byte) 'k'));
        dataTypeToCharacterIndicator.put(EsDataType.NumberArray, Byte.valueOf((byte) 'l'));

        // Inverts the forward table. It stays one-to-one because all 22 indicators above are
        // distinct, so a new type needs a fresh byte or one type could no longer be decoded.
        for (EsDataType esDataType : dataTypeToCharacterIndicator.keySet()) {
            characterIndicatorToDataType.put(dataTypeToCharacterIndicator.get(esDataType), esDataType);
        }
    }

    /**
     * Encodes into a 1024-byte starting buffer, then copies out exactly the written bytes.
     * Example: if encoding writes 37 bytes, flip sets limit 37 and position 0, and ba gets length
     * 37.
     */
    public static EsFlattenedEsObject flattenEsObject(EsObject esObject) {
        ByteBuffer b = ByteBuffer.allocate(1024);
        ByteBufferMessageWriter bbmw = new ByteBufferMessageWriter(b);
        encode(bbmw, esObject);
        // The writer swaps in a larger buffer when it runs out of room, so the local reference
        // must be refreshed or bytes written after growth would be missed.
        b = bbmw.getBuffer();
        ((Buffer) b).flip();
        byte[] ba = new byte[b.remaining()];
        b.get(ba);
        EsFlattenedEsObject flat = new EsFlattenedEsObject();
        flat.setEncodedEntries(ba);
        return flat;
    }

    /**
     * Same steps as the EsObject overload but fills a read-only flattened holder; the cast
     * requires the argument to be an EsObject at runtime, otherwise it throws ClassCastException.
     */
    public static EsFlattenedEsObjectRO flattenEsObject(EsObjectRO esObject) {
        ByteBuffer b = ByteBuffer.allocate(1024);
        ByteBufferMessageWriter bbmw = new ByteBufferMessageWriter(b);
        encode(bbmw, (EsObject) esObject);
        b = bbmw.getBuffer();
        ((Buffer) b).flip();
        byte[] ba = new byte[b.remaining()];
        b.get(ba);
        EsFlattenedEsObjectRO flat = new EsFlattenedEsObjectRO();
        flat.setEncodedEntries(ba);
        return flat;
    }

    /**
     * Wraps the stored bytes without copying and decodes from position 0; a wrapped buffer is
     * big-endian by default, which matches the writer.
     */
    public static EsObject unflattenEsObjectRO(EsFlattenedEsObjectRO flat) {
        ByteBuffer b = ByteBuffer.wrap(flat.getEncodedEntries());
        return decode(new ByteBufferMessageReader(b));
    }

    /**
     * Same as unflattenEsObjectRO, for the writable holder.
     */
    public static EsObject unflattenEsObject(EsFlattenedEsObject flat) {
        ByteBuffer b = ByteBuffer.wrap(flat.getEncodedEntries());
        return decode(new ByteBufferMessageReader(b));
    }

    /**
     * Multiplies the running hash by 31 through (hash << 5) - hash, adds each char, lets int
     * overflow wrap, then keeps the low 8 bits. Example: ab gives 97, then 97*31+98 = 3105, and
     * 3105 & 0xFF = 33. Results of 128 or more turn negative after the byte cast, and an empty
     * name gives 0.
     */
    public static byte hashForName(String name) {
        int hash = 0;
        for (char c : name.toCharArray()) {
            hash = ((hash << 5) - hash) + c;
        }
        return (byte) (hash & 0xFF);
    }

    /**
     * Writes one object as a zero marker byte, the entry count as a variable length, then every
     * entry in iterator order. Nested objects re-enter here, so each level carries its own marker
     * and count.
     */
    public static void encode(ByteBufferMessageWriter out, EsObject esObject) {
        out.writeByte((byte) 0);
        // decode reads exactly this many entries, so the count has to equal the number the
        // iterator yields or the reader falls out of step with the stream.
        out.writeLength(esObject.getSize());
        HashSet<Byte> usedNames = new HashSet<Byte>();
        Iterator<EsObjectEntry> itr = esObject.iterator();
        while (itr.hasNext()) {
            encodeObjectEntry(out, itr.next(), usedNames, (byte) 0);
        }
    }

    /**
     * Writes the type indicator, then the name as a length-prefixed UTF-8 string, then the payload
     * at the width its type needs; the switch in decode reads the same fields in the same order.
     */
    private static void encodeObjectEntry(
        ByteBufferMessageWriter out,
        EsObjectEntry entry,
        HashSet<Byte> usedNames,
        byte currentHash) {
        EsDataType dataType = entry.getDataType();

        out.writeByte(dataTypeToCharacterIndicator.get(dataType));
        String name = entry.getName();
        out.writeString(name);
        switch (dataType) {
            case Integer:
                out.writeInteger(entry.getInteger());
                break;
            case String:
                out.writeString(entry.getString());
                break;
            case Double:
                out.writeDouble(entry.getDouble());
                break;
            case Float:
                out.writeFloat(entry.getFloat());
                break;
            case Boolean:
                out.writeBoolean(entry.getBoolean());
                break;
            case Byte:
                out.writeByte(entry.getByte());
                break;
            case Character:
                out.writeCharacter(entry.getChar());
                break;
            case Long:
                out.writeLong(entry.getLong());
                break;
            case Short:
                out.writeShort(entry.getShort());
                break;
            // A Number is stored only as its double value, so decode rebuilds it with new
            // Number(double).
            case Number:
                out.writeDouble(entry.getNumber().getValue());
                break;
            case EsObject:
                encode(out, entry.getEsObject());
                break;
            // The count comes first so decode can size the array; each element is then a full
            // nested object with its own marker and count.
            case EsObjectArray:
                EsObject[] esObjectArray = entry.getEsObjectArray();
                out.writeLength(esObjectArray.length);
                for (int i = 0, length = esObjectArray.length; i < length; i++) {
                    encode(out, esObjectArray[i]);
                }
                break;
            case IntegerArray:
                out.writeIntegerArray(entry.getIntegerArray());
                break;
            case StringArray:
                out.writeStringArray(entry.getStringArray());
                break;
            case DoubleArray:
                out.writeDoubleArray(entry.getDoubleArray());
                break;
            case FloatArray:
                out.writeFloatArray(entry.getFloatArray());
                break;
            case BooleanArray:
                out.writeBooleanArray(entry.getBooleanArray());
                break;
            case ByteArray:
                out.writeByteArray(entry.getByteArray());
                break;
            case CharacterArray:
                out.writeCharacterArray(entry.getCharArray());
                break;
            case LongArray:
                out.writeLongArray(entry.getLongArray());
                break;
            case ShortArray:
                out.writeShortArray(entry.getShortArray());
                break;
            // Written as a count followed by doubles, the same layout as DoubleArray, which lets
            // decode read it back with nextDoubleArray.
            case NumberArray:
                Number[] nums = entry.getNumberArray();
                out.writeLength(nums.length);
                for (int i = 0, length = nums.length; i < length; i++) {
                    out.writeDouble(nums[i].getValue());
                }
                break;
            default:
                throw new RuntimeException("Unable to encode data type " + dataType);
        }
    }

    /**
     * Reads one object in the layout encode writes and returns a new EsObject. An indicator byte
     * missing from the reverse table gives a null type, and switching on null throws
     * NullPointerException.
     */
    public static EsObject decode(ByteBufferMessageReader in) {
        // leading marker byte, not used
        in.nextByte();
        int numEntries = in.nextLength();

        EsObject esObject = new EsObject();
        byte typeIndicator;
        for (int i = 0; i < numEntries; i++) {
            typeIndicator = in.nextByte();
            EsDataType type = characterIndicatorToDataType.get(typeIndicator);
            // The name is read before the payload for every type, mirroring the writer.
            String name = in.nextString();

            switch (type) {
                case Integer:
                    esObject.setInteger(name, in.nextInteger());
                    break;
                // A null string was written as an empty one, so it comes back as an empty string
                // rather than null.
                case String:
                    esObject.setString(name, in.nextString());
                    break;
                case Double:
                    esObject.setDouble(name, in.nextDouble());
                    break;
                case Float:
                    esObject.setFloat(name, in.nextFloat());
                    break;
                case Boolean:
                    esObject.setBoolean(name, in.nextBoolean());
                    break;
                case Byte:
                    esObject.setByte(name, in.nextByte());
                    break;
                case Character:
                    esObject.setChar(name, in.nextCharacter());
                    break;
                case Long:
                    esObject.setLong(name, in.nextLong());
                    break;
                case Short:
                    esObject.setShort(name, in.nextShort());
                    break;
                case Number:
                    esObject.setNumber(name, new Number(in.nextDouble()));
                    break;
                case EsObject:
                    esObject.setEsObject(name, decode(in));
                    break;
                case EsObjectArray:
                    // The 2 is the smallest size of one encoded object, a marker byte plus a
                    // one-byte count, so a count that could not fit in the bytes left is rejected
                    // before the array is allocated.
                    int size = in.nextArrayLength(2);
                    EsObject[] esObjectArray = new EsObject[size];
                    for (int j = 0; j < size; j++) {
                        esObjectArray[j] = decode(in);
                    }
                    esObject.setEsObjectArray(name, esObjectArray);
                    break;
                case IntegerArray:
                    esObject.setIntegerArray(name, in.nextIntegerArray());
                    break;
                case StringArray:
                    esObject.setStringArray(name, in.nextStringArray());
                    break;
                case DoubleArray:
                    esObject.setDoubleArray(name, in.nextDoubleArray());
                    break;
                case FloatArray:
                    esObject.setFloatArray(name, in.nextFloatArray());
                    break;
                case BooleanArray:
                    esObject.setBooleanArray(name, in.nextBooleanArray());
                    break;
                case ByteArray:
                    esObject.setByteArray(name, in.nextByteArray());
                    break;
                case CharacterArray:
                    esObject.setCharArray(name, in.nextCharacterArray());
                    break;
                case LongArray:
                    esObject.setLongArray(name, in.nextLongArray());
                    break;
                case ShortArray:
                    esObject.setShortArray(name, in.nextShortArray());
                    break;
                // Read back as doubles and wrapped one by one, matching the count-plus-doubles
                // layout the writer uses for NumberArray.
                case NumberArray:
                    double[] numsDouble = in.nextDoubleArray();
                    int length = numsDouble.length;
                    Number numbers[] = new Number[length];
                    for (int j = 0; j < length; j++) {
                        numbers[j] = new Number(numsDouble[j]);
                    }
                    esObject.setNumberArray(name, numbers);
                    break;
                default:
                    throw new RuntimeException("Unable to encode data type " + type);
            }
        }

        return esObject;
    }

    /**
     * Appends big-endian values to a ByteBuffer in write mode and replaces it with a larger one
     * when needed; callers must take the final buffer from getBuffer.
     */
    public static class ByteBufferMessageWriter {

        /**
         * Strings are UTF-8, so string lengths count encoded bytes rather than chars; for example
         * é gets length 2.
         */
        private Charset c = Charset.forName("UTF-8");
        private ByteBuffer b;

        public ByteBufferMessageWriter(ByteBuffer b) {
            this.b = b;
        }

        /**
         * Grows to twice the old capacity, or to twice the request if that is larger. Flipping
         * makes the written bytes of the old buffer its readable range, so put copies exactly
         * those and leaves the new buffer positioned just after them. Example: capacity 1024 with
         * 2 bytes free and a request of 8 gives a 2048-byte buffer holding the 1022 written bytes.
         */
        private void ensureCapacity(int length) {
            if (b.remaining() < length) {
                ByteBuffer larger = ByteBuffer.allocate(Math.max(b.capacity() * 2, length * 2));
                ((Buffer) b).flip();
                larger.put(b);
                b = larger;
            }
        }

        /**
         * One byte, 1 for true and 0 for false; the reader treats any nonzero byte as true.
         */
        public void writeBoolean(boolean value) {
            ensureCapacity(1);
            b.put((byte) (value ? 1 : 0));
        }

        public void writeInteger(int value) {
            ensureCapacity(4);
            b.putInt(value);
        }

        public void writeLong(long value) {
            ensureCapacity(8);
            b.putLong(value);
        }

        public void writeDouble(double value) {
            ensureCapacity(8);
            b.putDouble(value);
        }

        public void writeCharacter(char value) {
            ensureCapacity(2);
            b.putChar(value);
        }

        public void writeShort(short value) {
            ensureCapacity(2);
            b.putShort(value);
        }

        public void writeByte(byte value) {
            ensureCapacity(1);
            b.put(value);
        }

        public void writeFloat(float value) {
            ensureCapacity(4);
            b.putFloat(value);
        }

        /**
         * Null is written as the empty string, a single zero length byte. The encoded byte count
         * goes first, then the bytes.
         */
        public void writeString(String string) {
            string = (string == null) ? "" : string;
            ByteBuffer encode = c.encode(string);
            writeLength(encode.remaining());
            ensureCapacity(encode.remaining());
            b.put(encode);
        }

        /**
         * Every array writer emits the element count with writeLength, then each element at its
         * fixed width.
         */
        public void writeIntegerArray(int[] array) {
            int length = array.length;
            writeLength(length);
            for (int i = 0; i < length; i++) {
                writeInteger(array[i]);
            }
        }

        public void writeBooleanArray(boolean[] array) {
            int length = array.length;
            writeLength(length);
            for (int i = 0; i < length; i++) {
                writeBoolean(array[i]);
            }
        }

        public void writeByteArray(byte[] array) {
            int length = array.length;
            writeLength(length);
            for (int i = 0; i < length; i++) {
                writeByte(array[i]);
            }
        }

        public void writeCharacterArray(char[] array) {
            int length = array.length;
            writeLength(length);
            for (int i = 0; i < length; i++) {
                writeCharacter(array[i]);
            }
        }

        public void writeDoubleArray(double[] array) {
            int length = array.length;
            writeLength(length);
            for (int i = 0; i < length; i++) {
                writeDouble(array[i]);
            }
        }

        public void writeFloatArray(float[] array) {
            int length = array.length;
            writeLength(length);
            for (int i = 0; i < length; i++) {
                writeFloat(array[i]);
            }
        }

        public void writeLongArray(long[] array) {
            int length = array.length;
            writeLength(length);
            for (int i = 0; i < length; i++) {
                writeLong(array[i]);
            }
        }

        public void writeShortArray(short[] array) {
            int length = array.length;
            writeLength(length);
            for (int i = 0; i < length; i++) {
                writeShort(array[i]);
            }
        }

        /**
         * Each element is its own length-prefixed string, so a null element becomes an empty one.
         */
        public void writeStringArray(String[] array) {
            int length = array.length;
            writeLength(length);
            for (int i = 0; i < length; i++) {
                writeString(array[i]);
            }
        }

        /**
         * Returns the current buffer, which after growth is not the one passed to the constructor;
         * it is still in write mode, so the caller flips it before reading.
         */
        public ByteBuffer getBuffer() {
            return b;
        }

        /**
         * Writes a length in 1 to 4 big-endian bytes. The top two bits of the first byte give how
         * many bytes follow and the other 30 bits hold the value, so values with bit 30 set are
         * rejected.
         */
        public void writeLength(int len) {
            if ((len & 0x40000000) != 0) {
                throw new Error("writeLength(): length too large.");
            }

            byte flag = 0;

            int numBytes;
            // The thresholds keep the value part of the leading byte within six bits: up to 63
            // fits in one byte, up to 0x3FFF in two, up to 0x3FFFFF in three.
            if (len > 0x3FFFFF) { // 4 bytes
                numBytes = 4;
            } else if (len > 0x3FFF) { // 3 bytes
                numBytes = 3;
            } else if (len > 63) { // 2 bytes
                numBytes = 2;
            } else { // 1 byte
                numBytes = 1;
            }

            // the top two bits of the first byte hold the number of bytes that follow
            flag = (byte) ((numBytes - 1) << 6);
            ensureCapacity(numBytes);

            // Emits the most significant byte first and ORs the flag into the first byte only.
            // Example: 100 needs two bytes, the flag is 0x40, and the output is 0x40 then 0x64.
            for (int i = numBytes - 1; i >= 0; i--) {
                byte b = (byte) (len >> (i * 8));
                b &= 0xff;
                b |= flag;
                this.b.put(b);
                flag = 0;
            }

        }

    }

    /**
     * Reads the format the writer produces from a ByteBuffer, advancing its position; multi-byte
     * values are big-endian, as on the writer side.
     */
    public static class ByteBufferMessageReader {

        private Charset c = Charset.forName("UTF-8");
        private ByteBuffer b;

        /**
         * Marks the starting position so that an underflow can rewind the buffer to where reading
         * began.
         */
        public ByteBufferMessageReader(ByteBuffer b) {
            this.b = b;
            ((Buffer) b).mark();
        }

        /**
         * Rewinds to the mark and throws an Error wrapping the underflow. It never returns; the
         * return type only lets callers write throw handleUnderflow(ex) so every path visibly
         * ends.
         */
        private BufferUnderflowException handleUnderflow(BufferUnderflowException e) {
            ((Buffer) b).reset();
            throw new Error(e);
        }

        /**
         * Any nonzero byte is read as true.
         */
        public boolean nextBoolean() {
            try {
                byte b2 = b.get();
                return (b2 == 0) ? false : true;
            } catch (BufferUnderflowException ex) {
                throw handleUnderflow(ex);
            }
        }

        /**
         * The offset argument is not used, and reading continues at the current position; the same
         * holds for the other offset overloads.
         */
        public int nextInteger(int offset) {
            return nextInteger();
        }

        public int nextInteger() {
            try {
                return b.getInt();
            } catch (BufferUnderflowException ex) {
                throw handleUnderflow(ex);
            }
        }

        public long nextLong(int offset) {
            return nextLong();
        }

        public long nextLong() {
            try {
                return b.getLong();
            } catch (BufferUnderflowException ex) {
                throw handleUnderflow(ex);
            }
        }

        public double nextDouble(int offset) {
            return nextDouble();
        }

        public double nextDouble() {
            try {
                return b.getDouble();
            } catch (BufferUnderflowException ex) {
                throw handleUnderflow(ex);
            }
        }

        public short nextShort(int offset) {
            return nextShort();
        }

        public short nextShort() {
            try {
                return b.getShort();
            } catch (BufferUnderflowException ex) {
                throw handleUnderflow(ex);
            }
        }

        public char nextCharacter() {
            try {
                return b.getChar();
            } catch (BufferUnderflowException ex) {
                throw handleUnderflow(ex);
            }
        }

        public byte nextByte() {
            try {
                return b.get();
            } catch (BufferUnderflowException ex) {
                throw handleUnderflow(ex);
            }
        }

        public float nextFloat() {
            try {
                return b.getFloat();
            } catch (BufferUnderflowException ex) {
                throw handleUnderflow(ex);
            }
        }

        /**
         * Reads a byte count, then sets the limit to position plus that count so the decoder
         * consumes exactly the bytes of the string, and restores the old limit so later reads see
         * the rest of the buffer.
         */
        public String nextString() {
            try {
                int length = nextLength();
                int oldLimit = b.limit();
                ((Buffer) b).limit(b.position() + length);
                String string = c.decode(b).toString();
                ((Buffer) b).limit(oldLimit);
                return string;
            } catch (BufferUnderflowException ex) {
                throw handleUnderflow(ex);
            }
        }

        public int[] nextIntegerArray(int length, int offset) {
            return nextIntegerArray();
        }

        /**
         * Each array reader checks the count against the bytes left through nextArrayLength before
         * allocating, then reads the elements one by one.
         */
        public int[] nextIntegerArray() {
            int length = nextArrayLength(4);
            int[] values = new int[length];
            for (int i = 0; i < length; i++) {
                values[i] = nextInteger();
            }
            return values;
        }

        public boolean[] nextBooleanArray() {
            int length = nextArrayLength(1);
            boolean[] values = new boolean[length];
            for (int i = 0; i < length; i++) {
                values[i] = nextBoolean();
            }
            return values;
        }

        public byte[] nextByteArray() {
            int length = nextArrayLength(1);
            byte[] values = new byte[length];
            for (int i = 0; i < length; i++) {
                values[i] = nextByte();
            }
            return values;
        }

        public char[] nextCharacterArray() {
            int length = nextArrayLength(2);
            char[] values = new char[length];
            for (int i = 0; i < length; i++) {
                values[i] = nextCharacter();
            }
            return values;
        }

        public double[] nextDoubleArray() {
            int length = nextArrayLength(8);
            double[] values = new double[length];
            for (int i = 0; i < length; i++) {
                values[i] = nextDouble();
            }
            return values;
        }

        public float[] nextFloatArray() {
            int length = nextArrayLength(4);
            float[] values = new float[length];
            for (int i = 0; i < length; i++) {
                values[i] = nextFloat();
            }
            return values;
        }

        public long[] nextLongArray() {
            int length = nextArrayLength(8);
            long[] values = new long[length];
            for (int i = 0; i < length; i++) {
                values[i] = nextLong();
            }
            return values;
        }

        public short[] nextShortArray() {
            int length = nextArrayLength(2);
            short[] values = new short[length];
            for (int i = 0; i < length; i++) {
                values[i] = nextShort();
            }
            return values;
        }

        /**
         * 1 is the smallest encoded string, a single zero length byte.
         */
        public String[] nextStringArray() {
            int length = nextArrayLength(1);
            String[] values = new String[length];
            for (int i = 0; i < length; i++) {
                values[i] = nextString();
            }
            return values;
        }

        /**
         * Rejects a count that could not fit in the remaining bytes at minElementSize bytes each,
         * so a corrupt count cannot force a large allocation. Example: with 10 bytes left and
         * minElementSize 4, 10 / 4 allows at most 2 elements, so a count of 3 fails.
         */
        private int nextArrayLength(int minElementSize) {
            int length = nextLength();
            if (length > b.remaining() / minElementSize) {
                throw handleUnderflow(new BufferUnderflowException());
            }
            return length;
        }

        /**
         * Decodes the format of writeLength. The top two bits of the first byte give the number of
         * extra bytes, its low six bits give the high-order value bits, and each extra byte shifts
         * in eight more. The & 0x03 discards sign bits carried by the byte shift. Example: 0x40
         * 0x64 gives one extra byte and a starting value of 0, so the result is 0x64 = 100. An
         * underflow here propagates as BufferUnderflowException unless the caller catches it, as
         * nextString does.
         */
        int nextLength() {
            int result = 0;
            byte b1 = b.get(); // might throw BufferUnderflowException
            int numBytes = (b1 >> 6) & 0x03;
            result = b1 & 0x3f;
            byte rest[] = new byte[numBytes];
            b.get(rest);
            for (int i = 0; i < numBytes; i++) {
                result = (result << 8) | (rest[i] & 0xff);
            }
            return result;
        }
    }
}
