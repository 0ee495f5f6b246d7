/*
 * Stand-in for the download component, which can't be had here: the listener its manager tells.
 */
package qrom.component.download;

public interface QRomDownloadListener {

    void onTaskStateChanged(DownloadTaskData data);
}
