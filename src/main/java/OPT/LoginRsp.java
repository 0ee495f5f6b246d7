package OPT;

import com.qq.taf.util.RecordPrinter;
import com.qq.taf.util.TaggedInput;
import com.qq.taf.util.TaggedOutput;
import com.qq.taf.util.TaggedRecord;
import com.qq.taf.util.ByteUtil;

/**
 * Response holding only vGUID, at tag 0.
 */
public final class LoginRsp extends TaggedRecord implements Cloneable {

    public byte[] vGUID;

    public LoginRsp() {
        this.vGUID = null;

        setVGUID(this.vGUID);
    }

    private void setVGUID(byte[] vGUID) {
        this.vGUID = vGUID;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof LoginRsp)) {
            return false;
        }

        LoginRsp other = (LoginRsp) obj;

        return (ByteUtil.equal(this.vGUID, other.vGUID));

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
     * Returns null only when super.clone throws and assertions are disabled.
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

        // A null vGUID is skipped, so a fresh response writes no tags.
        if (null != this.vGUID) {
            _os.write(this.vGUID, 0);
        }

    }

    static byte[] cache_vGUID;

    public final void readFrom(TaggedInput _is) {

        // One-byte array built on the first read and reused by every later LoginRsp read.
        if (cache_vGUID == null) {
            cache_vGUID = (byte[]) new byte[1];
            ((byte[]) cache_vGUID)[0] = (byte) 0;
        }

        this.setVGUID(_is.read(cache_vGUID, 0, false));

    }

    public final void printTo(StringBuilder _os, int _level) {
        RecordPrinter _ds = new RecordPrinter(_os, _level);
        _ds.print(this.vGUID, "vGUID");
    }

}
