/*
 * Keeps one shared invoker bound to the most recent non-null WebView passed in. Every script runs
 * on the main thread; a call from any other thread is posted to the main looper and re-enters
 * invoke there.
 */
package com.ixberix.tiku.funds.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.tencent.smtt.sdk.WebView;

/**
 * 执行js
 */

public class WebJsSingleton extends WebJsInvoker {

    private static WebJsSingleton instance;
    private WebView webView;

    private Handler handler = new Handler(Looper.getMainLooper());

    private WebJsSingleton(WebView webView) {
        super(webView);
        this.webView = webView;
    }

    /**
     * A different non-null WebView replaces the instance. A null argument keeps the current
     * instance, or on the very first call creates one with no WebView. The check is repeated
     * inside the lock so two racing threads do not both build one.
     */
    public static WebJsSingleton getInstance(WebView webView) {
        if (instance == null || (webView != null && instance.webView != webView)) {
            synchronized (WebJsSingleton.class) {
                if (instance == null || (webView != null && instance.webView != webView)) {
                    instance = new WebJsSingleton(webView);
                }
            }
        }
        return instance;
    }

    private void postInvoke(final String js, final ValueCallback callback) {
        handler.post(new Runnable() {
            @Override public void run() {
                invoke(js, callback);
            }
        });
    }

    @Override
    public void invoke(String js, ValueCallback<String> callback) {
        // A call made off the main thread returns at once, and the script runs later when the
        // posted runnable calls back into this method.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            postInvoke(js, callback);
        } else {
            super.invoke(js, callback);
        }
    }

}
