package com.qq.taf.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Output of the tagged encoding. Each field is a type byte, a tag byte (0 to 255) and the value:
 * numbers in big-endian order, strings and byte arrays after their length, lists after their size
 * with each element at tag 0, maps after their size with each key at tag 0 and its value at tag 1,
 * and a nested record between STRUCT_BEGIN and STRUCT_END.
 */
public final class TaggedOutput {
    static final byte INT = 0;
    static final byte LONG = 1;
    static final byte BOOLEAN = 2;
    static final byte STRING = 3;
    static final byte BYTES = 4;
    static final byte LIST = 5;
    static final byte MAP = 6;
    static final byte STRUCT_BEGIN = 7;
    static final byte STRUCT_END = 8;

    private ByteBuffer buffer = ByteBuffer.allocate(128);

    private void reserve(int length) {
        if (buffer.remaining() < length) {
            ByteBuffer larger = ByteBuffer.allocate((buffer.capacity() + length) * 2);
            buffer.flip();
            larger.put(buffer);
            buffer = larger;
        }
    }

    private void head(byte type, int tag) {
        reserve(2);
        buffer.put(type);
        buffer.put((byte) tag);
    }

    private void putBytes(byte type, byte[] value, int tag) {
        head(type, tag);
        reserve(4 + value.length);
        buffer.putInt(value.length);
        buffer.put(value);
    }

    /**
     * Writes a number, boolean, string, byte array, list, map or record with its tag.
     */
    public final void write(Object value, int tag) {
        if (value instanceof Integer) {
            head(INT, tag);
            reserve(4);
            buffer.putInt((Integer) value);
        } else if (value instanceof Long) {
            head(LONG, tag);
            reserve(8);
            buffer.putLong((Long) value);
        } else if (value instanceof Boolean) {
            head(BOOLEAN, tag);
            reserve(1);
            buffer.put((byte) ((Boolean) value ? 1 : 0));
        } else if (value instanceof String) {
            putBytes(STRING, ((String) value).getBytes(StandardCharsets.UTF_8), tag);
        } else if (value instanceof byte[]) {
            putBytes(BYTES, (byte[]) value, tag);
        } else if (value instanceof List) {
            List list = (List) value;
            head(LIST, tag);
            reserve(4);
            buffer.putInt(list.size());
            for (int i = 0; i < list.size(); i++) {
                write(list.get(i), 0);
            }
        } else if (value instanceof Map) {
            Map map = (Map) value;
            head(MAP, tag);
            reserve(4);
            buffer.putInt(map.size());
            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                write(entry.getKey(), 0);
                write(entry.getValue(), 1);
            }
        } else if (value instanceof TaggedRecord) {
            head(STRUCT_BEGIN, tag);
            ((TaggedRecord) value).writeTo(this);
            head(STRUCT_END, 0);
        } else {
            throw new IllegalArgumentException("cannot write " + value + " at tag " + tag);
        }
    }

    public final byte[] toByteArray() {
        return ByteUtil.toBytes(buffer);
    }
}
