package com.tencent.remote.wup.task;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The tasks under way by request id, each run on a pool thread. A task leaves the queue when it
 * ends; a cancelled one stays, closed by force, until the queue is cleared, so that its timeout
 * can still be reported.
 */
public final class WupRequestQueue {
    private final HashMap tasks = new HashMap();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public final synchronized void add(final WupRequestTask task) {
        this.tasks.put(task.getRequest().reqId, task);
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
                finish(task);
            }
        });
    }

    private synchronized void finish(WupRequestTask task) {
        if (!task.isForceClose()) {
            this.tasks.remove(task.getRequest().reqId);
        }
    }

    public final synchronized WupRequestTask get(int reqId) {
        return (WupRequestTask) this.tasks.get(reqId);
    }

    /**
     * True while the request is under way and not cancelled.
     */
    public final synchronized boolean contains(int reqId) {
        WupRequestTask task = get(reqId);
        return task != null && !task.isForceClose();
    }

    /**
     * Closes the request by force; false when it already ended or was cancelled.
     */
    public final synchronized boolean cancel(int reqId) {
        if (!contains(reqId)) {
            return false;
        }
        get(reqId).forceClose();
        return true;
    }

    public final synchronized void clear() {
        for (Iterator it = this.tasks.values().iterator(); it.hasNext();) {
            ((WupRequestTask) it.next()).forceClose();
        }
        this.tasks.clear();
        this.executor.shutdown();
    }
}
