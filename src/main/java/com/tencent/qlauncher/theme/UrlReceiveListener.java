package com.tencent.qlauncher.theme;

import OPT.AppUrl;

/**
 * Gets the launcher's download address, or null when none could be had.
 */
public interface UrlReceiveListener {

    void onDownloadUrlReceive(AppUrl appUrl);
}
