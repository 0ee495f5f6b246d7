/*
 * Small file helpers for the theme app. getDownloadDir returns a "download" folder under the app's
 * external files dir, creating it if needed. installApk hands an APK path to the system package
 * installer. getMd5 hashes a file in 8 KB chunks, and deleteFile removes a path.
 */
package com.tencent.qlauncher.theme.util;

import android.content.Intent;
import android.net.Uri;

import com.qq.taf.util.ByteUtil;
import com.tencent.qlauncher.theme.ThemeApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileUtil {

    /**
     * Where the launcher and theme files are downloaded to.
     */
    public static File getDownloadDir() {
        File dir = new File(ThemeApplication.getInstance().getExternalFilesDir(null), "download");
        // mkdirs also creates any missing parents, and does nothing when the folder already
        // exists.
        dir.mkdirs();
        return dir;
    }

    /**
     * Opens the package installer on the file.
     */
    public static void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ThemeApplication.getInstance().startActivity(intent);
    }

    /**
     * The file's MD5 in hex, or null when it can't be read.
     */
    public static String getMd5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            // Only the n bytes just read are hashed, so a short last chunk does not mix in stale
            // bytes left in the buffer.
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
            in.close();
            return ByteUtil.toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            // Null covers both an unreadable file and a platform without an MD5 provider.
            return null;
        }
    }

    public static boolean deleteFile(String path) {
        // Returns false when the path does not exist or could not be removed.
        return new File(path).delete();
    }
}
