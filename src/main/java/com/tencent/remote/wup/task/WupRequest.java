package com.tencent.remote.wup.task;

import com.tencent.remote.wup.callback.WupResponseCallback;

/**
 * One request: who sent it (model and operation type, extra), where it goes, the packet and the
 * timeout in ms.
 */
public final class WupRequest {
    public int reqId;
    public int modelType;
    public int operType;
    public Object extra;
    public int options;
    public String url;
    public long timeout;
    public byte[] data;
    public String funcName;
    public byte[] guid;
    public WupResponseCallback callback;
    public boolean fromManager;
    int retryCount;

    public int getRetryCount() {
        return retryCount;
    }
}
