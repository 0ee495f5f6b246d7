package OPT;

import com.qq.taf.util.RecordPrinter;
import com.qq.taf.util.TaggedInput;
import com.qq.taf.util.TaggedOutput;
import com.qq.taf.util.TaggedRecord;
import com.qq.taf.util.ByteUtil;

import java.util.ArrayList;

/**
 * Request with stUserInfo at tag 0, vtAppType at 1 and bFirstReq at 2. The write and read methods
 * must keep these numbers in step.
 */
public final class PullAppUrlReq extends TaggedRecord implements Cloneable {

    public UserInfo stUserInfo;
    public ArrayList vtAppType;
    public boolean bFirstReq;

    /**
     * bFirstReq starts true. Both references start null and are omitted when written.
     */
    public PullAppUrlReq() {
        this.stUserInfo = null;

        this.vtAppType = null;

        this.bFirstReq = true;

        setStUserInfo(this.stUserInfo);
        setVtAppType(this.vtAppType);
        setBFirstReq(this.bFirstReq);
    }

    /**
     * Stores the given UserInfo and list by reference, without copying.
     */
    public PullAppUrlReq(UserInfo stUserInfo, ArrayList vtAppType,
            boolean bFirstReq) {
        this.stUserInfo = null;

        this.vtAppType = null;

        this.bFirstReq = true;

        setStUserInfo(stUserInfo);
        setVtAppType(vtAppType);
        setBFirstReq(bFirstReq);
    }

    private void setStUserInfo(UserInfo stUserInfo) {
        this.stUserInfo = stUserInfo;
    }

    private void setVtAppType(ArrayList vtAppType) {
        this.vtAppType = vtAppType;
    }

    private void setBFirstReq(boolean bFirstReq) {
        this.bFirstReq = bFirstReq;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof PullAppUrlReq)) {
            return false;
        }

        PullAppUrlReq other = (PullAppUrlReq) obj;

        return (ByteUtil.equal(this.stUserInfo, other.stUserInfo)
                && ByteUtil.equal(this.vtAppType, other.vtAppType) && ByteUtil
                .equal(this.bFirstReq, other.bFirstReq));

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

        if (null != this.stUserInfo) {
            _os.write(this.stUserInfo, 0);
        }

        if (null != this.vtAppType) {
            _os.write(this.vtAppType, 1);
        }

        // bFirstReq is always passed, even when both other fields are null.
        _os.write(this.bFirstReq, 2);

    }

    static UserInfo cache_stUserInfo;

    static ArrayList cache_vtAppType;

    public final void readFrom(TaggedInput _is) {

        // Both samples are built on the first read and shared by every PullAppUrlReq: a fresh
        // UserInfo for tag 0 and a list holding one Integer 0 for tag 1.
        if (cache_stUserInfo == null) {
            cache_stUserInfo = new UserInfo();
        }

        this.setStUserInfo((UserInfo) _is.read(cache_stUserInfo, 0, false));

        if (cache_vtAppType == null) {
            cache_vtAppType = new ArrayList();
            Integer _e0 = 0;
            cache_vtAppType.add(_e0);
        }

        this.setVtAppType((ArrayList) _is.readListOrMap(cache_vtAppType, 1, false));

        this.setBFirstReq(_is.read(this.bFirstReq, 2, false));

    }

    public final void printTo(StringBuilder _os, int _level) {
        RecordPrinter _ds = new RecordPrinter(_os, _level);
        _ds.print(this.stUserInfo, "stUserInfo");
        _ds.print(this.vtAppType, "vtAppType");
        _ds.print(this.bFirstReq, "bFirstReq");
    }

}
