/*
 * Runs one request per start(). The worker takes the params from load or getParams, sends them
 * through send, works the reply through process and parseResult, then posts the tag to the
 * listener on the main thread. The static RUNNING and PENDING sets follow tags across all tasks as
 * a request moves from sent to waiting for the main thread. cancel and stop only set flags, which
 * both threads check.
 */
package com.belrefen.util.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * A form request sent through {@link HttpUtil} on a worker thread. The subclass sets {@link #url}
 * and gives the params in {@link #getParams()}, parses the whole reply in {@link #parseResult},
 * and the listener then hears the task's tag on the main thread. A failed request skips the
 * parse, so the task's own fields tell the listener what came back.
 */
public abstract class BaseTask {

    /**
     * Shared with DownloadTask and HttpTask; a cached pool starts a thread when none is idle, so
     * tasks run side by side with no fixed cap.
     */
    static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Tags of the requests that are out, and of the replies waiting for the main thread. */
    private static final Set<Short> RUNNING = Collections.synchronizedSet(new HashSet<Short>());
    /**
     * Keyed by tag alone, so two tasks with the same tag share one entry and whichever removes it
     * first clears it for both.
     */
    private static final Set<Short> PENDING = Collections.synchronizedSet(new HashSet<Short>());

    /** Where the request goes; set in the constructor or in getParams. */
    protected String url;

    /** 1 sends a GET with the params in the query; any other value a form POST. */
    protected int mode;

    /** A place for a subclass to keep the params it returns from getParams. */
    protected Map<String, String> requestParams;

    private final BackListener listener;
    private final short tag;
    private Map<String, String> loaded;
    /**
     * volatile because cancel and stop set these on the caller's thread while the worker and the
     * main thread read them.
     */
    private volatile boolean cancelled;
    private volatile boolean stopped;
    private volatile boolean finished;

    public BaseTask(BackListener listener, short tag) {
        this.listener = listener;
        this.tag = tag;
    }

    /** Called on the worker thread before the request is sent, unless load() called it already. */
    protected abstract Map<String, String> getParams();

    /** Called on the worker thread with the reply's body; not called when the request failed. */
    protected abstract void parseResult(String reply) throws JSONException;

    /**
     * Works a reply (null when the request failed) through the parse hook on the worker thread
     * and returns the value the listener gets.
     */
    protected short process(String reply) {
        if (reply != null) {
            try {
                parseResult(reply);
            } catch (Exception e) {
                Log.w("BaseTask", "could not parse the reply of " + url, e);
            }
        }
        return tag;
    }

    /**
     * Builds the request now: getParams is called here instead of on the worker, so later changes
     * to the task's state do not reach the request.
     */
    public void load() {
        loaded = getParams();
    }

    public void start() {
        // Resetting the flags lets the same task be started again after a cancel or a finished
        // run.
        cancelled = false;
        stopped = false;
        finished = false;
        RUNNING.add(tag);
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                work();
            }
        });
    }

    private void work() {
        String reply = null;
        try {
            reply = send(loaded != null ? loaded : getParams());
        } catch (Exception e) {
            Log.w("BaseTask", "request to " + url + " failed", e);
        }
        // A task stopped while its request was out ends here: no parse, no post, and finished
        // stays false.
        if (stopped) {
            return;
        }
        // Parsing comes before the post, so the listener reads fields already set; the tag moves
        // from RUNNING to PENDING only after the parse.
        final short back = process(reply);
        RUNNING.remove(tag);
        PENDING.add(tag);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                PENDING.remove(tag);
                finished = true;
                // Checked again on the main thread, because cancel or stop may come after the post
                // was queued.
                if (!cancelled && !stopped && listener != null) {
                    listener.onTaskBack(back);
                }
            }
        });
    }

    private String send(Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null) {
            params = new HashMap<>();
        }
        if (mode != 1) {
            return HttpUtil.postForString(url, params);
        }
        StringBuilder query = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
            if (param.getValue() != null) {
                query.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            separator = '&';
        }
        return HttpUtil.fetchStringWithCookies(query.toString(), null);
    }

    /** The listener will not hear from this task; a request already out still gets parsed. */
    public void cancel() {
        cancelled = true;
    }

    /** Stops the work as well: a reply that has not been parsed yet is dropped. */
    public void stop() {
        stopped = true;
        RUNNING.remove(tag);
    }

    public boolean isCancelled() {
        return cancelled || stopped;
    }

    /** True once the reply has reached the main thread. */
    public boolean isFinished() {
        return finished;
    }

    /** Takes the tag out of the registry of requests that are out. */
    public static void removeRunning(short tag) {
        RUNNING.remove(tag);
    }

    /** Takes the tag out of the registry of replies waiting for the main thread. */
    public static void removePending(short tag) {
        PENDING.remove(tag);
    }
}
