package OPT;

import com.qq.taf.util.RecordPrinter;
import com.qq.taf.util.TaggedInput;
import com.qq.taf.util.TaggedOutput;
import com.qq.taf.util.TaggedRecord;
import com.qq.taf.util.ByteUtil;

/**
 * Request wrapping a single UserInfo at tag 0.
 */
public final class LoginReq extends TaggedRecord implements Cloneable {

    public UserInfo stUserInfo;

    public LoginReq() {
        this.stUserInfo = null;

        setStUserInfo(this.stUserInfo);
    }

    private void setStUserInfo(UserInfo stUserInfo) {
        this.stUserInfo = stUserInfo;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof LoginReq)) {
            return false;
        }

        LoginReq other = (LoginReq) obj;

        return (ByteUtil.equal(this.stUserInfo, other.stUserInfo));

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

        // A null stUserInfo is skipped, so a fresh LoginReq writes nothing.
        if (null != this.stUserInfo) {
            _os.write(this.stUserInfo, 0);
        }

    }

    static UserInfo cache_stUserInfo;

    public final void readFrom(TaggedInput _is) {

        // One UserInfo is created on the first read and shared by every LoginReq. The read result
        // is cast back to UserInfo.
        if (cache_stUserInfo == null) {
            cache_stUserInfo = new UserInfo();
        }

        this.setStUserInfo((UserInfo) _is.read(cache_stUserInfo, 0, false));

    }

    public final void printTo(StringBuilder _os, int _level) {
        RecordPrinter _ds = new RecordPrinter(_os, _level);
        _ds.print(this.stUserInfo, "stUserInfo");
    }

}
