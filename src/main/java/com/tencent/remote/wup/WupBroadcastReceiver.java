/*
 * Passes system broadcasts on to QubeWupBaseManager: a connectivity change refreshes NetworkUtil
 * and calls onConnectivityChanged with the new and old net types, and screen on or off sets the
 * manager's screenOn flag. preload registers it for these three actions.
 */
package com.tencent.remote.wup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tencent.remote.wup.util.NetworkUtil;
import com.tencent.remote.wup.util.WupLog;

class WupBroadcastReceiver extends BroadcastReceiver {

    final QubeWupBaseManager manager;

    WupBroadcastReceiver(QubeWupBaseManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent leaves an empty action, which matches none of the branches.
        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // Read before refresh, because refresh changes what getNetType returns afterwards.
            int oldNetType = NetworkUtil.getNetType();// 获取旧的网络类型
            NetworkUtil.refresh(manager.context);
            // Exceptions from the manager are caught and only logged.
            try {
                manager.onConnectivityChanged(NetworkUtil.getNetType(), oldNetType);
            } catch (Exception e) {
                WupLog.info("QubeWupBaseManager", e);
                if (manager.listener != null) {
                    String jsonInfo = "CONNECTIVITY_ACTION -> onConnectivityChanged exception : " +
                            "mContext = " + manager.context;
                }
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            manager.screenOn = true;
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            manager.screenOn = false;
        }
    }
}
