/*
 * Each context gets one cached store, loaded from the "wup_wifi_info" preferences on first use.
 * Each setter updates the cached object first and then the preferences. Getters read only the
 * cache.
 */
package com.tencent.remote.wup;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.WeakHashMap;

/**
 * The wifi BSSID and the time of the last stored ip list, kept in memory per context and saved
 * to its preferences; refresh reads them again from there.
 */
final class WifiInfoStore {
    /**
     * Keyed weakly by Context, so an entry goes away once its context is collected. An application
     * context and an activity context get separate stores.
     */
    private static final WeakHashMap stores = new WeakHashMap();

    private String lastBssid;
    private long lastIpTime;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("wup_wifi_info", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized on the class, so two threads cannot each create and load a store for the same
     * context.
     */
    private static synchronized WifiInfoStore get(Context context) {
        WifiInfoStore store = (WifiInfoStore) stores.get(context);
        if (store == null) {
            store = new WifiInfoStore();
            store.lastBssid = prefs(context).getString("bssid", null);
            // A time that was never saved reads as 0.
            store.lastIpTime = prefs(context).getLong("ip_time", 0L);
            stores.put(context, store);
        }
        return store;
    }

    static synchronized void refresh(Context context) {
        // Dropping the entry makes the next get reload both values from the preferences.
        stores.remove(context);
        get(context);
    }

    static String getLastBssid(Context context) {
        return get(context).lastBssid;
    }

    static void setLastBssid(Context context, String bssid) {
        get(context).lastBssid = bssid;
        // apply writes asynchronously. Setting the field first lets reads see the new value at
        // once.
        prefs(context).edit().putString("bssid", bssid).apply();
    }

    static long getLastIpTime(Context context) {
        return get(context).lastIpTime;
    }

    static void setLastIpTime(Context context, long time) {
        get(context).lastIpTime = time;
        prefs(context).edit().putLong("ip_time", time).apply();
    }
}
