/*
 * Stores the running Application in a static field for later context lookups, and records
 * SDK-level flags once at class load.
 */
package com.tencent.qlauncher.theme;

import android.app.Application;
import android.os.Build;

public class ThemeApplication extends Application {

    /**
     * Stays null until onCreate runs.
     */
    private static ThemeApplication instance = null;

    public static boolean sLessIcecream = Build.VERSION.SDK_INT < 14;
    public static boolean sLessHoneycomb = Build.VERSION.SDK_INT < 11;
    public static boolean sLessGingerbread = Build.VERSION.SDK_INT < 9;

    public static ThemeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
