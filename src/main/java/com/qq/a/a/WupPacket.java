package com.qq.a.a;

import com.qq.taf.util.TaggedInput;
import com.qq.taf.util.TaggedOutput;
import com.qq.taf.util.TaggedRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * A request or response packet: the servant name at tag 0, the function name at tag 1 and the
 * named records, each encoded on its own, as a map of name to bytes at tag 2.
 */
public final class WupPacket {

    private static HashMap cache_records;

    public String servantName;
    public String funcName;
    private final HashMap records = new HashMap();

    public WupPacket(String servantName, String funcName) {
        this.servantName = servantName;
        this.funcName = funcName;
    }

    public final void put(String name, TaggedRecord record) {
        TaggedOutput out = new TaggedOutput();
        record.writeTo(out);
        this.records.put(name, out.toByteArray());
    }

    /**
     * Reads the named record into the given one; null when the packet has no record of that name.
     */
    public final TaggedRecord get(String name, TaggedRecord record) {
        byte[] data = (byte[]) this.records.get(name);
        if (data == null) {
            return null;
        }
        record.readFrom(new TaggedInput(data));
        return record;
    }

    public final byte[] encode() {
        TaggedOutput out = new TaggedOutput();
        out.write(this.servantName, 0);
        out.write(this.funcName, 1);
        out.write(this.records, 2);
        return out.toByteArray();
    }

    public final String getFuncName() {
        return this.funcName;
    }

    public static WupPacket decode(byte[] data) {
        if (cache_records == null) {
            cache_records = new HashMap();
            cache_records.put("", new byte[0]);
        }
        TaggedInput in = new TaggedInput(data);
        WupPacket packet = new WupPacket(in.readString(0, false), in.readString(1, false));
        Map records = (Map) in.readListOrMap(cache_records, 2, false);
        if (records != null) {
            packet.records.putAll(records);
        }
        return packet;
    }
}
