/*
 * Both modes share open, which sets the timeouts and the optional Range header and rejects any
 * status but 200 or 206. download streams into a DownloadListener2 and ends with one of the
 * FINISHED, CANCELLED or FAILED codes. transfer, driven by DownloadTask.run, writes into the file
 * and posts progress. Both loops check the cancel flag after each read.
 */
package com.belrefen.util.http;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL. Built with a file, {@link #start()} saves it there in the background and
 * reports through a {@link DownloadTask.Listener}. Built with the URL alone, the caller asks for
 * the size with {@link #connect()}, may pick a byte range, and takes the body in chunks with
 * {@link #download(DownloadListener2)} on its own thread.
 */
public class FileDownloader extends DownloadTask {

    private static final short FINISHED = -3;
    private static final short CANCELLED = -2;
    private static final short FAILED = -1;

    private final String url;
    private final File file;
    private long contentLength;
    private long rangeStart;
    /**
     * With rangeStart at 0, -1 means no range, because open sends the header only when rangeEnd is
     * at least rangeStart.
     */
    private long rangeEnd = -1;

    public FileDownloader(String url) {
        this(url, null);
    }

    public FileDownloader(String url, File file) {
        this.url = url;
        this.file = file;
    }

    /** Asks the server for the body's size; see {@link #getContentLength()}. */
    public void connect() {
        contentLength = HttpUtil.getContentLength(url);
    }

    /** The size found by connect, 0 when it could not be had. */
    public long getContentLength() {
        return contentLength;
    }

    /** Asks for bytes start to end, both included. */
    public void setRange(long start, long end) {
        rangeStart = start;
        rangeEnd = end;
    }

    /** Hands the body to listener chunk by chunk on this thread, then tells it how it ended. */
    public void download(DownloadListener2 listener) {
        short result = FINISHED;
        HttpURLConnection connection = null;
        try {
            connection = open();
            // A 206 reply starts at the requested start; a 200 means the server ignored the range
            // and sent the whole body from byte 0. e.g. setRange(1000, 1999) with a 206 gives
            // offset 1000, then 1000 plus each chunk's length.
            long offset = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL ? rangeStart : 0;
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Once cancel is seen, the chunk just read is dropped instead of being handed on.
                if (isCancelled()) {
                    result = CANCELLED;
                    break;
                }
                listener.onDataReceived(buffer, count, offset);
                offset += count;
            }
        } catch (IOException e) {
            Log.w("FileDownloader", "download of " + url + " failed", e);
            result = FAILED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        listener.onDownloadFinished(result);
    }

    /** Saves the body into the file; a failed or cancelled download leaves no file behind. */
    @Override
    protected void transfer() throws IOException {
        // Needs the file given to the constructor; the parent directories are made first so
        // FileOutputStream can create the file.
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        HttpURLConnection connection = open();
        boolean complete = false;
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(file)) {
            // HttpURLConnection gives -1 when the server sends no length, and that -1 reaches
            // onProgress as total.
            long total = connection.getContentLength();
            long current = 0;
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                if (isCancelled()) {
                    // Returning while complete is still false makes the finally block delete the
                    // partial file.
                    return;
                }
                out.write(buffer, 0, count);
                current += count;
                publishProgress(current, total);
            }
            complete = true;
        } finally {
            connection.disconnect();
            if (!complete) {
                file.delete();
            }
        }
    }

    private HttpURLConnection open() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(30 * 1000);
        // e.g. setRange(0, 499) sends bytes=0-499, the first 500 bytes.
        if (rangeEnd >= rangeStart) {
            connection.setRequestProperty("Range", "bytes=" + rangeStart + "-" + rangeEnd);
        }
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " for " + url);
        }
        return connection;
    }
}
