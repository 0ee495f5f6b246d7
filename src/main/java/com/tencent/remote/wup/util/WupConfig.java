/*
 * Global switches. debugMode turns on WupDebugLog output and WupLog's verbose output.
 */
package com.tencent.remote.wup.util;

public final class WupConfig {
    public static boolean testMode = false;
    public static boolean debugMode = false;
}
