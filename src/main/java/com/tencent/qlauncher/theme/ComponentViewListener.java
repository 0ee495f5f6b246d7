package com.tencent.qlauncher.theme;

/**
 * Told by ThemeReceiver when a package is added, removed or changed.
 */
public interface ComponentViewListener {

    void onPackageChanged();
}
