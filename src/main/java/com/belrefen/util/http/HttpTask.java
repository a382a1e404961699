/*
 * execute runs prepare, the request and checkResponse in that order on the shared worker pool, and
 * posts the tag to the listener only when checkResponse returns true. Unlike BaseTask, it has no
 * parse step apart from checkResponse and no tag registry.
 */
package com.belrefen.util.http;

import android.util.Log;

import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;

/**
 * A request that hands its whole reply to the subclass. {@link #prepare()} sets {@link #url} and
 * returns the form params for a POST, or null for a GET that sends and collects the cookies in
 * {@link #list}. {@link #checkResponse} reads the reply (null when the request failed) on a worker
 * thread; when it returns true the listener hears the task's tag on the main thread.
 */
public abstract class HttpTask {

    protected String url;

    /** Cookies sent with a GET; the server's cookies are added to it. */
    protected List<Cookie> list;

    private final BackListener listener;
    private final short tag;
    private volatile boolean cancelled;

    public HttpTask(BackListener listener, short tag) {
        this.listener = listener;
        this.tag = tag;
    }

    protected abstract Map<String, String> prepare();

    protected abstract boolean checkResponse(String reply) throws JSONException;

    public void execute() {
        // Reset so the task can be executed again after a cancel.
        cancelled = false;
        BaseTask.WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                work();
            }
        });
    }

    private void work() {
        boolean report = false;
        try {
            Map<String, String> params = prepare();
            // A null map from prepare picks the GET with cookies; any map, even an empty one,
            // picks the POST.
            String reply = params == null ? HttpUtil.fetchStringWithCookies(url, list)
                    : HttpUtil.postForString(url, params);
            report = checkResponse(reply);
        } catch (Exception e) {
            Log.w("HttpTask", "request to " + url + " failed", e);
        }
        if (!report) {
            return;
        }
        BaseTask.MAIN.post(new Runnable() {
            @Override
            public void run() {
                // cancel blocks only this call; the request and checkResponse still run.
                if (!cancelled && listener != null) {
                    listener.onTaskBack(tag);
                }
            }
        });
    }

    /** The listener will not hear from this task. */
    public void cancel() {
        cancelled = true;
    }
}
