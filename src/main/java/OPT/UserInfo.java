/*
 * Holds a guid byte array that is carried at tag 0 of the tagged encoding. writeTo emits it only
 * when it is non-null, readFrom replaces it with the tag-0 bytes or with null when that tag is
 * absent, and printTo shows it under the label vGuid.
 */
package OPT;

import com.qq.taf.util.RecordPrinter;
import com.qq.taf.util.TaggedInput;
import com.qq.taf.util.TaggedOutput;
import com.qq.taf.util.TaggedRecord;
import com.qq.taf.util.ByteUtil;

/**
 * The user's identity sent with requests: guid at tag 0.
 */
public final class UserInfo extends TaggedRecord implements Cloneable {

    public byte[] guid;

    public UserInfo() {
        this.guid = null;

        setGuid(this.guid);
    }

    private void setGuid(byte[] guid) {
        this.guid = guid;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof UserInfo)) {
            return false;
        }

        UserInfo other = (UserInfo) obj;

        return (ByteUtil.equal(this.guid, other.guid));

    }

    public final int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Object.clone copies the field reference, so the clone shares the same guid array with this
     * record.
     */
    public final Object clone() {
        Object o = null;

        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
            assert false;
        }
        return o;
    }

    public final void writeTo(TaggedOutput _os) {

        // A null guid writes no field at all, and reading that output back yields a null guid
        // again.
        if (null != this.guid) {
            _os.write(this.guid, 0);
        }

    }

    /**
     * This array only gives TaggedInput's byte-array read its shape, and that read ignores the
     * contents; it is created on the first read and shared by every instance.
     */
    static byte[] cache_guid;

    public final void readFrom(TaggedInput _is) {

        if (cache_guid == null) {
            cache_guid = (byte[]) new byte[1];
            ((byte[]) cache_guid)[0] = (byte) 0;
        }

        this.setGuid(_is.read(cache_guid, 0, false));

    }

    public final void printTo(StringBuilder _os, int _level) {
        RecordPrinter _ds = new RecordPrinter(_os, _level);
        _ds.print(this.guid, "vGuid");
    }

}
