package com.tencent.qlauncher.theme.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.tencent.qlauncher.theme.LauncherInfo;
import com.tencent.qlauncher.theme.ThemeApplication;
import com.tencent.qlauncher.theme.ThemeInfo;

import java.util.List;

public final class LauncherUtil {
    /** The launcher that takes this package's themes. */
    public static final String QLAUNCHER_PACKAGE = "com.tencent.qlauncher";
    public static final String EXTRA_THEME_PACKAGE = "theme_package";
    public static final String EXTRA_THEME_TYPE = "theme_type";

    /**
     * The installed home-screen activities.
     */
    public static List<ResolveInfo> queryLaunchers(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        return context.getPackageManager().queryIntentActivities(home, 0);
    }

    /**
     * 0 when the launcher takes the theme, 1 when it is the theme's launcher in a version older
     * than the theme needs, 2 for any other launcher.
     */
    public static int getSupportState(ResolveInfo info, ThemeInfo theme) {
        if (!QLAUNCHER_PACKAGE.equals(info.activityInfo.packageName)) {
            return 2;
        }
        try {
            int version = ThemeApplication.getInstance().getPackageManager()
                    .getPackageInfo(QLAUNCHER_PACKAGE, 0).versionCode;
            return theme == null || version >= theme.launcherMinVersion ? 0 : 1;
        } catch (PackageManager.NameNotFoundException e) {
            return 2;
        }
    }

    /**
     * Starts the launcher with this package's theme; false when it can't be started.
     */
    public static boolean applyTheme(Context context, LauncherInfo info, int themeType) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(info.packageName, info.className));
        intent.putExtra(EXTRA_THEME_PACKAGE, context.getPackageName());
        intent.putExtra(EXTRA_THEME_TYPE, themeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
