/*
 * The path form of FileUtil.getMd5, which returns null when the file is unreadable.
 */
package com.tencent.qlauncher.theme.util;

import java.io.File;

public final class Md5Util {

    public static String getFileMd5(String path) {
        return FileUtil.getMd5(new File(path));
    }
}
