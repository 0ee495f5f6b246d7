package com.tencent.remote.wup;

import android.content.Context;

import com.qq.taf.util.TaggedInput;
import com.qq.taf.util.TaggedOutput;
import com.tencent.remote.wup.util.StringUtil;
import com.tencent.remote.wup.util.WupFileUtil;
import com.tencent.remote.wup.util.WupLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The guid, the proxy list of each APN index and the count of failed ip list requests, saved as a
 * tagged record (guid at 0, lists at 1, count at 2) to the cache file. The guid is also written on
 * its own beside it, and read from there when the cache file has none.
 */
final class WupInfoStore {
    private static HashMap cache_proxyLists;

    private byte[] guid;
    private HashMap proxyLists = new HashMap();
    private int failCount;

    private static File guidFile(Context context) {
        return new File(context.getFilesDir(), "wup_guid.dat");
    }

    synchronized void load(Context context) {
        if (cache_proxyLists == null) {
            ArrayList sample = new ArrayList();
            sample.add("");
            cache_proxyLists = new HashMap();
            cache_proxyLists.put(0, sample);
        }
        try {
            File file = WupFileUtil.getCacheFile(context);
            if (file.exists()) {
                TaggedInput in = new TaggedInput(Files.readAllBytes(file.toPath()));
                this.guid = in.read(this.guid, 0, false);
                HashMap lists = (HashMap) in.readListOrMap(cache_proxyLists, 1, false);
                this.proxyLists = lists == null ? new HashMap() : lists;
                this.failCount = in.read(0, 2, false);
            }
            if (!isGuidValid(getGuid()) && guidFile(context).exists()) {
                this.guid = Files.readAllBytes(guidFile(context).toPath());
            }
        } catch (IOException | RuntimeException e) {
            WupLog.warn("WupInfoStore", "load failed: " + e);
        }
    }

    synchronized boolean save(Context context) {
        TaggedOutput out = new TaggedOutput();
        if (this.guid != null) {
            out.write(this.guid, 0);
        }
        out.write(this.proxyLists, 1);
        out.write(this.failCount, 2);
        try {
            Files.write(WupFileUtil.getCacheFile(context).toPath(), out.toByteArray());
            return true;
        } catch (IOException | RuntimeException e) {
            WupLog.warn("WupInfoStore", "save failed: " + e);
            return false;
        }
    }

    synchronized void clear() {
        this.guid = null;
        this.proxyLists = new HashMap();
        this.failCount = 0;
    }

    synchronized String getGuid() {
        return StringUtil.toHex(this.guid);
    }

    synchronized byte[] getGuidBytes() {
        return this.guid;
    }

    synchronized void saveGuid(byte[] guid, Context context) {
        this.guid = guid;
        writeGuid(guid, context);
    }

    void writeGuid(byte[] guid, Context context) {
        try {
            Files.write(guidFile(context).toPath(), guid);
        } catch (IOException e) {
            WupLog.warn("WupInfoStore", "write guid failed: " + e);
        }
    }

    synchronized List getProxyList(int apnIndex) {
        return (List) this.proxyLists.get(apnIndex);
    }

    /**
     * A stored list replaces the APN's old one and clears the count of failures.
     */
    synchronized void putIpList(int apnIndex, List ipList) {
        this.proxyLists.put(apnIndex, ipList == null ? new ArrayList() : new ArrayList(ipList));
        this.failCount = 0;
    }

    synchronized void removeIpList(int apnIndex, List ipList) {
        List stored = getProxyList(apnIndex);
        if (stored != null && ipList != null) {
            stored.removeAll(ipList);
        }
    }

    synchronized int getFailCount() {
        return this.failCount;
    }

    synchronized void addFailCount() {
        this.failCount++;
    }

    /**
     * A guid is valid when it is not empty and not all zeros.
     */
    static boolean isGuidValid(String guid) {
        return !StringUtil.isEmpty(guid) && !guid.matches("0*");
    }
}
