package OPT;

import com.qq.taf.util.RecordPrinter;
import com.qq.taf.util.TaggedInput;
import com.qq.taf.util.TaggedOutput;
import com.qq.taf.util.TaggedRecord;
import com.qq.taf.util.ByteUtil;

import java.util.ArrayList;

/**
 * Response carrying a single list, joinIPInfo, at tag 0.
 */
public final class IPListRsp extends TaggedRecord implements Cloneable {

    public ArrayList joinIPInfo;

    public IPListRsp() {
        this.joinIPInfo = null;

        setJoinIPInfo(this.joinIPInfo);
    }

    private void setJoinIPInfo(ArrayList joinIPInfo) {
        this.joinIPInfo = joinIPInfo;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof IPListRsp)) {
            return false;
        }

        IPListRsp other = (IPListRsp) obj;

        return (ByteUtil.equal(this.joinIPInfo, other.joinIPInfo));

    }

    public final int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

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

        // A null list is skipped, so a fresh response writes nothing.
        if (null != this.joinIPInfo) {
            _os.write(this.joinIPInfo, 0);
        }

    }

    static ArrayList cache_joinIPInfo;

    public final void readFrom(TaggedInput _is) {

        // The sample list holds one fresh JoinIPInfo. It is built on the first read and shared by
        // all later IPListRsp reads.
        if (cache_joinIPInfo == null) {
            cache_joinIPInfo = new ArrayList();
            JoinIPInfo _e0 = new JoinIPInfo();
            cache_joinIPInfo.add(_e0);
        }

        this.setJoinIPInfo((ArrayList) _is.readListOrMap(cache_joinIPInfo, 0, false));

    }

    /**
     * Printed under the label vJoinIPInfo, not joinIPInfo.
     */
    public final void printTo(StringBuilder _os, int _level) {
        RecordPrinter _ds = new RecordPrinter(_os, _level);
        _ds.print(this.joinIPInfo, "vJoinIPInfo");
    }

}
