/*
 * Asks the wup NetworkUtil for the live network type rather than its cached one, so no refresh is
 * needed first.
 */
package com.tencent.qlauncher.theme.util;

import android.content.Context;

public final class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return com.tencent.remote.wup.util.NetworkUtil.currentNetType(context)
                != com.tencent.remote.wup.util.NetworkUtil.NET_NONE;
    }
}
