package OPT;

import com.qq.taf.util.RecordPrinter;
import com.qq.taf.util.TaggedInput;
import com.qq.taf.util.TaggedOutput;
import com.qq.taf.util.TaggedRecord;
import com.qq.taf.util.ByteUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Request with userInfo at tag 0 and the infoVersions map at tag 1. The write and read methods use
 * the same numbers.
 */
public final class UpdateThemeReq extends TaggedRecord implements Cloneable {

    public UserInfo userInfo;
    public Map infoVersions;

    /**
     * Both fields start null, so a fresh request writes no tags.
     */
    public UpdateThemeReq() {
        this.userInfo = null;

        this.infoVersions = null;

        setUserInfo(this.userInfo);
        setInfoVersions(this.infoVersions);
    }

    private void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    private void setInfoVersions(Map infoVersions) {
        this.infoVersions = infoVersions;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof UpdateThemeReq)) {
            return false;
        }

        UpdateThemeReq other = (UpdateThemeReq) obj;

        return (ByteUtil.equal(this.userInfo, other.userInfo)
                && ByteUtil.equal(this.infoVersions, other.infoVersions));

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

        if (null != this.userInfo) {
            _os.write(this.userInfo, 0);
        }

        if (null != this.infoVersions) {
            _os.write(this.infoVersions, 1);
        }

    }

    static UserInfo cache_userInfo;

    static Map cache_infoVersions;

    public final void readFrom(TaggedInput _is) {

        if (cache_userInfo == null) {
            cache_userInfo = new UserInfo();
        }

        this.setUserInfo((UserInfo) _is.read(cache_userInfo, 0, false));

        // Sample map built on the first read and shared by every UpdateThemeReq. It holds one
        // entry mapping Integer 0 to Integer 0, and the read result replaces infoVersions as a
        // Map.
        if (cache_infoVersions == null) {
            cache_infoVersions = new HashMap();
            Integer _k0 = 0;
            Integer _v0 = 0;
            cache_infoVersions.put(_k0, _v0);
        }

        this.setInfoVersions((Map) _is.readListOrMap(cache_infoVersions, 1, false));

    }

    public final void printTo(StringBuilder _os, int _level) {
        // Labels are stUserInfo and mInfoVer, not the Java field names.
        RecordPrinter _ds = new RecordPrinter(_os, _level);
        _ds.print(this.userInfo, "stUserInfo");
        _ds.print(this.infoVersions, "mInfoVer");
    }

}
