package com.belrefen.util.http;

/**
 * Receives the body of {@link FileDownloader#download(DownloadListener2)} as it arrives, on the
 * downloading thread.
 */
public interface DownloadListener2 {

    /** len bytes of data that start at offset in the whole file. */
    void onDataReceived(byte[] data, int len, long offset);

    /** -3 when the whole body arrived, -2 when it was cancelled, -1 when it failed. */
    void onDownloadFinished(short result);
}
