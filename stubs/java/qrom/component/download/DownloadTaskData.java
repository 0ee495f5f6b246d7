/*
 * Stand-in for the download component, which can't be had here: one download task. State 0 is
 * waiting, 1 started, 2 in progress, 3 finished, 4 failed, 5 stopped.
 */
package qrom.component.download;

public class DownloadTaskData implements Cloneable {
    private int taskId;
    private String url;
    private String name;
    private String fileName;
    private String saveDir;
    private int appType;
    private volatile int state;

    public int getTaskId() {
        return taskId;
    }

    void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    /**
     * A copy of the task as it stands now, for a listener; the manager keeps the live task.
     */
    DownloadTaskData snapshot() {
        try {
            return (DownloadTaskData) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
