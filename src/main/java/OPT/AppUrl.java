package OPT;

import com.qq.taf.util.b;
import com.qq.taf.util.d;
import com.qq.taf.util.f;
import com.qq.taf.util.g;
import com.qq.taf.util.ByteUtil;

/**
 * Tagged record of appType, url, md5 and fileSize. The write and read methods both use tags 0 to 3
 * in field order, so a tag change must be made in both.
 */
public final class AppUrl extends g implements Cloneable {

    public int appType;
    public String url;
    public String md5;
    public String fileSize;

    /**
     * Strings start as "" rather than null, so a new instance passes all four fields when written.
     */
    public AppUrl() {
        this.appType = 0;

        this.url = "";

        this.md5 = "";

        this.fileSize = "";

        setAppType(this.appType);
        setUrl(this.url);
        setMd5(this.md5);
        setFileSize(this.fileSize);
    }

    private void setAppType(int appType) {
        this.appType = appType;
    }

    private void setUrl(String url) {
        this.url = url;
    }

    private void setMd5(String md5) {
        this.md5 = md5;
    }

    private void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * An obj that is not an AppUrl, or is null, is not equal.
     */
    public final boolean equals(Object obj) {
        if (!(obj instanceof AppUrl)) {
            return false;
        }

        AppUrl other = (AppUrl) obj;

        return (ByteUtil.equal(this.appType, other.appType) && ByteUtil
                .equal(this.url, other.url)
                && ByteUtil.equal(this.md5, other.md5) && ByteUtil.equal(
                this.fileSize, other.fileSize));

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

    public final void a(f _os) {
        _os.a(this.appType, 0);

        // A null string is skipped, which leaves its tag absent. appType at tag 0 is always
        // passed.
        if (null != this.url) {
            _os.a(this.url, 1);
        }

        if (null != this.md5) {
            _os.a(this.md5, 2);
        }

        if (null != this.fileSize) {
            _os.a(this.fileSize, 3);
        }

    }

    public final void a(d _is) {

        this.setAppType(_is.a(this.appType, 0, false));

        this.setUrl(_is.a(1, false));

        this.setMd5(_is.a(2, false));

        this.setFileSize(_is.a(3, false));

    }

    /**
     * Labels follow the tag names (eAppType, sUrl, sMd5, sFileSize), not the Java field names.
     */
    public final void a(StringBuilder _os, int _level) {
        b _ds = new b(_os, _level);
        _ds.a(this.appType, "eAppType");
        _ds.a(this.url, "sUrl");
        _ds.a(this.md5, "sMd5");
        _ds.a(this.fileSize, "sFileSize");
    }

}
