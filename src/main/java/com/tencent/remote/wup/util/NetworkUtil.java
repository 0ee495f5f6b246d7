/*
 * Keeps the network type in a static field that only refresh updates. getNetType, isNetAvailable
 * and getApnProxyIndex all read that cached value, while currentNetType queries
 * ConnectivityManager on each call without storing the result. Until refresh is called they report
 * no network, and after a connectivity change they keep the old answer until the next refresh.
 */
package com.tencent.remote.wup.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The network type seen at the last refresh: 0 none, 1 mobile, 4 wifi. The APN proxy index is 0
 * for wifi, 1 for mobile and -1 without a network.
 */
public final class NetworkUtil {
    public static final int NET_NONE = 0;
    public static final int NET_MOBILE = 1;
    public static final int NET_WIFI = 4;

    private static int netType = NET_NONE;

    public static int getNetType() {
        return netType;
    }

    public static void refresh(Context context) {
        netType = currentNetType(context);
    }

    public static int currentNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is present but not connected counts as none.
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        // Any connected type other than wifi, for example ethernet, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
    }

    public static boolean isNetAvailable() {
        return netType != NET_NONE;
    }

    public static String getWifiBssid(Context context) {
        // The wifi service is fetched from the application context.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    public static int getApnProxyIndex() {
        switch (netType) {
        case NET_WIFI:
            return 0;
        case NET_MOBILE:
            return 1;
        default:
            // Covers NET_NONE and any value refresh could not have set.
            return -1;
        }
    }
}
