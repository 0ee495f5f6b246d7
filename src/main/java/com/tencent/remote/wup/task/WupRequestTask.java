/*
 * Runs one request on the calling thread. It tells the listener it is starting, creates a
 * connection once, posts the packet and checks the reply, gunzipping it when flagged, before
 * passing the bytes to handleResponse. Subclasses can hook prepareTask, createWorker,
 * handleResponse and onCleared. forceClose, called from another thread, closes the connection so a
 * blocked send fails. Every listener call carries the force-close flag, so the callback can tell a
 * cancel from a real failure.
 */
package com.tencent.remote.wup.task;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Runs one request: tells the listener it starts, posts the packet through the connection and
 * hands back the reply, or error -2 for an empty reply, -3 when it could not be sent or read, -5
 * for an HTTP status other than 200.
 */
public class WupRequestTask implements Runnable {
    protected Context context;
    protected WupRequest currentRequest;
    protected WupCallback listener;
    protected WupConnection connection;
    /**
     * Volatile so the pool thread running run() sees a close set from another thread.
     */
    private volatile boolean forceClose = false;

    public WupRequestTask(Context context, WupRequest request, WupCallback listener, String url) {
        this.context = context;
        this.currentRequest = request;
        this.listener = listener;
        // The url is written into the request itself, which is where WupConnection.send reads it
        // from.
        request.url = url;
    }

    protected void prepareTask() {
        this.listener.onRequestStart(this.forceClose, this.currentRequest);
    }

    protected void createWorker() {
        // The connection is kept across runs, so running the task again reuses it.
        if (this.connection == null) {
            this.connection = new WupConnection();
        }
    }

    protected void onCleared() {
    }

    @Override
    public void run() {
        prepareTask();
        createWorker();
        onResponse(this.connection.send(this.currentRequest), this.currentRequest);
    }

    protected final void onResponse(RequestData response, WupRequest request) {
        // Status is checked before the body. The connection's -1 becomes -3, and any other non-200
        // status, for example 404, becomes -5.
        if (response != null && response.retCode != 200) {
            this.listener.onRequestError(this.forceClose, request, response.retCode < 0 ? -3 : -5,
                    "http status " + response.retCode);
        } else if (response == null || response.data == null || response.data.length == 0) {
            this.listener.onRequestError(this.forceClose, request, -2, "data is empty");
        } else {
            byte[] data = response.data;
            // Either compression flag on the reply triggers gunzip.
            if (response.isCompressGzip() || response.isContentGzip()) {
                try {
                    data = WupConnection.readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
                } catch (IOException e) {
                    this.listener.onRequestError(this.forceClose, request, -3, "bad gzip data");
                    // Returning here keeps handleResponse from running after the error has been
                    // reported.
                    return;
                }
            }
            handleResponse(data, request);
        }
    }

    public void handleResponse(byte[] data, WupRequest request) {
        this.listener.onRequestSuccess(this.forceClose, request, data);
    }

    public final boolean isForceClose() {
        return this.forceClose;
    }

    public final WupRequest getRequest() {
        return this.currentRequest;
    }

    protected final String getTaskName() {
        return this.currentRequest == null ? "" : this.currentRequest.funcName;
    }

    /**
     * Marks the task closed by force and drops its request under way.
     */
    final void forceClose() {
        this.forceClose = true;
        // release closes the connection, so a send still under way fails with retCode -1.
        release();
    }

    public void release() {
        if (this.connection != null) {
            this.connection.close();
        }
        onCleared();
    }
}
