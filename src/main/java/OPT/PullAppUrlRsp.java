package OPT;

import com.qq.taf.util.RecordPrinter;
import com.qq.taf.util.TaggedInput;
import com.qq.taf.util.TaggedOutput;
import com.qq.taf.util.TaggedRecord;
import com.qq.taf.util.ByteUtil;

import java.util.ArrayList;

/**
 * Response whose only field, appUrls, is a list of AppUrl at tag 0.
 */
public final class PullAppUrlRsp extends TaggedRecord implements Cloneable {

    public ArrayList appUrls;

    public PullAppUrlRsp() {
        this.appUrls = null;

        setAppUrls(this.appUrls);
    }

    private void setAppUrls(ArrayList appUrls) {
        this.appUrls = appUrls;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof PullAppUrlRsp)) {
            return false;
        }

        PullAppUrlRsp other = (PullAppUrlRsp) obj;

        return (ByteUtil.equal(this.appUrls, other.appUrls));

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
        if (null != this.appUrls) {
            _os.write(this.appUrls, 0);
        }

    }

    static ArrayList cache_appUrls;

    public final void readFrom(TaggedInput _is) {

        // The sample list holds one fresh AppUrl. It is built on the first read and then shared by
        // all instances.
        if (cache_appUrls == null) {
            cache_appUrls = new ArrayList();
            AppUrl _e0 = new AppUrl();
            cache_appUrls.add(_e0);
        }

        this.setAppUrls((ArrayList) _is.readListOrMap(cache_appUrls, 0, false));

    }

    public final void printTo(StringBuilder _os, int _level) {
        RecordPrinter _ds = new RecordPrinter(_os, _level);
        // Printed under the label vtPullAppUrl, not appUrls.
        _ds.print(this.appUrls, "vtPullAppUrl");
    }

}
