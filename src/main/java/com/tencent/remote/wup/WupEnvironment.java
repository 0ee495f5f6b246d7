package com.tencent.remote.wup;

/**
 * The server environment: mode 1 selects the test proxy. It is read from the system property
 * wup.env.mode, 0 when unset.
 */
final class WupEnvironment {
    final int mode = Integer.getInteger("wup.env.mode", 0);
}
