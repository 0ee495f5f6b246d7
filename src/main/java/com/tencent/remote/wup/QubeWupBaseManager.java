/*
 * Sends WUP request packets through a queue to a proxy address, and keeps the stored GUID and the
 * per-APN proxy IP lists current. start loads stored info, registers WupBroadcastReceiver, starts
 * the timeout thread and asks for a GUID if the stored one is invalid; later network changes may
 * fetch the IP list again. Each request becomes a WupRequestTask whose onRequestStart,
 * onRequestError and onRequestSuccess callbacks arm or clear a timeout message handled in
 * handleMessage. Model type 1000 marks internal requests (operType 1000 for the GUID login, 1001
 * for the IP list), whose responses update infoStore; other results go to the WupEventListener.
 * Errors -3 and -5 count toward moving to another proxy index.
 */
package com.tencent.remote.wup;

import OPT.IPListRsp;
import OPT.JoinIPInfo;
import OPT.LoginRsp;
import OPT.UserInfo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.qq.a.a.WupPacket;
import com.tencent.remote.wup.callback.WupResponseCallback;
import com.tencent.remote.wup.util.NetworkUtil;
import com.tencent.remote.wup.util.WupConfig;
import com.tencent.remote.wup.util.WupDebugLog;
import com.tencent.remote.wup.util.WupFileUtil;
import com.tencent.remote.wup.util.WupLog;
import com.tencent.remote.wup.util.StringUtil;
import com.tencent.remote.wup.util.ProxyUtil;
import com.tencent.remote.wup.task.WupRequestQueue;
import com.tencent.remote.wup.task.WupRequestTask;
import com.tencent.remote.wup.task.WupCallback;
import com.tencent.remote.wup.task.WupRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class QubeWupBaseManager implements Handler.Callback, WupCallback {
    /**
     * Starts from WupConfig.testMode; setTestMode changes only this copy, which isTestProxy reads.
     */
    private static boolean testMode = WupConfig.testMode;

    private static String testProxyAddress = "http://203.0.113.10:55555";
    private static String defaultProxyAddress = "203.0.113.11:18002";

    /**
     * nextReqId pre-increments, so the first good id is 101 and ids only rise; both counters are
     * static and shared by every instance.
     */
    protected static int reqIdCounter = 100;
    /**
     * Failure ids start at -2 and fall, so callers such as requestWupInfoByType tell failure apart
     * with reqId > 0.
     */
    protected static int errReqIdCounter = -1;
    /**
     * Set by preload and nulled by release; package-private so WupBroadcastReceiver can pass it to
     * NetworkUtil.
     */
    Context context;

    private Handler timeoutHandler;
    private WupBroadcastReceiver netReceiver;
    protected WupRequestQueue requestQueue = null;

    /**
     * Position in the current APN's proxy list where getProxyAddress starts scanning; reset to 0
     * on a new IP list or a net type change, and advanced by onRspCodeErrCounted.
     */
    protected int proxyIndex = 0;

    // 访问ProxyIndex的同步锁
    private final Integer proxyLock = 0;

    /**
     * Consecutive error count for onRspCodeErrCounted, guarded by proxyLock; it resets to 0 when
     * proxyIndex moves on.
     */
    private Integer rspErrCountObj = 0;

    /**
     * Advanced by onRspCodeErr, which handles failures of force-closed requests, separately from
     * proxyIndex.
     */
    protected int proxyErrIndex = 0;

    // 应答errCode连续计数
    private int rspErrCount = 0;

    // 访问errCode计数的同步锁
    private byte[] rspLock = new byte[0];

    /**
     * Its looper runs timeoutHandler, which receives the 121 timeout messages.
     */
    private HandlerThread timeoutThread = null;

    /**
     * Runs on callbackThread and receives the delayed 122 messages that report a timeout error.
     */
    private Handler callbackHandler = null;

    private HandlerThread callbackThread = null;

    /**
     * Holds the GUID, the proxy lists keyed by APN index and the IP failure count, and persists
     * them through the context.
     */
    private WupInfoStore infoStore = new WupInfoStore();

    /**
     * Set by setCmdTypeRequestState; while true, canRequest refuses a second GUID request until
     * the first succeeds or fails.
     */
    private boolean guidRequesting = false;

    /**
     * Same rule as guidRequesting, for the IP list request.
     */
    private boolean ipRequesting = false;

    /**
     * requestGuid sends only while this is true; start sets it.
     */
    private boolean isManagerGuid = true;

    /**
     * Written by WupBroadcastReceiver on screen broadcasts; onConnectivityChanged ignores changes
     * while this is false.
     */
    boolean screenOn = true;

    /**
     * Time of the last accepted network change, used for the 2000 ms debounce in
     * isNetStateChangeOk.
     */
    private long lastNetChangeTime = System.currentTimeMillis();
    WupEventListener listener;

    public static void setDebugMode(boolean enabled) {
        WupConfig.debugMode = enabled;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public QubeWupBaseManager(WupEventListener listener) {
        this.listener = listener;
    }

    /**
    * 线程启动初始化数据
    *
    * @param context
    *            上下文件
    */
    public final synchronized void start(Context context) {
        // Order matters: preload sets the context and loads stored info before syncWupInfo reads
        // the GUID, and it creates the timeout thread before checkGuid may send a request.
        WupLog.info("QubeWupBaseManager", "starup");
        this.isManagerGuid = true;
        this.preload(context);
        this.syncWupInfo();
        this.checkGuid();
    }

    /**
     * 加载本地信息并注册网络和屏幕广播
     *
     * @param context
     *            上下文环境
     */
    private void preload(Context context) {
        WupLog.debug("QubeWupBaseManager", "startupBaseWup -> -----WUP preLoad------");
        // Stored first because WupLog.init, infoStore.load and receiver registration all use it.
        this.context = context;
        WupLog.init(this.context);

        this.infoStore.load(this.context);

        WupLog.debug("QubeWupBaseManager", "startupBaseWup -> mQubeWupInfo load finish : guid " + StringUtil.toHex(this.infoStore.getGuidBytes()));

        // The timeout handler must exist before any request is sent, because onRequestStart posts
        // to it.
        this.initHandler();
        // The receiver is registered only once, so a repeated start reuses it.
        if (this.netReceiver == null) {
            this.netReceiver = new WupBroadcastReceiver(this);
            IntentFilter netFilter = new IntentFilter();
            netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            netFilter.addAction(Intent.ACTION_SCREEN_ON);
            netFilter.addAction(Intent.ACTION_SCREEN_OFF);

            this.context.registerReceiver(this.netReceiver, netFilter);
        }
    }

    /**
     * 获取环境变量
     */
    private static WupEnvironment wupEnvironment;
    /**
     * Lazily creates one environment shared by all instances; mode 1 selects the test proxy.
     */
    private static WupEnvironment getEnvironment() {
        if (wupEnvironment == null) {
            wupEnvironment = new WupEnvironment();
        }
        return wupEnvironment;
    }

    private synchronized void initHandler() {
        // Started only once; initHandler also runs from onRequestStart, so a thread nulled by
        // release is created again.
        if (this.timeoutThread == null) {
            this.timeoutThread = new HandlerThread("QubeWupBaseManager");
            this.timeoutThread.start();
        }

        if (this.timeoutHandler == null) {
            // HandlerThread.getLooper waits until the started thread has a looper; if it returns
            // null, no handler is made.
            Looper looper = this.timeoutThread.getLooper();
            if (looper != null) {
                WupLog.debug("QubeWupBaseManager", "-----initTimeoutHandler------");
                this.timeoutHandler = new Handler(looper, this);
            }
        }
    }

    private void unregisterNetReceiver() {
        if (this.netReceiver != null) {
            this.context.unregisterReceiver(this.netReceiver);
            this.netReceiver = null;
        }
    }

    public final synchronized void release() {
        WupDebugLog.log(100, "QubeWupBaseManager", " release () 释放资源");
        // Unregistered first so no connectivity callback reaches state that is being torn down.
        this.unregisterNetReceiver();

        // Runs before infoStore.clear so a valid GUID is written out before memory is wiped.
        syncWupInfo();
        this.infoStore.clear();

        if (this.requestQueue != null) {
            this.requestQueue.clear();
            this.requestQueue = null;
        }

        if (this.timeoutThread != null) {
            Looper looper = this.timeoutThread.getLooper();
            if (looper != null) {
                looper.quit();
            }
            this.timeoutThread = null;
        }
        if (this.timeoutHandler != null) {
            this.timeoutHandler = null;
        }
        if (this.callbackThread != null) {
            this.callbackThread.quit();
            this.callbackThread = null;
            this.callbackHandler = null;
        }

        // Nulled last because unregistering and syncWupInfo still use the context.
        if (this.context != null) {
            this.context = null;
        }
    }

    private void setProxyIndex(int index) {
        synchronized (this.proxyLock) {
            this.proxyIndex = index;
        }
    }

    /**
     * Counts only when a context exists and a proxy is enabled. Errors 1 and 2 raise rspErrCount
     * to 1 and 2; error 3 sees 2, advances proxyErrIndex and resets the count, so every third
     * consecutive error moves the index.
     */
    private void onRspCodeErr(int modelType, int operType) {
        WupDebugLog.log(100, "QubeWupBaseManager", " onWupServiceRspCodeErr -- " + modelType + " : " + operType);

        // 判断ip列表
        synchronized (this.rspLock) {
            if (this.context != null && ProxyUtil.isProxyEnabled(this.context)) {
                if (this.rspErrCount >= 2) {
                    WupDebugLog.log("QubeWupBaseManager", "  onWupSocketServiceRspCodeErr -- " + "更换ip" + " 计数清空");
                    // 失败超过2次更换ip
                    this.proxyErrIndex++;
                    WupLog.warn("QubeWupBaseManager", "onWupSocketServiceRspCodeErr mProxyIndex = " + this.proxyErrIndex);
                    this.rspErrCount = 0;
                } else {
                    // 失败次数加1
                    WupDebugLog.log("QubeWupBaseManager", "  onWupSocketServiceRspCodeErr --" + "错误次数+1");
                    this.rspErrCount++;
                }
            }
        }
    }

    private List getProxyList() {
        // Chooses the stored list for the current APN's proxy index; the result may be null.
        int index = NetworkUtil.getApnProxyIndex();
        return this.infoStore.getProxyList(index);
    }

    /**
     * 是否使用测试代理地址
     *
     * @return 测试模式返回true
     */
    private static boolean isTestProxy() {
        WupDebugLog.log(100, "QubeWupBaseManager",
                "====getWupProxyAddress -> current servant Testmode = " + testMode + "  mWupEnv = " + getEnvironment().mode);
        // Either the static test flag or environment mode 1 selects the test address.
        return testMode || getEnvironment().mode == 1;
    }

    /**
     * 获得wup代理或wup服务器的ip
     *
     * @return proxyAddress
     */
    private String getProxyAddress() {
        // Scans from proxyIndex for the first entry ProxyUtil can convert. Example: three entries,
        // proxyIndex 1, entry 1 converts to null and entry 2 converts, so proxyIndex becomes 2 and
        // entry 2 is returned. If no entry from proxyIndex onward converts, the fixed default is
        // returned and the index is left as it was.
        if (isTestProxy()) {
            return testProxyAddress;
        }
        String proxyAddress = "";

        List proxyList = this.getProxyList();
        // An index past the end, e.g. 3 for a 3-entry list after error-driven advances, clears
        // that list and saves it, so the next connectivity check finds it empty and asks for a new
        // one.
        if (proxyList == null || proxyList.size() == 0 || this.proxyIndex >= proxyList.size()) {
            if (proxyList != null && !proxyList.isEmpty()) {
                proxyList.clear();
                this.infoStore.save(this.context);
            }
            return "http://wup.example:8080";
        } else {
            WupDebugLog.log(100, "QubeWupBaseManager", "====getWupProxyAddress -> proxyList.size() " + proxyList.size());

            // proxyIndex递增
            for (int i = this.proxyIndex; i < proxyList.size(); i++) {
                String str = (String) proxyList.get(i);
                if (str != null) {
                    proxyAddress = ProxyUtil.toProxyAddress(str);
                    if (proxyAddress != null) {
                        if (i != this.proxyIndex) {
                            this.setProxyIndex(i);
                        }
                        return proxyAddress;
                    }

                }
            }
        }
        return "http://wup.example:8080";
    }

    /**
     * 是不有ip没有获取成功的情况，超过9次
     *
     * @return
     */
    private boolean isFailTooMany() {
        // Ten or more recorded IP list failures count as too many; onReceivedError adds one for
        // each failed 1001 request.
        return this.infoStore.getFailCount() > 9;
    }

    private static int nextReqId() {
        // Not synchronized itself; every caller is a synchronized instance method.
        return ++reqIdCounter;
    }

    private static int nextErrReqId() {
        return --errReqIdCounter;
    }

    /**
     * 获得任务，在requestId在队列中
     *
     * @param requestId
     *            唯一标示
     * @return 返回任务
     */
    private WupRequestTask getTask(int requestId) {
        // Read once into a local because release may null requestQueue at the same time.
        WupRequestQueue queue = this.requestQueue;
        return queue != null ? queue.get(requestId) : null;
    }

    /**
     * 判断当前网络状态是否可以处理
     *
     * @return 网络稳定返回true
     */
    private boolean isNetStateChangeOk() {
        boolean isOk = false;
        // Answers false while the network is unavailable, without touching the timestamp.
        if (NetworkUtil.isNetAvailable()) {
            long diff = System.currentTimeMillis() - this.lastNetChangeTime;
            // True when more than 2000 ms have passed since the last accepted change, or when the
            // clock moved back more than 2000 ms. Example: last accepted at t, now t+1500 gives
            // false; t+2500 gives true.
            if (diff > 2000L || diff < 0L && diff < -2000L) {
                isOk = true;
            }

            if (isOk) {
                // Updated only on acceptance, so a burst of changes counts from the first accepted
                // one.
                this.lastNetChangeTime = System.currentTimeMillis();
            }
            WupLog.debug("QubeWupBaseManager", "isNetStateChangeOk -> " + isOk);
        }
        return isOk;
    }

    /**
     * wifi的bssid是否改变了
     *
     * @return true
     */
    private boolean isWifiBssidChanged() {
        boolean isChanged = false;
        // Answers false when not on wifi, so only wifi networks can report a change.
        if (NetworkUtil.getNetType() != NetworkUtil.NET_WIFI) {
            WupLog.warn("QubeWupBaseManager", "isWifiBSSIDInfoChanged -> net is not wifi");
            WupDebugLog.log("QubeWupBaseManager", " isWifiBSSIDInfoChanged -> net is not wifi");
        } else {
            String currentBssid = NetworkUtil.getWifiBssid(this.context);
            String lastBssid = WifiInfoStore.getLastBssid(this.context);
            WupLog.debug("QubeWupBaseManager", "isWifiBSSIDInfoChanged ->" + "curBssid = " + currentBssid + "  last bssid = " + lastBssid);
            WupDebugLog.log("QubeWupBaseManager", "isWifiBSSIDInfoChanged ->" + "curBssid = " + currentBssid + "  last bssid = " + lastBssid);
            // With no stored BSSID, e.g. before any IP list was saved on wifi, the network counts
            // as changed.
            if (!StringUtil.isEmpty(lastBssid) && lastBssid.equals(currentBssid)) {
                isChanged = false;
            } else {
                isChanged = true;
            }
        }
        return isChanged;
    }

    /**
     * 网络类型发生改变后需要重新获取guid和ip
     *
     * @param newNetType
     *            新的网络类型
     * @param oldNetType
     *            旧的网络类型
     */
    public final synchronized boolean onConnectivityChanged(int newNetType, int oldNetType) {
        boolean opSuccess = false;
        // Every path of this method returns false.
        if (!this.screenOn) {
            WupLog.warn("QubeWupBaseManager", "onConnectivityChanged: screen off ! cancel ");
        } else {
            boolean wifiChanged = this.isWifiBssidChanged();
            WupLog.info("QubeWupBaseManager", "onConnectivityChanged: isWifiBSSIDInfoChanged = " + wifiChanged);

            // 网络切换状态未达到要求
            if (!wifiChanged && !this.isNetStateChangeOk()) {
                WupLog.warn("QubeWupBaseManager", "onConnectivityChanged: net change time is not ok");
            } else {
                WupLog.warn("QubeWupBaseManager", "onConnectivityChanged: net is connected");
                this.handleConnectivity(newNetType, oldNetType, wifiChanged);
            }

            if (newNetType != oldNetType) {
                this.getProxyList();
            }
        }

        return opSuccess;
    }

    /**
     * 请求wup
     *
     * @param requestData
     *            请求包
     */
    private synchronized int requestWup(WupRequest requestData) {
        return this.sendRequest(false, requestData);
    }

    private synchronized int sendRequest(boolean forceClose, WupRequest requestData) {
        int reqId;
        try {
            if (requestData != null) {
                // The id is assigned before the task is built so the task and its timeout messages
                // carry it.
                reqId = nextReqId();
                requestData.reqId = reqId;

                String logTag = requestData.funcName;
                requestData.fromManager = true;
                // The proxy address is fixed when the task is created, from proxyIndex at that
                // moment.
                WupRequestTask task = new WupRequestTask(this.context, requestData, this, this.getProxyAddress());
                if (this.requestQueue == null) {
                    this.requestQueue = new WupRequestQueue();
                }
                this.requestQueue.add(task);
            } else {
                // A null request or any exception, e.g. from building the task, yields a negative
                // id and nothing is queued.
                reqId = nextErrReqId();
            }
        } catch (Exception e) {
            reqId = nextErrReqId();
            e.printStackTrace();
            WupDebugLog.log(100, "QubeWupBaseManager", "requestWup -> Exception：msg =  " + e.getMessage());
        }
        return reqId;
    }

    /**
     * 收到错误包
     *
     * @param errorCode
     *            错误码
     * @param description
     *            描述
     */
    private void onReceivedError(WupRequest request, int errorCode, String description) {

        if (request == null) {
            WupLog.debug("QubeWupBaseManager", "onReceivedError   -> res data is empty");
            WupDebugLog.log(100, "QubeWupBaseManager", "onReceivedError   -> res data is empty");
            return;
        }

        WupDebugLog.log(100, "QubeWupBaseManager", "onReceivedError reqID = " + request.reqId + "  modelType = " + request.modelType + " operType = " + request.operType + "   errorCode: " + errorCode
                + "  description: " + description + " mProxyIndex =" + this.proxyIndex);
        // Internal requests clear their in-flight flag so a later attempt is allowed; other types
        // go to the listener.
        if (request.modelType == 1000) {
            this.setCmdTypeRequestState(request.operType, false);
            if (request.operType == 1001) {
                // This count feeds isFailTooMany, which sets the flag passed into the next IP list
                // request.
                this.infoStore.addFailCount();
            }
        } else {
            if (this.listener != null) {
                this.listener.onWupError(request.modelType, request.reqId, request.operType, request.getRetryCount(), request.extra, request.funcName, errorCode, description);
            }
        }
    }

    /**
     * 接收到数据包之后处理数据
     *
     * @param data
     *            应答数据
     */
    private void onReceivedAllData(WupRequest request, byte[] data) {

        if (request == null) {
            WupLog.debug("QubeWupBaseManager", "onReceivedAllData   -> res data is empty");
            WupDebugLog.log(100, "QubeWupBaseManager", "onReceivedAllData   -> res data is empty ");
            return;
        }
        WupDebugLog.log(100, "QubeWupBaseManager", "onReceivedAllData reqID = " + request.reqId + " modelType = " + request.modelType + " operType = " + request.operType);

        // Internal responses are handled here, and the in-flight flag is cleared afterwards
        // whether or not decoding succeeded.
        if (request.modelType == 1000) {
            if (request.operType == 1000) {
                onProcessLoginRsp(request.reqId, data, request.callback);
            } else if (request.operType == 1001) {
                onProcessIpList(data);
            }
            this.setCmdTypeRequestState(request.operType, false);
        } else {
            if (this.listener != null) {
                this.listener.onWupSuccess(request.modelType, request.reqId, request.operType, request.getRetryCount(), request.extra, request.funcName, data);
            }
        }
    }

    private void onProcessLoginRsp(int reqId, byte[] data, WupResponseCallback callback) {
        WupDebugLog.log("QubeWupBaseManager", "  onProcessLoginRsp ");
        // A null decode result or an empty GUID leaves the stored GUID unchanged.
        LoginRsp rsp = (LoginRsp) WupPacketBuilder.decode(data, "stLoginRsp");

        if (rsp != null) {
            if (rsp.vGUID != null && rsp.vGUID.length != 0) {
                // The GUID is saved and persisted before the listener hears of it, so the listener
                // reads the stored bytes.
                this.infoStore.saveGuid(rsp.vGUID, this.context);
                this.infoStore.save(this.context);

                if (this.listener != null) {
                    this.listener.onGuidUpdated(infoStore.getGuidBytes());
                }
                WupDebugLog.log(100, "QubeWupBaseManager", " onProcessLoginRsp " + " 保存guid " + " " + StringUtil.toHex(rsp.vGUID));
            } else {
                WupLog.warn("QubeWupBaseManager", "onWupResponseForNotiyCommand -> REMOTE_MODEL_TYPE_NOTIFY rsp : guid is empty... ");
                WupDebugLog.log("QubeWupBaseManager", "  onProcessLoginRsp " + " guid返回为空 ");
            }
        }

        WupLog.debug("QubeWupBaseManager", "onProcessLoginRsp -> login finish");
    }

    private void onProcessIpList(byte[] data) {
        WupDebugLog.log("QubeWupBaseManager", "  onProcessIpList " + " ");
        WupLog.debug("QubeWupBaseManager", "onProcessIpList ");

        IPListRsp rsp = (IPListRsp) WupPacketBuilder.decode(data, "stIPListRsp");
        if (rsp == null) {
            WupDebugLog.log("QubeWupBaseManager", "  onProcessIpList 返回数据为空 ");
            WupLog.debug("QubeWupBaseManager", "WupBaseManager" + "   :  onProcessIpList 返回数据为空");
        } else {
            ArrayList ipInfoList = rsp.joinIPInfo;
            if (ipInfoList != null && !ipInfoList.isEmpty()) {
                this.saveIpList(ipInfoList);
            } else {
                WupDebugLog.log("QubeWupBaseManager", "  onProcessIpList -》 ipInfoList为空");
                WupLog.debug("QubeWupBaseManager", "WupBaseManager" + "   :  onProcessIpList -》 ipInfoList为空");
            }
        }
    }

    /**
     * 保持登录返回的iplist
     *
     * @param ipInfoList
     *            ip列表
     */
    private void saveIpList(ArrayList ipInfoList) {
        // Entries of type 1 add a list and entries of type 7 remove one, matching the two types
        // requested in getRequestData; other types and null entries are skipped.
        for (int i = 0; i < ipInfoList.size(); i++) {
            JoinIPInfo joinIpInfo = (JoinIPInfo) ipInfoList.get(i);
            if (joinIpInfo != null) {
                switch (joinIpInfo.eIPType) {
                case 1:
                    this.addIpInfo(joinIpInfo);
                    break;
                case 7:
                    this.removeIpInfo(joinIpInfo);
                    break;

                default:
                    break;
                }
            }
        }

        WupDebugLog.log("QubeWupBaseManager", "  onProcessIpList 保存ip信息 ");

        // Saved once after the loop; only after a successful save are the fetch time and current
        // BSSID recorded, which feed the 30-minute expiry and isWifiBssidChanged.
        if (this.infoStore.save(this.context)) {

            if (this.context != null) {
                WifiInfoStore.setLastIpTime(this.context, System.currentTimeMillis());

                if (NetworkUtil.getNetType() == NetworkUtil.NET_WIFI) {
                    WifiInfoStore.setLastBssid(this.context, NetworkUtil.getWifiBssid(this.context));
                }
            }

            if (this.listener != null) {
                this.getProxyList();
            }
        }
    }

    private void addIpInfo(JoinIPInfo ipInfo) {
        // The packet's APN value is mapped to the index infoStore uses for lists.
        int apnType = WupPacketBuilder.getApnType(ipInfo.eApnType);
        this.infoStore.putIpList(apnType, ipInfo.vIPList);

        this.setProxyIndex(0);// 重新使用第一个
    }

    private void removeIpInfo(JoinIPInfo ipInfo) {
        int apnType = WupPacketBuilder.getApnType(ipInfo.eApnType);
        this.infoStore.removeIpList(apnType, ipInfo.vIPList);
    }

    /**
     * 在网络发生切换后重新获取ip和guid
     *
     * @param now
     *            当前网络
     * @param before
     *            之前网络
     * @param isWifiIpChanged
     *            是否需要获取ip
     * @return 是否发起了ip请求
     */
    private boolean handleConnectivity(int now, int before, boolean isWifiIpChanged) {
        // Returns true only when an IP list request got a positive id.
        boolean opUp = false;

        WupDebugLog.log("QubeWupBaseManager", "  onConnectivityChanged ");

        // A new net type starts again from the first proxy of its list.
        if (now != before) {
            this.setProxyIndex(0);
        }

        long lastReqIpElapse = System.currentTimeMillis() - WifiInfoStore.getLastIpTime(this.context);
        // The IP list expires after 30*60*1000 = 1,800,000 ms; a fetch 10 minutes ago gives
        // 600,000 and is still fresh, and a negative elapsed time from a clock moved back counts
        // as expired.
        boolean isIpTimeOut = lastReqIpElapse < 0L || lastReqIpElapse >= 30 * 60 * 1000;
        this.checkGuid();

        int apnProxyIndex = NetworkUtil.getApnProxyIndex();
        // A negative APN index skips the IP list check, though checkGuid has already run.
        if (apnProxyIndex < 0) {
            WupLog.warn("QubeWupBaseManager", "onConnectivityChanged: proxyIndex iserr or mIsProxyUpdating");
        } else {
            WupLog.warn("QubeWupBaseManager", "onConnectivityChanged: newApn = " + now + "  apn proxy index = " + apnProxyIndex);

            if (this.context != null) {
                WifiInfoStore.refresh(this.context);
            }

            List proxyList = this.getProxyList();

            WupLog.info("QubeWupBaseManager", "onConnectivityChanged -> isIpTimeOut = " + isIpTimeOut + "  apnType = " + now);

            // The list is fetched again when any one of these four conditions holds.
            if (isIpTimeOut || proxyList == null || proxyList.isEmpty() || isWifiIpChanged) {
                WupDebugLog.log("QubeWupBaseManager", "  onConnectivityChanged 数据为空，或超时 重新获取ip isIpTimeOut = " + isIpTimeOut);
                if (this.requestIpList() > 0) {
                    opUp = true;
                }
            } else {
                WupLog.info("QubeWupBaseManager", "onConnectivityChanged -> proxylist is alread cache");
            }
        }

        return opUp;
    }

    private int requestIpList() {
        return this.requestWupInfoByType(1001, null, null);
    }

    /**
     * Returns -1 when this type is already in flight or the request data could not be built.
     */
    private int requestWupInfoByType(final int operType, UserInfo userInfo, final WupResponseCallback callback) {
        int reqId = -1;
        if (!this.canRequest(operType)) {
            WupDebugLog.log(100, "QubeWupBaseManager", "requestWupInfoByType ->  该类型正在请求--取消 operType = " + operType);
        } else {
            WupRequest requestData = this.getRequestData(operType, userInfo);
            if (requestData == null) {
                WupDebugLog.log(100, "QubeWupBaseManager", "requestWupInfoByType -> 请求数据为空 operType =" + operType);
            } else {
                reqId = this.requestWup(requestData);

                // The in-flight flag is set only after the queue accepted the request, so a failed
                // send does not block later attempts.
                if (reqId > 0) {
                    this.setCmdTypeRequestState(operType, true);
                }
            }
        }
        return reqId;
    }

    /**
     * For operType 1000, userInfo must be non-null because its guid field is written; any other
     * operType builds no packet and returns null.
     */
    private WupRequest getRequestData(int operType, UserInfo userInfo) {
        WupLog.debug("QubeWupBaseManager", "getRequestDataByWupInfoType -> operType = " + operType);
        WupPacket packet = null;

        byte[] packetBytes = null;
        String funcName = null;

        switch (operType) {
        case 1000:
            userInfo.guid = this.getGuidBytes();
            packet = WupPacketBuilder.buildGuidReq(userInfo);
            break;
        case 1001:
            ArrayList ipTypes = new ArrayList();
            ipTypes.add(Integer.valueOf(1));
            ipTypes.add(Integer.valueOf(7));
            int apnIndex = NetworkUtil.getApnProxyIndex();
            // After too many failures (isFailTooMany) this flag is false in the IP list request.
            boolean ball = !this.isFailTooMany();

            WupLog.info("QubeWupBaseManager", " apnidex = " + apnIndex + "  wup anp type = " + WupPacketBuilder.getApnTypeName(apnIndex) + " ball = " + ball);
            packet = WupPacketBuilder.buildIpListReq(this.infoStore.getGuidBytes(), ipTypes, WupPacketBuilder.getApnTypeName(apnIndex),
                    WupPacketBuilder.getIpType(apnIndex), ball);
            break;
        default:
            break;
        }

        if (packet != null) {
            try {
                packetBytes = packet.encode();
                funcName = packet.getFuncName();
            } catch (Exception x) {
                WupLog.debug("QubeWupBaseManager", "packet encode exception, operType = " + operType);
                WupLog.debug("QubeWupBaseManager", x);
                x.printStackTrace();
            }
        }

        WupRequest requestData = null;
        // An encode failure or empty bytes makes this return null.
        if (packetBytes != null && packetBytes.length != 0) {
            requestData = new WupRequest();

            requestData.modelType = 1000;
            requestData.operType = operType;
            requestData.data = packetBytes;
            requestData.funcName = funcName;
            requestData.guid = this.infoStore.getGuidBytes();
        }

        return requestData;
    }

    // 应答errCode连续计数
    private void onRspCodeErrCounted(int modelType, int operType) {
        WupDebugLog.log(100, "QubeWupBaseManager", " onWupServiceRspCodeErr -- " + modelType + " : " + operType);

        // 判断ip列表
        synchronized (this.proxyLock) {
            if (this.context != null && ProxyUtil.isProxyEnabled(this.context)) {
                if (this.rspErrCountObj >= 2) {
                    WupDebugLog.log("QubeWupBaseManager", "  onWupServiceRspCodeErr -- " + "更换ip" + " 计数清空");
                    // 失败超过2次更换ip
                    this.proxyIndex++;
                    WupLog.warn("QubeWupBaseManager", "onWupServiceRspCodeErr mProxyIndex = " + this.proxyIndex);
                    this.rspErrCountObj = 0;
                } else {
                    // 失败次数加1
                    WupDebugLog.log("QubeWupBaseManager", "  onWupServiceRspCodeErr --" + "错误次数+1");
                    this.rspErrCountObj++;
                }
            }
        }
    }

    /**
     * 处理线程消息
     *
     * @param msg
     *            线程消息
     * @return 是否处理过
     */
    @Override
    public final boolean handleMessage(Message msg) {
        boolean isHandle = false;

        // what carries the request id and arg1 the message kind, so removeMessages(reqId) in
        // removeTimeout finds it.
        int reqId = msg.what;

        switch (msg.arg1) {
        // Runs on the timeout thread. Only a request that was still queued and could be cancelled
        // gets a delayed 122 report.
        case 121: {
            WupLog.debug("QubeWupBaseManager", "WupTimeoutThread -> timeout handleMessage -- cancel reqID =  " + reqId);
            WupRequestQueue queue = this.requestQueue;
            if (queue != null && queue.cancel(reqId)) {
                WupLog.warn("QubeWupBaseManager", "WupTimeoutThread -> timeout handleMessage -- foceCloseConnect reqID =  " + reqId);
                WupDebugLog.log(100, "QubeWupBaseManager", "WupTimeoutThread -> timeout handleMessage -- foceCloseConnect reqID =  " + reqId);

                this.initCallbackThread();
                this.onRequestTimeout(reqId);
            }
            break;
        }
        case 122: {

            // The task is looked up again after the 1000 ms delay; if it is gone, no error is
            // reported.
            WupRequestTask cancelTask = this.getTask(reqId);

            WupDebugLog.log(100, "QubeWupBaseManager", "WupTimeoutThread -> timeout handleMessage -- 强制回调 timeout err reqID =  " + reqId + "   cancelTask = " + cancelTask);
            if (cancelTask != null) {
                // isCallBack true makes handleRequestError report -4 whether or not the request is
                // still queued.
                this.handleRequestError(cancelTask.isForceClose(), cancelTask.getRequest(), -4, "network is timeout", true);
            }
            break;
        }
        default:
            break;
        }
        // Always false; both handlers use this object as their callback.
        return isHandle;
    }

    /**
     * 处理网络请求错误
     *
     * @param isForceClose
     *            是否是主动取消的
     * @param requestData
     *            请求数据
     * @param errType
     *            ，错误类型
     * @param description
     *            描述
     * @param isCallBack
     *            是否强制回调
     */
    private void handleRequestError(boolean isForceClose, WupRequest requestData, int errType, String description, boolean isCallBack) {

        // requestData must be non-null, since its reqId is read at once.
        WupRequestQueue queue = this.requestQueue;
        // The && binds first: report when the request is still queued, or when the caller demands
        // it.
        if (queue != null && queue.contains(requestData.reqId) || isCallBack) {
            this.onReceivedError(requestData, errType, description);
        }

        // Only errors -3 and -5 count; non-force-closed failures move proxyIndex, force-closed
        // ones move proxyErrIndex.
        if (errType == -3 || errType == -5) {
            if (!isForceClose) {
                this.onRspCodeErrCounted(requestData.modelType, requestData.operType);
            } else {
                this.onRspCodeErr(requestData.modelType, requestData.operType);
            }
        }
    }

    // the model and operation type of these requests are always 0 and 1
    public final int requestWup(int modelType, int operType, WupPacket rsp) {
        return requestWupWithTime(0, 1, rsp, 0L);
    }

    private int requestWupWithTime(int modelType, int operType, WupPacket rsp, long timeout) {
        // Passes a zero timeout and no callback down.
        return requestWupPacket(0, 1, rsp, null, 0L);
    }

    private synchronized int requestWupBytes(int refCode, int retryCount, byte[] reqPacket, WupResponseCallback callback, String signature, long timeout) {
        int resId = -1;
        // Null bytes give a negative id; nothing is queued.
        if (reqPacket == null) {
            WupLog.warn("QubeWupBaseManager", "requestWupNoRetry -> reqPacketBytes is empty");
            resId = nextErrReqId();
        } else {
            WupRequest requestData = new WupRequest();
            requestData.modelType = 0;
            requestData.operType = 1;
            requestData.data = reqPacket;
            // With a timeout of 0, onRequestStart arms the timeout to fire after 0 + 2000 = 2000
            // ms.
            requestData.timeout = 0L;
            requestData.funcName = signature;
            requestData.callback = null;

            resId = this.sendRequest(false, requestData);
        }
        return resId;
    }

    private synchronized int requestWupPacket(int modelType, int operType, WupPacket rsp, WupResponseCallback callback, long timeout) {
        int resId = -1;
        if (rsp == null) {
            WupLog.warn("QubeWupBaseManager", "requestWupNoRetry -> param is empty");
            resId = nextErrReqId();
        } else {
            byte[] packet;
            try {
                // An encode failure returns a negative id without queueing.
                packet = rsp.encode();
            } catch (Exception x) {
                x.printStackTrace();
                return nextErrReqId();
            }
            resId = requestWupBytes(0, 1, packet, null, rsp.getFuncName(), 0L);
        }
        return resId;
    }

    private void removeTimeout(int reqID) {
        WupDebugLog.log(100, "QubeWupBaseManager", "removeWupTimeoutRequest reqId = " + reqID);
        if (this.timeoutHandler != null) {
            // Clears only the pending 121 message for this id; a 122 already posted to
            // callbackHandler stays.
            this.timeoutHandler.removeMessages(reqID);
        }
    }

    @Override
    public final void onRequestStart(boolean isForceClose, WupRequest request) {
        // Makes sure the timeout handler exists, e.g. after release nulled it.
        this.initHandler();

        Message msg = this.timeoutHandler.obtainMessage(request.reqId);
        msg.arg1 = 121;

        WupLog.info("QubeWupBaseManager", "add wup timeout reqId=" + request.reqId + "  mFromModelType = " + request.modelType + "  operType= " + request.operType + " mTimeout = " + request.timeout);

        // Sends the Message to the Handler.
        this.timeoutHandler.sendMessageDelayed(msg, request.timeout + 2000L);
    }

    @Override
    public final void onRequestError(boolean isForceClose, WupRequest request, int errType, String description) {
        // The timeout is removed first so a 121 cannot fire for a request already reported.
        this.removeTimeout(request.reqId);
        this.handleRequestError(isForceClose, request, errType, description, false);
    }

    @Override
    public final void onRequestSuccess(boolean isForceClose, WupRequest requestData, byte[] packet) {
        this.removeTimeout(requestData.reqId);

        WupRequestQueue queue = this.requestQueue;
        // A request the timeout has already cancelled is no longer queued, so its late response is
        // dropped.
        boolean isExist = queue != null ? queue.contains(requestData.reqId) : false;

        if (isExist) {
            if (packet != null) {
                this.onReceivedAllData(requestData, packet);
            } else {
                // A missing body is reported as error -2.
                this.onReceivedError(requestData, -2, " data is empty");
            }
        }
    }

    /**
     * Created once and kept until release. Its handler callback is this object, so its 122
     * messages come back through handleMessage off the timeout looper.
     */
    private void initCallbackThread() {
        if (this.callbackHandler == null) {
            WupLog.info("QubeWupBaseManager", "initWupTimeoutCallBackThread");
            this.callbackThread = new HandlerThread("WupTimeoutCallback");
            this.callbackThread.start();

            this.callbackHandler = new Handler(this.callbackThread.getLooper(), this);
        }
    }

    private void onRequestTimeout(int requestId) {
        // Without a callback handler, no timeout error is delivered.
        if (this.callbackHandler != null) {
            WupLog.info("QubeWupBaseManager", "onWupRequestTimeout -> reqId = " + requestId);
            Message m = this.callbackHandler.obtainMessage(requestId);
            m.arg1 = 122;
            this.callbackHandler.sendMessageDelayed(m, 1000L);
        }
    }

    public final String getGuid() {
        return this.infoStore.getGuid();
    }

    public final byte[] getGuidBytes() {
        return this.infoStore.getGuidBytes();
    }

    private void syncWupInfo() {
        // Nothing is saved unless the GUID is valid.
        if (WupInfoStore.isGuidValid(this.getGuid())) {
            File infoFile = WupFileUtil.getCacheFile(this.context);
            // The full info is written only when the cache file is missing; if getCacheFile
            // returns null it is skipped, but the GUID is still written.
            if (infoFile != null && !infoFile.exists()) {
                WupDebugLog.log("QubeWupBaseManager", "  syncWupInfo 将内存数据写入缓存");
                this.infoStore.save(this.context);
            } else {
                WupDebugLog.log("QubeWupBaseManager", "  syncWupInfo 用户信息文件存在，不重复保存");
            }
            this.infoStore.writeGuid(this.infoStore.getGuidBytes(), this.context);
        } else {
            WupDebugLog.log("QubeWupBaseManager", "  syncWupInfo guid不合法，不重复保存");
        }
    }

    private void checkGuid() {
        WupLog.info("QubeWupBaseManager", "checkGuid");

        WupDebugLog.log("QubeWupBaseManager", "checkGuid " + " = 强制检查guid");

        // An invalid GUID triggers a request with the listener's user info; a valid one is synced
        // to storage.
        if (!this.isGuidValid()) {
            WupDebugLog.log("QubeWupBaseManager", "  checkGuid " + " = 发送获取guid命令");
            if (this.listener != null) {
                this.requestGuid(this.listener.getUserInfo());
            }
        } else {
            WupDebugLog.log("QubeWupBaseManager", "checkGuid " + " = 强制检查guid " + " -> guid合法判断是否保存当前内存信息");
            this.syncWupInfo();
        }
    }

    public final int requestGuid(UserInfo userInfo) {
        // Returns 0 when nothing is sent because of isManagerGuid or a valid GUID, -1 when a GUID
        // request is already in flight, else the new request id.
        int retId = 0;

        if (this.isManagerGuid && !this.isGuidValid()) {
            retId = this.requestWupInfoByType(1000, userInfo, null);
        } else {
            WupLog.info("QubeWupBaseManager", "requestGuid -> no send wup : mIsManagerGuid = " + this.isManagerGuid);
        }
        return retId;
    }

    private boolean canRequest(int operType) {
        boolean canReq = true;
        // Only operTypes 1000 and 1001 can be refused; all others may always be sent.
        if (this.guidRequesting && operType == 1000 || this.ipRequesting && operType == 1001) {
            canReq = false;
        }
        return canReq;
    }

    private void setCmdTypeRequestState(int operType, boolean state) {
        WupLog.warn("QubeWupBaseManager", "setCmdTypeRequestState -> cmdType - state " + operType + " - " + state);

        // Only the two internal types have flags; other types are ignored.
        switch (operType) {
        case 1000:
            this.guidRequesting = state;
            break;
        case 1001:
            this.ipRequesting = state;
            break;

        default:
            break;
        }
    }

    private boolean isGuidValid() {
        return WupInfoStore.isGuidValid(this.getGuid());
    }
}
