package OPT;

import com.qq.taf.util.b;
import com.qq.taf.util.d;
import com.qq.taf.util.f;
import com.qq.taf.util.g;
import com.qq.taf.util.ByteUtil;

import java.util.ArrayList;

/**
 * One element of the IPListRsp list: eIPType at tag 0, vIPList at 1, eApnType at 2. The write and
 * read methods use the same numbers.
 */
public final class JoinIPInfo extends g implements Cloneable {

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

    public final void a(f _os) {
        _os.a(this.eIPType, 0);

        if (null != this.vIPList) {
            _os.a(this.vIPList, 1);
        }

        _os.a(this.eApnType, 2);

    }

    static ArrayList cache_vIPList;

    public final void a(d _is) {

        this.setEIPType(_is.a(this.eIPType, 0, false));

        // Built on the first read and shared by every JoinIPInfo: a list holding one empty String,
        // passed with tag 1.
        if (cache_vIPList == null) {
            cache_vIPList = new ArrayList();
            String _e0 = "";
            cache_vIPList.add(_e0);
        }

        this.setVIPList((ArrayList) _is.a_5(cache_vIPList, 1, false));

        this.setEApnType(_is.a(this.eApnType, 2, false));

    }

    public final void a(StringBuilder _os, int _level) {
        b _ds = new b(_os, _level);
        _ds.a(this.eIPType, "eIPType");
        _ds.a(this.vIPList, "vIPList");
        _ds.a(this.eApnType, "eApnType");
    }

}
