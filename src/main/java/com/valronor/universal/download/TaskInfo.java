/*
 * Mutable record of one download, which DownLoadManager fills and updates from its worker thread
 * and passes to listeners.
 */
package com.valronor.universal.download;

/**
 * A download task of DownLoadManager.
 */
public class TaskInfo {

    private String taskID;
    private String fileName;
    private String url;
    private String filePath;        //完成后的文件路径
    private long fileSize;          //总大小, -1 when unknown
    private long downFileSize;      //已下载大小
    private boolean onDownloading;  //排队或下载中

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownFileSize() {
        return downFileSize;
    }

    public void setDownFileSize(long downFileSize) {
        this.downFileSize = downFileSize;
    }

    public boolean isOnDownloading() {
        return onDownloading;
    }

    public void setOnDownloading(boolean onDownloading) {
        this.onDownloading = onDownloading;
    }

    /**
     * 0-100
     */
    public int getProgress() {
        // Multiplying before dividing keeps precision: 1500000 of 4000000 gives 37. An unknown
        // total of -1, or a total of 0, gives 0, and the product stays in long arithmetic for
        // large files.
        return fileSize > 0 ? (int) (downFileSize * 100 / fileSize) : 0;
    }
}
