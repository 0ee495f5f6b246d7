package OPT;

import com.qq.taf.util.RecordPrinter;
import com.qq.taf.util.TaggedInput;
import com.qq.taf.util.TaggedOutput;
import com.qq.taf.util.TaggedRecord;
import com.qq.taf.util.ByteUtil;

import java.util.ArrayList;

/**
 * Theme record with 17 fields at tags 0 to 16, one per field in declaration order. The write and
 * read methods must keep the same number for each field, so a renumbering has to be made in both.
 */
public final class Theme extends TaggedRecord implements Cloneable {

    public int id;
    public String name;
    public String author;
    public String className;
    public int size;
    public String cover;
    public ArrayList previewPicUrls;
    public String details;
    public int versionCode;
    public String url;
    public int weight;
    public long updateTime;
    public int bigVersion;
    public String md5;
    public int themeVersion;
    public int qubeMinVersion;
    public int qubeMaxVersion;

    /**
     * Strings start empty and numbers zero. Only previewPicUrls starts null, so a fresh Theme
     * omits just tag 6 when written.
     */
    public Theme() {
        this.id = 0;

        this.name = "";

        this.author = "";

        this.className = "";

        this.size = 0;

        this.cover = "";

        this.previewPicUrls = null;

        this.details = "";

        this.versionCode = 0;

        this.url = "";

        this.weight = 0;

        this.updateTime = 0L;

        this.bigVersion = 0;

        this.md5 = "";

        this.themeVersion = 0;

        this.qubeMinVersion = 0;

        this.qubeMaxVersion = 0;

        setId(this.id);
        setName(this.name);
        setAuthor(this.author);
        setClassName(this.className);
        setSize(this.size);
        setCover(this.cover);
        setPreviewPicUrls(this.previewPicUrls);
        setDetails(this.details);
        setVersionCode(this.versionCode);
        setUrl(this.url);
        setWeight(this.weight);
        setUpdateTime(this.updateTime);
        setBigVersion(this.bigVersion);
        setMd5(this.md5);
        setThemeVersion(this.themeVersion);
        setQubeMinVersion(this.qubeMinVersion);
        setQubeMaxVersion(this.qubeMaxVersion);
    }

    private void setId(int id) {
        this.id = id;
    }

    private void setName(String name) {
        this.name = name;
    }

    private void setAuthor(String author) {
        this.author = author;
    }

    private void setClassName(String className) {
        this.className = className;
    }

    private void setSize(int size) {
        this.size = size;
    }

    private void setCover(String cover) {
        this.cover = cover;
    }

    private void setPreviewPicUrls(ArrayList previewPicUrls) {
        this.previewPicUrls = previewPicUrls;
    }

    private void setDetails(String details) {
        this.details = details;
    }

    private void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    private void setUrl(String url) {
        this.url = url;
    }

    private void setWeight(int weight) {
        this.weight = weight;
    }

    private void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    private void setBigVersion(int bigVersion) {
        this.bigVersion = bigVersion;
    }

    private void setMd5(String md5) {
        this.md5 = md5;
    }

    private void setThemeVersion(int themeVersion) {
        this.themeVersion = themeVersion;
    }

    private void setQubeMinVersion(int qubeMinVersion) {
        this.qubeMinVersion = qubeMinVersion;
    }

