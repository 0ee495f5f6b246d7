package com.tencent.remote.wup.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Debug and info lines are written only in debug mode or in a debuggable app; warnings and
 * errors always.
 */
public final class WupLog {
    private static boolean verbose = false;

    public static void init(Context context) {
        verbose = WupConfig.debugMode
                || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void debug(String tag, Object msg) {
        if (verbose) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, Object msg) {
        if (verbose) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, Object msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
