package com.tencent.qlauncher.theme;

import java.util.ArrayList;

/**
 * The theme this package ships. themeMode 0 applies it through a launcher, 1 downloads the theme
 * file from downloadUrl and checks it against md5, 2 is unsupported. A launcher applies it from
 * version launcherMinVersion on.
 */
public class ThemeInfo {
    public String title;
    public String author;
    public String updateDate;
    public String description;
    /** "ASSETS:assets/..." or "URL:..." entries. */
    public ArrayList previews = new ArrayList();
    public int themeMode;
    public int themeType;
    public String downloadUrl;
    public String md5;
    public int launcherMinVersion;
}
