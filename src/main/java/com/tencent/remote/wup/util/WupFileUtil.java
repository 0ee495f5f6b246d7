package com.tencent.remote.wup.util;

import android.content.Context;

import java.io.File;

public final class WupFileUtil {

    /**
     * The file that keeps the guid and the proxy lists; null without a context.
     */
    public static File getCacheFile(Context context) {
        return context == null ? null : new File(context.getFilesDir(), "wup_info.dat");
    }
}
