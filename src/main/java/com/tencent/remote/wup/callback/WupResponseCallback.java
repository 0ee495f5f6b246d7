package com.tencent.remote.wup.callback;

/**
 * Passed along with a request to the code that answers it.
 */
public interface WupResponseCallback {
}
