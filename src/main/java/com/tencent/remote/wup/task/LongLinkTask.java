/*
 * Queues WUP requests on a send thread and sends them in one batch over a shared WupConnection,
 * with a second thread for requests the connection wants delayed. Callers add requests with
 * addRequest and trigger sending with start; both post to the same handler, so every request added
 * before start is queued when the flush runs. Each request is stamped with the default request's
 * routing fields before sending, and results return through onResponse.
 */
package com.tencent.remote.wup.task;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.remote.wup.util.WupDebugLog;
import com.tencent.remote.wup.util.WupLog;

import java.util.ArrayList;
import java.util.List;

public final class LongLinkTask extends WupRequestTask implements Handler.Callback {
    private static final int MSG_REQUEST_ADD_QUEUE = 1;
    private static final int MSG_REQUEST_FLUSH_QUEUE = 2;
    private static final int MSG_REQUEST_SINGLE = 3;
    private Handler sendHandler;
    private HandlerThread sendThread;
    private Handler delayHandler;
    private HandlerThread delayThread;
    /**
     * Raw list of WupRequest; handleMessage appends to it on the send thread, and flushCache or
     * run take from the front.
     */
    private List pendingTasks;
    private WupRequest defaultTask;

    /**
     * The default request gives the address, model and oper of every queued one.
     */
    public LongLinkTask(Context context, WupRequest defaultTask, WupCallback listener) {
        super(context, defaultTask, listener, defaultTask.url);
        this.defaultTask = defaultTask;
        this.pendingTasks = new ArrayList();
    }

    /**
     * Creates the threads on first use, then hands the request to the send thread instead of
     * touching pendingTasks from the caller's thread.
     */
    public final void addRequest(WupRequest request) {
        initHandlers();
        this.sendHandler.obtainMessage(MSG_REQUEST_ADD_QUEUE, request).sendToTarget();
    }

    @Override
    protected final void prepareTask() {
        applyTimeout(super.currentRequest);
    }

    @Override
    protected final void onCleared() {

    }

    @Override
    protected final void createWorker() {
        if (this.connection == null) {
            this.connection = new WupConnection();
        }
    }

    /**
     * Sends only the oldest queued request through the parent's run, after stamping defaults on
     * it; an empty queue makes this do nothing.
     */
    @Override
    public final void run() {
        WupLog.info("QubeWupLongLinkTask", "run");
        if (pendingTasks != null && !pendingTasks.isEmpty()) {
            super.currentRequest = (WupRequest) pendingTasks.remove(0);
            applyDefaults(super.currentRequest);
            super.run();
        }
    }

    /**
     * Unlike applyTimeout, overwrites the routing fields unconditionally, so a queued request's
     * own model, oper, url or reqId never survive; only a positive timeout is kept.
     */
    private void applyDefaults(WupRequest request) {
        if (defaultTask != null && request != null) {
            request.modelType = defaultTask.modelType;
            request.operType = defaultTask.operType;
            request.extra = defaultTask.extra;
            request.options = defaultTask.options;
            request.url = defaultTask.url;
            request.reqId = defaultTask.reqId;
            if (request.timeout <= 0) {
                // 60000 * 10 = 600000 ms, so a zero or negative timeout becomes ten minutes.
                request.timeout = 60000 * 10;
            }
        }
    }

    /**
     * Drains the whole queue in insertion order; runs on the send thread via
     * MSG_REQUEST_FLUSH_QUEUE.
     */
    private void flushCache() {
        if (this.delayHandler == null) {
            ensureHandlers();
        }
        WupLog.info("QubeWupLongLinkTask", "run");
        WupDebugLog.log(100, "QubeWupLongLinkTask",
                "发送请求     ModelType = " + super.currentRequest.modelType + " mOperType = " + super.currentRequest.operType + "  mreqId = " + super.currentRequest.reqId + "  url: " + super.currentRequest.url);
        createWorker();
        // Size is read once and index 0 removed each pass, so 3 queued requests mean exactly 3
        // removals; no add can interleave because adds are handled on this same thread.
        int size = this.pendingTasks.size();
        for (int i = 0; i < size; i++) {
            WupLog.info("QubeWupLongLinkTask", "onSendService -> mCacheData size = " + size + "  index = " + i);
            WupRequest request = (WupRequest) this.pendingTasks.remove(0);
            applyDefaults(request);
            // Requests the connection flags for delay are sent 150 ms later on the delay thread
            // through sendTask. The rest are sent at once on this thread.
            if (this.connection.needsDelay(request)) {
                // Sent later on the delay thread
                Message delayMsg = this.delayHandler.obtainMessage(MSG_REQUEST_SINGLE, request);
                this.delayHandler.sendMessageDelayed(delayMsg, 150L);
            } else {
                sendTask(request);
            }
        }
    }

