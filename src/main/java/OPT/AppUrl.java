package OPT;

import com.qq.taf.util.RecordPrinter;
import com.qq.taf.util.TaggedInput;
import com.qq.taf.util.TaggedOutput;
import com.qq.taf.util.TaggedRecord;
import com.qq.taf.util.ByteUtil;

/**
 * Tagged record of appType, url, md5 and fileSize. The write and read methods both use tags 0 to 3
 * in field order, so a tag change must be made in both.
 */
public final class AppUrl extends TaggedRecord implements Cloneable {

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

    public final void writeTo(TaggedOutput _os) {
        _os.write(this.appType, 0);

        // A null string is skipped, which leaves its tag absent. appType at tag 0 is always
        // passed.
        if (null != this.url) {
            _os.write(this.url, 1);
        }

        if (null != this.md5) {
            _os.write(this.md5, 2);
        }

        if (null != this.fileSize) {
            _os.write(this.fileSize, 3);
        }

    }

    public final void readFrom(TaggedInput _is) {

        this.setAppType(_is.read(this.appType, 0, false));

        this.setUrl(_is.readString(1, false));

        this.setMd5(_is.readString(2, false));

        this.setFileSize(_is.readString(3, false));

    }

    /**
     * Labels follow the tag names (eAppType, sUrl, sMd5, sFileSize), not the Java field names.
     */
    public final void printTo(StringBuilder _os, int _level) {
        RecordPrinter _ds = new RecordPrinter(_os, _level);
        _ds.print(this.appType, "eAppType");
        _ds.print(this.url, "sUrl");
        _ds.print(this.md5, "sMd5");
        _ds.print(this.fileSize, "sFileSize");
    }

}
