/*
 * Decodes the tagged byte format by walking one ByteBuffer forward. Each public read calls seek to
 * find its tag, then decodes the value at the buffer's position, and nested records, lists and
 * maps recurse through the same buffer. Because the position only moves forward, a record must
 * read its fields in increasing tag order, and a field that has been skipped cannot be read again.
 */
package com.qq.taf.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Input of the tagged encoding written by TaggedOutput. Fields are read in increasing tag order: a
 * read skips the fields before its tag and, when the tag is absent, returns the default it was
 * given (null for strings, byte arrays, lists, maps and records, whose sample only gives the
 * shape).
 */
public final class TaggedInput {
    private final ByteBuffer buffer;

    public TaggedInput(byte[] data) {
        this.buffer = ByteBuffer.wrap(data);
    }

    /**
     * Moves past the head of the field with this tag and returns its type, or -1 when the record
     * or the data ends before it.
     */
    private int seek(int tag, boolean required) {
        // The type and tag are peeked with absolute gets, so stopping on STRUCT_END or on a higher
        // tag leaves that head unread for a later call. For fields at tags 0 and 2, seeking tag 1
        // skips tag 0, stops before tag 2 and returns -1.
        while (buffer.remaining() >= 2) {
            int type = buffer.get(buffer.position());
            // The tag byte is masked so it reads as 0 to 255, which matches what TaggedOutput can
            // write.
            int fieldTag = buffer.get(buffer.position() + 1) & 0xFF;
            if (type == TaggedOutput.STRUCT_END || fieldTag > tag) {
                break;
            }
            buffer.position(buffer.position() + 2);
            if (fieldTag == tag) {
                return type;
            }
            skip(type);
        }
        if (required) {
            throw new IllegalStateException("tag " + tag + " is missing");
        }
        return -1;
    }

    private void skip(int type) {
        switch (type) {
        case TaggedOutput.INT:
            buffer.position(buffer.position() + 4);
            break;
        case TaggedOutput.LONG:
            buffer.position(buffer.position() + 8);
            break;
        case TaggedOutput.BOOLEAN:
            buffer.get();
            break;
        case TaggedOutput.STRING:
        case TaggedOutput.BYTES:
            int length = buffer.getInt();
            buffer.position(buffer.position() + length);
            break;
        case TaggedOutput.LIST:
        case TaggedOutput.MAP:
            // A map entry is two fields, a key and a value, so a map of 3 entries skips 6 fields.
            int count = buffer.getInt() * (type == TaggedOutput.MAP ? 2 : 1);
            for (int i = 0; i < count; i++) {
                skipField();
            }
            break;
        case TaggedOutput.STRUCT_BEGIN:
            // A nested record has no length, so skipping it means walking its fields up to its
            // STRUCT_END.
            endStruct();
            break;
        default:
            throw new IllegalStateException("unknown type " + type);
        }
    }

    private void skipField() {
        int type = buffer.get();
        buffer.get();
        skip(type);
    }

    private void endStruct() {
        while (buffer.get(buffer.position()) != TaggedOutput.STRUCT_END) {
            skipField();
        }
        // Steps over the STRUCT_END head, which is its type byte and its tag byte.
        buffer.position(buffer.position() + 2);
    }

    private long number(int type) {
        switch (type) {
        case TaggedOutput.INT:
            return buffer.getInt();
        case TaggedOutput.LONG:
            return buffer.getLong();
        case TaggedOutput.BOOLEAN:
            return buffer.get();
        default:
            throw new IllegalStateException("type " + type + " is not a number");
        }
    }

    private byte[] bytes() {
        byte[] value = new byte[buffer.getInt()];
        buffer.get(value);
        return value;
    }

    public final int read(int value, int tag, boolean required) {
        int type = seek(tag, required);
        // The int cast keeps only the low 32 bits when the field was written as a LONG.
        return type < 0 ? value : (int) number(type);
    }

    public final long read(long value, int tag, boolean required) {
        int type = seek(tag, required);
        return type < 0 ? value : number(type);
    }

    public final boolean read(boolean value, int tag, boolean required) {
        int type = seek(tag, required);
        return type < 0 ? value : number(type) != 0;
    }

    public final String readString(int tag, boolean required) {
        return seek(tag, required) < 0 ? null : new String(bytes(), StandardCharsets.UTF_8);
    }

    public final byte[] read(byte[] sample, int tag, boolean required) {
        // The sample only selects this overload; its bytes are never read.
        return seek(tag, required) < 0 ? null : bytes();
    }

    /**
     * Reads a nested record into a new instance of the sample's class.
     */
    public final TaggedRecord read(TaggedRecord sample, int tag, boolean required) {
        if (seek(tag, required) < 0) {
            return null;
        }
        TaggedRecord record;
        try {
            // The record class needs a no-argument constructor, and any reflection failure
            // surfaces as an IllegalStateException.
            record = sample.getClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        record.readFrom(this);
        // Skips any fields that the record's readFrom left unread, then its STRUCT_END, so the
        // buffer ends up just after the nested record.
        endStruct();
        return record;
    }

    /**
     * Reads a list or a map whose elements are shaped like the first element (or entry) of the
     * sample.
     */
    public final Object readListOrMap(Object sample, int tag, boolean required) {
        if (seek(tag, required) < 0) {
            return null;
        }
        int size = buffer.getInt();
        if (sample instanceof Map) {
            // The sample map must hold at least one entry, whose key and value give the shapes; an
            // empty map makes next() throw NoSuchElementException. Keys are read at tag 0 and
            // values at tag 1.
            Map.Entry first = (Map.Entry) ((Map) sample).entrySet().iterator().next();
            HashMap map = new HashMap();
            for (int i = 0; i < size; i++) {
                Object key = element(first.getKey(), 0);
                map.put(key, element(first.getValue(), 1));
            }
            return map;
        }
        // A list sample needs at least one element, or get(0) throws.
        Object first = ((List) sample).get(0);
        ArrayList list = new ArrayList();
        for (int i = 0; i < size; i++) {
            list.add(element(first, 0));
        }
        return list;
    }

    /**
     * Elements are read as required, so a missing key, value or element throws instead of giving a
     * default.
     */
    private Object element(Object sample, int tag) {
        if (sample instanceof Integer) {
            return read(0, tag, true);
        } else if (sample instanceof Long) {
            return read(0L, tag, true);
        } else if (sample instanceof Boolean) {
            return read(false, tag, true);
        } else if (sample instanceof String) {
            return readString(tag, true);
        } else if (sample instanceof byte[]) {
            return read((byte[]) sample, tag, true);
        } else if (sample instanceof TaggedRecord) {
            return read((TaggedRecord) sample, tag, true);
        }
        // Any other sample is taken to be a nested list or map.
        return readListOrMap(sample, tag, true);
    }
}