    /**
     * Runs on whichever thread handled the message, sends through the shared connection and passes
     * the result together with its request to onResponse.
     */
    private void sendTask(WupRequest request) {
        RequestData requestData = this.connection.send(request);
        onResponse(requestData, request);
    }

    @Override
    public final void release() {
        // Queued add and flush messages are dropped before the threads quit, and fields are nulled
        // so a later addRequest or start builds fresh threads.
        if (this.sendHandler != null) {
            this.sendHandler.removeMessages(MSG_REQUEST_ADD_QUEUE);
            this.sendHandler.removeMessages(MSG_REQUEST_FLUSH_QUEUE);
            this.sendHandler = null;
        }

        if (this.sendThread != null) {
            this.sendThread.quit();
            this.sendThread = null;
        }

        if (this.delayHandler != null) {
            this.delayHandler.removeMessages(MSG_REQUEST_SINGLE);
            this.delayHandler = null;
        }

        if (this.delayThread != null) {
            this.delayThread.quit();
            this.delayThread = null;
        }
        super.release();
    }

    @Override
    public final void handleResponse(byte[] data, WupRequest request) {
        applyTimeout(request);
        super.handleResponse(data, request);
    }

    /**
     * Posted after any earlier addRequest messages on the same handler, so the flush sees them
     * all.
     */
    public final void start() {
        initHandlers();
        this.sendHandler.sendEmptyMessage(MSG_REQUEST_FLUSH_QUEUE);
    }

    private void initHandlers() {
        if (this.sendThread == null) {
            this.sendThread = new HandlerThread("QubeWupLongLinkTask : " + getTaskName(), -1);
            this.sendThread.start();
        }
        if (this.sendThread.getLooper() != null && this.sendHandler == null) {
            this.sendHandler = new Handler(this.sendThread.getLooper(), this);
        }
        if (this.delayThread == null) {
            this.delayThread = new HandlerThread("QubeWupLongLinkTask : " + getTaskName(), -1);
            this.delayThread.start();
        }
        if (this.delayThread.getLooper() != null && this.delayHandler == null) {
            this.delayHandler = new Handler(this.delayThread.getLooper(), this);
        }
    }

    private void ensureHandlers() {
        if (this.sendThread == null || this.delayHandler == null) {
            initHandlers();
        }
    }

    /**
     * Fills model and oper from the default request only when modelType is zero or negative,
     * defaults the timeout as applyDefaults does, and enables the listener's timeout for this
     * request.
     */
    private void applyTimeout(WupRequest request) {
        if (request == null) {
            WupLog.error("QubeWupLongLinkTask", "startTimeout taskData is null");
            return;
        }
        if (this.defaultTask != null && request.modelType <= 0) {
            request.modelType = this.defaultTask.modelType;
            request.operType = this.defaultTask.operType;
        }
        if (request.timeout <= 0) {
            request.timeout = 60000 * 10;
        }
        if (super.listener != null) {
            super.listener.setTimeoutEnabled(true, request);
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // One callback serves both handlers: add and flush messages run on the send thread, single
        // sends on the delay thread.
        switch (msg.what) {
            case MSG_REQUEST_ADD_QUEUE:
                pendingTasks.add((WupRequest) msg.obj);
                break;
            case MSG_REQUEST_FLUSH_QUEUE:
                flushCache();
                break;
            case MSG_REQUEST_SINGLE:
                sendTask((WupRequest) msg.obj);
                break;
            default:
                break;
        }
        return false;
    }
}
