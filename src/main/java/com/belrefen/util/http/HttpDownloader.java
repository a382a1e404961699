/*
 * Wraps FileDownloader for callers already off the main thread: it calls run directly, not start,
 * so download blocks until the transfer ends.
 */
package com.belrefen.util.http;

import java.io.File;

/**
 * Downloads a URL into a file on the calling thread.
 */
public class HttpDownloader {

    /**
     * Saves url into file; listener (may be null) hears about it on the main thread. Returns true
     * when the whole file arrived; otherwise no file is left.
     */
    public boolean download(String url, File file, DownloadTask.Listener listener) {
        FileDownloader downloader = new FileDownloader(url, file);
        downloader.setListener(listener);
        return downloader.run();
    }
}
