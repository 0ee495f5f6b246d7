/*
 * Called by ThemeManager.loadData once the theme data is read and stored.
 */
package com.tencent.qlauncher.theme.ui;

public interface IThemeListener {

    void notifyDataLoaded();
}
