/*
 * Dialog item listener: when an item is tapped, it asks ThemeDetailActivity to apply the stored
 * theme type through the launcher picked from the list.
 */
package com.tencent.qlauncher.theme;

import android.content.DialogInterface;

import java.util.List;

/**
 * The chooser's item listener: applies the theme through the chosen launcher.
 */
public class LauncherChooseListener implements DialogInterface.OnClickListener {
    private final ThemeDetailActivity activity;
    private final List<LauncherInfo> launchers;
    private final int themeType;

    public LauncherChooseListener(ThemeDetailActivity activity, List<LauncherInfo> launchers, int themeType) {
        this.activity = activity;
        this.launchers = launchers;
        this.themeType = themeType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped item's index, so the list must be in the same order as the dialog's
        // items.
        activity.launchLauncher(activity, launchers.get(which), themeType);
    }
}
