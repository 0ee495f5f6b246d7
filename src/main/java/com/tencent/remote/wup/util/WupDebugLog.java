package com.tencent.remote.wup.util;

import android.util.Log;

/**
 * Trace lines, written only in debug mode; the level is written before the message.
 */
public final class WupDebugLog {

    public static void log(int level, String tag, String msg) {
        if (WupConfig.debugMode) {
            Log.d(tag, level + " " + msg);
        }
    }

    public static void log(String tag, String msg) {
        log(0, tag, msg);
    }
}
