// Stand-in for xUtils 2's HttpHandler (xUtils 2 is not served by any registry): one download over
// HTTP to a file, resumed with a Range request when the file is partly there.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A running request. It is WAITING until a worker takes it, STARTED once connected, LOADING while
 * bytes arrive, then SUCCESS, FAILURE or CANCELLED. Callbacks reach the current RequestCallBack on
 * the main thread.
 */
public class HttpHandler<T> implements Runnable {

    /** The request's state; value() is what the download records store. */
    public enum State {
        WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * An unknown value gives null in this stub, unlike xUtils 2, whose State.valueOf falls
         * back to FAILURE.
         */
        public static State valueOf(int value) {
            for (State s : values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return null;
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"?([^\";]+)\"?");

    private final String url;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private volatile RequestCallBack<T> callBack;
    private volatile State state = State.WAITING;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public HttpHandler(String url, String target, boolean autoResume, boolean autoRename,
                RequestCallBack<T> callBack) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
    }

    public State getState() {
        return state;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    public void setRequestCallBack(RequestCallBack<T> callBack) {
        this.callBack = callBack;
    }

    /** Stops the request; the part downloaded so far stays for a later resume. */
    public void cancel() {
        if (cancelled || state == State.SUCCESS || state == State.FAILURE) {
            return;
        }
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
        if (state == State.WAITING) {
            state = State.CANCELLED;
            post(new Event() {
                @Override
                void deliver(RequestCallBack<T> cb) {
                    cb.onCancelled();
                }
            });
        }
    }

    /**
     * Nothing happens until some thread calls run() in this stub, unlike xUtils 2, where HttpUtils
     * starts the handler itself on its own thread pool and returns it already running.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (cancelled) {
            return;
        }
        state = State.STARTED;
        post(new Event() {
            @Override
            void deliver(RequestCallBack<T> cb) {
                cb.onStart();
            }
        });
        File file = new File(target);
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long existing = autoResume && file.exists() ? file.length() : 0;
            // Only a plain GET over HttpURLConnection with fixed timeouts and at most a Range
            // header is sent in this stub, unlike xUtils 2, which sends the caller's request
            // method, headers and parameters through its HTTP client.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            connection = c;
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (existing > 0) {
                c.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = c.getResponseCode();
            if (code == 416 && existing > 0) {
                // the file is complete already
                c.disconnect();
                succeed(file, 200, existing);
                return;
            }
            if (code >= 300) {
                String reason = c.getResponseMessage();
                c.disconnect();
                throw new HttpException(code, reason);
            }
            boolean append = code == 206;
            if (!append) {
                existing = 0;
            }
            long length = c.getContentLength();
            final long total = length < 0 ? -1 : length + existing;
            state = State.LOADING;
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            long current = existing;
            long lastReport = 0;
            try {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (cancelled) {
                        break;
                    }
                    out.write(buf, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    RequestCallBack<T> cb = callBack;
                    if (cb != null && now - lastReport >= cb.getRate()) {
                        lastReport = now;
                        reportLoading(total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
                c.disconnect();
            }
            if (cancelled) {
                cancelled();
                return;
            }
            reportLoading(total < 0 ? current : total, current);
            if (autoRename) {
                file = rename(file, c.getHeaderField("Content-Disposition"));
            }
            succeed(file, code, current);
        } catch (final Exception e) {
            if (cancelled) {
                cancelled();
                return;
            }
            state = State.FAILURE;
            final HttpException error = e instanceof HttpException ? (HttpException) e
                    : new HttpException(e);
            post(new Event() {
                @Override
                void deliver(RequestCallBack<T> cb) {
                    cb.onFailure(error, String.valueOf(e.getMessage()));
                }
            });
        }
    }

    private void reportLoading(final long total, final long current) {
        post(new Event() {
            @Override
            void deliver(RequestCallBack<T> cb) {
                cb.onLoading(total, current, false);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void succeed(File file, int code, long length) {
        state = State.SUCCESS;
        final ResponseInfo<T> info = new ResponseInfo<T>((T) file, code, length);
        post(new Event() {
            @Override
            void deliver(RequestCallBack<T> cb) {
                cb.onSuccess(info);
            }
        });
    }

    private void cancelled() {
        state = State.CANCELLED;
        post(new Event() {
            @Override
            void deliver(RequestCallBack<T> cb) {
                cb.onCancelled();
            }
        });
    }

    private static File rename(File file, String disposition) {
        if (disposition == null) {
            return file;
        }
        Matcher m = FILE_NAME.matcher(disposition);
        if (!m.find()) {
            return file;
        }
        File named = new File(file.getParentFile(), m.group(1));
        return file.renameTo(named) ? named : file;
    }

    private void post(final Event event) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                RequestCallBack<T> cb = callBack;
                if (cb != null) {
                    event.deliver(cb);
                }
            }
        });
    }

    private abstract class Event {
        abstract void deliver(RequestCallBack<T> cb);
    }
}
