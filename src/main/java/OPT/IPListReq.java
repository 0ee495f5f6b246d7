package OPT;

import com.qq.taf.util.RecordPrinter;
import com.qq.taf.util.TaggedInput;
import com.qq.taf.util.TaggedOutput;
import com.qq.taf.util.TaggedRecord;
import com.qq.taf.util.ByteUtil;

import java.util.ArrayList;

/**
 * Request with vGUID at tag 0, vIPType at 1, eApnType at 2, sApn at 3 and bAll at 4. The write and
 * read methods must keep the same number per field.
 */
public final class IPListReq extends TaggedRecord implements Cloneable {

    public byte[] vGUID;
    public ArrayList vIPType;
    public int eApnType;
    public String sApn;
    public boolean bAll;

    /**
     * vGUID and vIPType start null, so a fresh request omits tags 0 and 1 when written. sApn
     * starts empty and is passed.
     */
    public IPListReq() {
        this.vGUID = null;

        this.vIPType = null;

        this.eApnType = 0;

        this.sApn = "";

        this.bAll = false;

        setVGUID(this.vGUID);
        setVIPType(this.vIPType);
        setEApnType(this.eApnType);
        setSApn(this.sApn);
        setBAll(this.bAll);
    }

    private void setVGUID(byte[] vGUID) {
        this.vGUID = vGUID;
    }

    private void setVIPType(ArrayList vIPType) {
        this.vIPType = vIPType;
    }

    private void setEApnType(int eApnType) {
        this.eApnType = eApnType;
    }

    private void setSApn(String sApn) {
        this.sApn = sApn;
    }

    private void setBAll(boolean bAll) {
        this.bAll = bAll;
    }

    /**
     * All five fields must match through ByteUtil.equal. An obj of another type is not equal.
     */
    public final boolean equals(Object obj) {
        if (!(obj instanceof IPListReq)) {
            return false;
        }

        IPListReq other = (IPListReq) obj;

        return (ByteUtil.equal(this.vGUID, other.vGUID)
                && ByteUtil.equal(this.vIPType, other.vIPType)
                && ByteUtil.equal(this.eApnType, other.eApnType)
                && ByteUtil.equal(this.sApn, other.sApn) && ByteUtil.equal(
                this.bAll, other.bAll));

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

        // Null references are skipped. eApnType and bAll are always passed.
        if (null != this.vGUID) {
            _os.write(this.vGUID, 0);
        }

        if (null != this.vIPType) {
            _os.write(this.vIPType, 1);
        }

        _os.write(this.eApnType, 2);

        if (null != this.sApn) {
            _os.write(this.sApn, 3);
        }

        _os.write(this.bAll, 4);

    }

    static byte[] cache_vGUID;

    static ArrayList cache_vIPType;

    public final void readFrom(TaggedInput _is) {

        // Filled lazily on the first read and then shared by every IPListReq: a one-byte array for
        // tag 0, and a list holding one Integer 0 for tag 1.
        if (cache_vGUID == null) {
            cache_vGUID = (byte[]) new byte[1];
            ((byte[]) cache_vGUID)[0] = (byte) 0;
        }

        // The value read replaces vGUID outright.
        this.setVGUID(_is.read(cache_vGUID, 0, false));

        if (cache_vIPType == null) {
            cache_vIPType = new ArrayList();
            Integer _e0 = 0;
            cache_vIPType.add(_e0);
        }

        this.setVIPType((ArrayList) _is.readListOrMap(cache_vIPType, 1, false));

        this.setEApnType(_is.read(this.eApnType, 2, false));

        this.setSApn(_is.readString(3, false));

        this.setBAll(_is.read(this.bAll, 4, false));

    }

    public final void printTo(StringBuilder _os, int _level) {
        RecordPrinter _ds = new RecordPrinter(_os, _level);
        _ds.print(this.vGUID, "vGUID");
        _ds.print(this.vIPType, "vIPType");
        _ds.print(this.eApnType, "eApnType");
        _ds.print(this.sApn, "sApn");
        _ds.print(this.bAll, "bAll");
    }

}
