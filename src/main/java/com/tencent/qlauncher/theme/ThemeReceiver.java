/*
 * Forwards each broadcast it receives to the listener and ignores the intent's contents.
 */
package com.tencent.qlauncher.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener of every package added, removed or changed.
 */
public class ThemeReceiver extends BroadcastReceiver {
    private ComponentViewListener listener;

    public void setListener(ComponentViewListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive with no listener set, before setListener or after clearListener,
        // are dropped.
        if (listener != null) {
            listener.onPackageChanged();
        }
    }
}
