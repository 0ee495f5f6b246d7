package com.tencent.remote.wup;

import OPT.UserInfo;

/**
 * Hears the replies and errors of the requests made through a QubeWupBaseManager, and gives it
 * the user for a guid request.
 */
public interface WupEventListener {

    void onWupSuccess(int modelType, int reqId, int operType, int retryCount, Object extra, String funcName, byte[] data);

    void onWupError(int modelType, int reqId, int operType, int retryCount, Object extra, String funcName, int errorCode,
            String description);

    void onGuidUpdated(byte[] guid);

    UserInfo getUserInfo();
}
