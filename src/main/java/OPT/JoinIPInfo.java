package OPT;

import com.qq.taf.util.RecordPrinter;
import com.qq.taf.util.TaggedInput;
import com.qq.taf.util.TaggedOutput;
import com.qq.taf.util.TaggedRecord;
import com.qq.taf.util.ByteUtil;

import java.util.ArrayList;

/**
 * One element of the IPListRsp list: eIPType at tag 0, vIPList at 1, eApnType at 2. The write and
 * read methods use the same numbers.
 */
public final class JoinIPInfo extends TaggedRecord implements Cloneable {

    public int eIPType;
    public ArrayList vIPList;
    public int eApnType;

    /**
     * vIPList starts null, so a fresh entry writes only tags 0 and 2.
     */
    public JoinIPInfo() {
        this.eIPType = 0;

        this.vIPList = null;

        this.eApnType = 0;

        setEIPType(this.eIPType);
        setVIPList(this.vIPList);
        setEApnType(this.eApnType);
    }

    private void setEIPType(int eIPType) {
        this.eIPType = eIPType;
    }

    private void setVIPList(ArrayList vIPList) {
        this.vIPList = vIPList;
    }

    private void setEApnType(int eApnType) {
        this.eApnType = eApnType;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof JoinIPInfo)) {
            return false;
        }

        JoinIPInfo other = (JoinIPInfo) obj;

        return (ByteUtil.equal(this.eIPType, other.eIPType)
                && ByteUtil.equal(this.vIPList, other.vIPList) && ByteUtil
                .equal(this.eApnType, other.eApnType));

    }

    /**
     * Every instance hashes to 0, and each call prints a stack trace.
     */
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
        _os.write(this.eIPType, 0);

        if (null != this.vIPList) {
            _os.write(this.vIPList, 1);
        }

        _os.write(this.eApnType, 2);

    }

    static ArrayList cache_vIPList;

    public final void readFrom(TaggedInput _is) {

        this.setEIPType(_is.read(this.eIPType, 0, false));

        // Built on the first read and shared by every JoinIPInfo: a list holding one empty String,
        // passed with tag 1.
        if (cache_vIPList == null) {
            cache_vIPList = new ArrayList();
            String _e0 = "";
            cache_vIPList.add(_e0);
        }

        this.setVIPList((ArrayList) _is.readListOrMap(cache_vIPList, 1, false));

        this.setEApnType(_is.read(this.eApnType, 2, false));

    }

    public final void printTo(StringBuilder _os, int _level) {
        RecordPrinter _ds = new RecordPrinter(_os, _level);
        _ds.print(this.eIPType, "eIPType");
        _ds.print(this.vIPList, "vIPList");
        _ds.print(this.eApnType, "eApnType");
    }

}
