/*
 * Fetches the launcher's download address over WUP. init binds the listener and starts a
 * QubeWupBaseManager that calls back into this object, and requestDownloadUrl sends a pullAppUrl
 * packet. The success or error callback then passes the matching address, or null, to the
 * listener.
 */
package com.tencent.qlauncher.theme.launcher;

import OPT.AppUrl;
import OPT.PullAppUrlReq;
import OPT.PullAppUrlRsp;
import OPT.UserInfo;

import android.content.Context;

import com.qq.a.a.WupPacket;
import com.tencent.qlauncher.theme.UrlReceiveListener;
import com.tencent.remote.wup.QubeWupBaseManager;
import com.tencent.remote.wup.WupEventListener;
import com.tencent.remote.wup.WupPacketBuilder;

import java.util.ArrayList;

/**
 * Asks the WUP server for the launcher's download address (app type 0) and gives it to the
 * listener, or null when the request fails or the reply has none.
 */
public final class LauncherUrlManager implements WupEventListener {
    public static final int APP_TYPE_LAUNCHER = 0;

    private static LauncherUrlManager instance;

    private QubeWupBaseManager wupManager;
    private UrlReceiveListener listener;

    public static synchronized LauncherUrlManager getInstance() {
        if (instance == null) {
            instance = new LauncherUrlManager();
        }
        return instance;
    }

    /**
     * The WUP manager is created only here, and requestDownloadUrl uses it without a null check,
     * so init must come first.
     */
    public void init(Context context, UrlReceiveListener listener) {
        this.listener = listener;
        this.wupManager = new QubeWupBaseManager(this);
        this.wupManager.start(context);
    }

    public void requestDownloadUrl() {
        ArrayList appTypes = new ArrayList();
        // The list holds the single app type 0, boxed to an Integer for the tagged list encoding.
        appTypes.add(APP_TYPE_LAUNCHER);
        WupPacket packet = new WupPacket(WupPacketBuilder.SERVANT, "pullAppUrl");
        packet.put("stPullAppUrlReq", new PullAppUrlReq(getUserInfo(), appTypes, true));
        // A negative result is treated as a failure, and the listener is told null at once.
        if (wupManager.requestWup(0, 1, packet) < 0) {
            notifyUrl(null);
        }
    }

    /**
     * After this, notifications are dropped, and getUserInfo carries a null guid until init runs
     * again.
     */
    public void release() {
        if (wupManager != null) {
            wupManager.release();
            wupManager = null;
        }
        listener = null;
    }

    private void notifyUrl(AppUrl appUrl) {
        // The field is read once, so the null check and the call use the same listener.
        UrlReceiveListener current = listener;
        if (current != null) {
            current.onDownloadUrlReceive(appUrl);
        }
    }

    @Override
    public void onWupSuccess(int modelType, int reqId, int operType, int retryCount, Object extra, String funcName, byte[] data) {
        PullAppUrlRsp rsp = (PullAppUrlRsp) WupPacketBuilder.decode(data, "stPullAppUrlRsp");
        AppUrl launcherUrl = null;
        if (rsp != null && rsp.appUrls != null) {
            // With several launcher entries the last one wins, and a reply with none gives null.
            for (Object appUrl : rsp.appUrls) {
                if (((AppUrl) appUrl).appType == APP_TYPE_LAUNCHER) {
                    launcherUrl = (AppUrl) appUrl;
                }
            }
        }
        notifyUrl(launcherUrl);
    }

    @Override
    public void onWupError(int modelType, int reqId, int operType, int retryCount, Object extra, String funcName, int errorCode,
            String description) {
        notifyUrl(null);
    }

    /**
     * Requests carry the manager's guid, read when each is built.
     */
    @Override
    public void onGuidUpdated(byte[] guid) {
    }

    @Override
    public UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();
        // The guid is null before init and after release.
        userInfo.guid = wupManager == null ? null : wupManager.getGuidBytes();
        return userInfo;
    }
}
