package com.tencent.remote.wup.task;

/**
 * Told by a task when its request starts, fails or is answered.
 */
public interface WupCallback {

    void onRequestStart(boolean isForceClose, WupRequest request);

    void onRequestError(boolean isForceClose, WupRequest request, int errType, String description);

    void onRequestSuccess(boolean isForceClose, WupRequest request, byte[] packet);

    /**
     * Arms the request's timeout, as a start does.
     */
    default void setTimeoutEnabled(boolean enabled, WupRequest request) {
        if (enabled) {
            onRequestStart(false, request);
        }
    }
}
