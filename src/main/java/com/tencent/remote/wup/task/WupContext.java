package com.tencent.remote.wup.task;

/**
 * Where a reply came from: the address it was posted to.
 */
public final class WupContext {
    public final String url;

    public WupContext(String url) {
        this.url = url;
    }
}
