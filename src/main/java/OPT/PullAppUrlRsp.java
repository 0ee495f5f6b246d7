package OPT;

import com.qq.taf.util.b;
import com.qq.taf.util.d;
import com.qq.taf.util.f;
import com.qq.taf.util.g;
import com.qq.taf.util.ByteUtil;

import java.util.ArrayList;

/**
 * Response whose only field, appUrls, is a list of AppUrl at tag 0.
 */
public final class PullAppUrlRsp extends g implements Cloneable {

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

    public final void a(f _os) {

        // A null list is skipped, so a fresh response writes nothing.
        if (null != this.appUrls) {
            _os.a(this.appUrls, 0);
        }

    }

    static ArrayList cache_appUrls;

    public final void a(d _is) {

        // The sample list holds one fresh AppUrl. It is built on the first read and then shared by
        // all instances.
        if (cache_appUrls == null) {
            cache_appUrls = new ArrayList();
            AppUrl _e0 = new AppUrl();
            cache_appUrls.add(_e0);
        }

        this.setAppUrls((ArrayList) _is.a_5(cache_appUrls, 0, false));

    }

    public final void a(StringBuilder _os, int _level) {
        b _ds = new b(_os, _level);
        // Printed under the label vtPullAppUrl, not appUrls.
        _ds.a(this.appUrls, "vtPullAppUrl");
    }

}
