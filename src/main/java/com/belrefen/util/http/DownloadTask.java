/*
 * start hands run to the shared worker pool; run posts onStart, calls the subclass's transfer,
 * then posts exactly one of onCancel, onError or onComplete. Every listener call goes through
 * post, which uses the main Handler and does nothing while no listener is set, so the listener
 * must be set before start.
 */
package com.belrefen.util.http;

import android.util.Log;

/**
 * A download run on a worker thread by {@link #start()}; its {@link Listener} hears about it on
 * the main thread.
 */
public abstract class DownloadTask {

    public interface Listener {
        void onStart();

        void onProgress(long current, long total);

        void onComplete();

        void onError(Exception e);

        void onCancel();
    }

    private Listener listener;
    private volatile boolean cancelled;
    private volatile boolean done;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        BaseTask.WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                DownloadTask.this.run();
            }
        });
    }

    /** Does the download on the calling thread; true when it completed. */
    boolean run() {
        // Reset at the start of each run, so only a cancel made while the run is going takes
        // effect.
        cancelled = false;
        done = false;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        Exception error = null;
        try {
            transfer();
        } catch (Exception e) {
            Log.w("DownloadTask", "download failed", e);
            error = e;
        }
        done = true;
        final Exception failure = error;
        // Cancel wins over an error: a transfer that threw after a cancel still reports onCancel.
        // Both values are copied to finals so the posted call sees them as they were here.
        final boolean stopped = cancelled;
        post(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    listener.onCancel();
                } else if (failure != null) {
                    listener.onError(failure);
                } else {
                    listener.onComplete();
                }
            }
        });
        // HttpDownloader returns this to its caller.
        return !stopped && failure == null;
    }

    /** Stops the download at its next chunk. */
    public void cancel() {
        cancelled = true;
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    /** True once the download has ended, whatever the outcome. */
    public boolean isDone() {
        return done;
    }

    /**
     * Posted once per chunk, so a large file queues many main-thread calls.
     */
    protected void publishProgress(final long current, final long total) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(current, total);
            }
        });
    }

    /** Does the work on the calling thread, checking isCancelled between chunks. */
    protected abstract void transfer() throws Exception;

    private void post(Runnable call) {
        if (listener != null) {
            BaseTask.MAIN.post(call);
        }
    }
}
