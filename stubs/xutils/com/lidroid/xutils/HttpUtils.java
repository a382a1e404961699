// Stand-in for xUtils 2's HttpUtils (xUtils 2 is not served by any registry): the download call.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs requests on a shared pool of worker threads (3 unless configured). */
public class HttpUtils {

    private static ExecutorService executor = Executors.newFixedThreadPool(3);
    private static int poolSize = 3;

    public HttpUtils configRequestThreadPoolSize(int size) {
        synchronized (HttpUtils.class) {
            if (size > 0 && size != poolSize) {
                poolSize = size;
                executor = Executors.newFixedThreadPool(size);
            }
        }
        return this;
    }

    /**
     * Downloads url to the file target. autoResume continues a partly downloaded file with a Range
     * request; autoRename renames it after the server's Content-Disposition file name.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume,
                                      boolean autoRename, RequestCallBack<File> callback) {
        // Each download is tried once here. xUtils 2 retries failed requests, three times by
        // default.
        HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, autoRename,
                callback);
        executor.execute(handler);
        return handler;
    }
}
