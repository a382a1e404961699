/*
 * Holds the bookkeeping for one download. DownloadManager fills it from a database record and
 * updates it from its HTTP callback. It has only plain accessors and no logic of its own, so
 * keeping the state, handler and progress consistent with each other is the manager's job.
 */
package com.ixberix.xutils;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * One download the DownloadManager keeps: the record id and key (fileName, the lesson's source
 * key such as "sewise_..."), where it comes from and goes to, its state and the bytes so far.
 */
public class DownloadInfo {

    private long id;
    /**
     * The running xUtils request, or null when nothing was started for it in this process;
     * DownloadManager checks for null before it cancels or reuses one.
     */
    private HttpHandler<File> handler;
    /**
     * Follows the handler's state while the download runs, and is the value DownloadManager writes
     * back to the record's state column.
     */
    private HttpHandler.State state;
    private String downloadUrl;
    private String fileName;
    private String fileSavePath;
    /**
     * The bytes received so far: first the length of the file already on disk, then whatever each
     * onLoading call reports.
     */
    private long progress;
    /**
     * The total size, known only once onLoading reports a total or the download has succeeded.
     */
    private long fileLength;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public HttpHandler<File> getHandler() {
        return handler;
    }

    public void setHandler(HttpHandler<File> handler) {
        this.handler = handler;
    }

    public HttpHandler.State getState() {
        return state;
    }

    public void setState(HttpHandler.State state) {
        this.state = state;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }
}
