/*
 * Builds a single ThemeInfo from the key-value pairs in theme.properties, stores it and then
 * notifies the given listener. The shared instance keeps that theme for getCurrentTheme.
 */
package com.tencent.qlauncher.theme;

import android.util.Log;

import com.tencent.qlauncher.theme.ui.IThemeListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * Reads the theme this package ships from assets/theme.properties.
 */
public final class ThemeManager {
    private static ThemeManager instance;
    private ThemeInfo currentTheme;

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public void loadData(IThemeListener listener) {
        Properties data = new Properties();
        try {
            InputStream in = ThemeApplication.getInstance().getAssets().open("theme.properties");
            data.load(in);
            in.close();
        } catch (IOException e) {
            Log.w("ThemeManager", "no theme data", e);
            // On a read error the listener is never told, and any earlier theme stays current.
            return;
        }
        ThemeInfo theme = new ThemeInfo();
        theme.title = data.getProperty("title");
        theme.author = data.getProperty("author");
        theme.updateDate = data.getProperty("updateDate");
        theme.description = data.getProperty("description");
        // With no previews key, the empty default splits into one empty entry, not an empty list.
        theme.previews.addAll(Arrays.asList(data.getProperty("previews", "").split(",")));
        // The numeric keys default to 0 when absent, but a non-numeric value throws
        // NumberFormatException out of loadData.
        theme.themeMode = Integer.parseInt(data.getProperty("themeMode", "0"));
        theme.themeType = Integer.parseInt(data.getProperty("themeType", "0"));
        theme.downloadUrl = data.getProperty("downloadUrl");
        theme.md5 = data.getProperty("md5");
        theme.launcherMinVersion = Integer.parseInt(data.getProperty("launcherMinVersion", "0"));
        // The theme is stored before the listener runs, so the listener can read it through
        // getCurrentTheme.
        currentTheme = theme;
        listener.notifyDataLoaded();
    }

    /**
     * Null until a call to loadData succeeds.
     */
    public ThemeInfo getCurrentTheme() {
        return currentTheme;
    }
}
