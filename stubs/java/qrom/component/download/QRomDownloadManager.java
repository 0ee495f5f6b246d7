/*
 * Stand-in for the download component, which can't be had here. It downloads a task's URL into
 * saveDir/fileName on a pool thread and tells the task's listener and observers each state
 * (0 waiting, 1 started, 2 in progress, 3 finished, 4 failed), each as a copy of the task at that
 * state. One manager serves one application.
 */
package qrom.component.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class QRomDownloadManager {
    private static QRomDownloadManager instance;

    private final Context context;
    private final List<DownloadTaskData> tasks = new CopyOnWriteArrayList<DownloadTaskData>();
    private final List<Object[]> observers = new CopyOnWriteArrayList<Object[]>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private int nextTaskId = 1;

    private QRomDownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized QRomDownloadManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new QRomDownloadManager(application);
        }
        return instance;
    }

    /**
     * Starts the download now; with overwrite, a file already at the task's path is replaced.
     */
    public synchronized void startDownloadAtOnce(final DownloadTaskData data, final boolean overwrite,
            QRomDownloadListener listener) {
        data.setTaskId(nextTaskId++);
        data.setState(0);
        tasks.add(data);
        addTaskObserver(data.getTaskId(), listener);
        notifyState(data, 0);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(data, overwrite);
            }
        });
    }

    private void download(DownloadTaskData data, boolean overwrite) {
        File file = new File(data.getSaveDir(), data.getFileName());
        HttpURLConnection connection = null;
        try {
            if (overwrite) {
                file.delete();
            }
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(data.getUrl()).openConnection();
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            notifyState(data, 1);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
                notifyState(data, 2);
            }
            out.close();
            in.close();
            notifyState(data, 3);
        } catch (IOException e) {
            file.delete();
            notifyState(data, 4);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void notifyState(DownloadTaskData data, int state) {
        data.setState(state);
        DownloadTaskData snapshot = data.snapshot();
        for (Object[] observer : observers) {
            if ((Integer) observer[0] == data.getTaskId()) {
                ((QRomDownloadListener) observer[1]).onTaskStateChanged(snapshot);
            }
        }
    }

    /**
     * The latest task for this URL, or null.
     */
    public DownloadTaskData getTaskDataByUrl(String url) {
        DownloadTaskData found = null;
        for (DownloadTaskData data : tasks) {
            if (data.getUrl() != null && data.getUrl().equals(url)) {
                found = data;
            }
        }
        return found;
    }

    public List<DownloadTaskData> getTaskDataByTaskType(int appType) {
        List<DownloadTaskData> found = new ArrayList<DownloadTaskData>();
        for (DownloadTaskData data : tasks) {
            if (data.getAppType() == appType) {
                found.add(data);
            }
        }
        return found;
    }

    public void addTaskObserver(int taskId, QRomDownloadListener listener) {
        for (Object[] observer : observers) {
            if ((Integer) observer[0] == taskId && observer[1] == listener) {
                return;
            }
        }
        observers.add(new Object[] {taskId, listener});
    }
}