    private void setQubeMaxVersion(int qubeMaxVersion) {
        this.qubeMaxVersion = qubeMaxVersion;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof Theme)) {
            return false;
        }

        // All 17 fields must match through ByteUtil.equal.
        Theme other = (Theme) obj;

        return (ByteUtil.equal(this.id, other.id)
                && ByteUtil.equal(this.name, other.name)
                && ByteUtil.equal(this.author, other.author)
                && ByteUtil.equal(this.className, other.className)
                && ByteUtil.equal(this.size, other.size)
                && ByteUtil.equal(this.cover, other.cover)
                && ByteUtil.equal(this.previewPicUrls, other.previewPicUrls)
                && ByteUtil.equal(this.details, other.details)
                && ByteUtil.equal(this.versionCode, other.versionCode)
                && ByteUtil.equal(this.url, other.url)
                && ByteUtil.equal(this.weight, other.weight)
                && ByteUtil.equal(this.updateTime, other.updateTime)
                && ByteUtil.equal(this.bigVersion, other.bigVersion)
                && ByteUtil.equal(this.md5, other.md5)
                && ByteUtil.equal(this.themeVersion, other.themeVersion)
                && ByteUtil.equal(this.qubeMinVersion, other.qubeMinVersion) && ByteUtil
                .equal(this.qubeMaxVersion, other.qubeMaxVersion));

    }

    /**
     * Every Theme hashes to 0, so Themes used as hash keys all land in one bucket. Each call also
     * prints a stack trace.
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

    /**
     * Each String and the list is skipped when null. Every int field and updateTime are always
     * passed.
     */
    public final void writeTo(TaggedOutput _os) {
        _os.write(this.id, 0);

        if (null != this.name) {
            _os.write(this.name, 1);
        }

        if (null != this.author) {
            _os.write(this.author, 2);
        }

        if (null != this.className) {
            _os.write(this.className, 3);
        }

        _os.write(this.size, 4);

        if (null != this.cover) {
            _os.write(this.cover, 5);
        }

        if (null != this.previewPicUrls) {
            _os.write(this.previewPicUrls, 6);
        }

        if (null != this.details) {
            _os.write(this.details, 7);
        }

        _os.write(this.versionCode, 8);

        if (null != this.url) {
            _os.write(this.url, 9);
        }

        _os.write(this.weight, 10);

        // updateTime is a long, so it is written as a long.
        _os.write(this.updateTime, 11);

        _os.write(this.bigVersion, 12);

        if (null != this.md5) {
            _os.write(this.md5, 13);
        }

        _os.write(this.themeVersion, 14);

        _os.write(this.qubeMinVersion, 15);

        _os.write(this.qubeMaxVersion, 16);

    }

    static ArrayList cache_previewPicUrls;

    public final void readFrom(TaggedInput _is) {

        this.setId(_is.read(this.id, 0, false));

        this.setName(_is.readString(1, false));

        this.setAuthor(_is.readString(2, false));

        this.setClassName(_is.readString(3, false));

        this.setSize(_is.read(this.size, 4, false));

        this.setCover(_is.readString(5, false));

        // Sample list holding one empty String, built on the first read and shared by every Theme.
        if (cache_previewPicUrls == null) {
            cache_previewPicUrls = new ArrayList();
            String _e0 = "";
            cache_previewPicUrls.add(_e0);
        }

        this.setPreviewPicUrls((ArrayList) _is.readListOrMap(cache_previewPicUrls, 6,
                false));

        this.setDetails(_is.readString(7, false));

        this.setVersionCode(_is.read(this.versionCode, 8, false));

        this.setUrl(_is.readString(9, false));

        this.setWeight(_is.read(this.weight, 10, false));

        // Passing the long field selects the long read overload, and the result is stored as a
        // long.
        this.setUpdateTime(_is.read(this.updateTime, 11, false));

        this.setBigVersion(_is.read(this.bigVersion, 12, false));

        this.setMd5(_is.readString(13, false));

        this.setThemeVersion(_is.read(this.themeVersion, 14, false));

        // qubeMinVersion and qubeMaxVersion are read independently, and nothing here relates the
        // two.
        this.setQubeMinVersion(_is.read(this.qubeMinVersion, 15, false));

        this.setQubeMaxVersion(_is.read(this.qubeMaxVersion, 16, false));

    }

    /**
     * Several labels differ from the field names: className prints as sClass, md5 as sMD5,
     * updateTime as iUpdateTime, and previewPicUrls as vtPreviewPicUrls.
     */
    public final void printTo(StringBuilder _os, int _level) {
        RecordPrinter _ds = new RecordPrinter(_os, _level);
        _ds.print(this.id, "iId");
        _ds.print(this.name, "sName");
        _ds.print(this.author, "sAuthor");
        _ds.print(this.className, "sClass");
        _ds.print(this.size, "iSize");
        _ds.print(this.cover, "sCover");
        _ds.print(this.previewPicUrls, "vtPreviewPicUrls");
        _ds.print(this.details, "sDetails");
        _ds.print(this.versionCode, "iVersionCode");
        _ds.print(this.url, "sUrl");
        _ds.print(this.weight, "iWeight");
        _ds.print(this.updateTime, "iUpdateTime");
        _ds.print(this.bigVersion, "iBigVersion");
        _ds.print(this.md5, "sMD5");
        _ds.print(this.themeVersion, "iThemeVersion");
        _ds.print(this.qubeMinVersion, "iQubeMinVersion");
        _ds.print(this.qubeMaxVersion, "iQubeMaxVersion");
    }

}
