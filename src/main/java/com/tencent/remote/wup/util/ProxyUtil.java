package com.tencent.remote.wup.util;

import android.content.Context;

public final class ProxyUtil {

    /**
     * The proxy list is in use while the device has a network to reach its entries.
     */
    public static boolean isProxyEnabled(Context context) {
        return NetworkUtil.currentNetType(context) != NetworkUtil.NET_NONE;
    }

    /**
     * "host:port" gives the URL to post to; an entry without a host or a valid port gives null.
     */
    public static String toProxyAddress(String entry) {
        int colon = entry.lastIndexOf(':');
        if (colon <= 0) {
            return null;
        }
        try {
            int port = Integer.parseInt(entry.substring(colon + 1).trim());
            if (port <= 0 || port > 65535) {
                return null;
            }
            return "http://" + entry.substring(0, colon).trim() + ":" + port;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
