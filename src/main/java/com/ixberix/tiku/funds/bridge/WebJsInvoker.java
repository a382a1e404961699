/*
 * Builds a JavaScript call string from a function name and arguments, then runs it in the WebView.
 * On API 19 and newer it uses evaluateJavascript, and the result can come back through the
 * callback; on older versions it loads a javascript: URL and never calls the callback. This class
 * runs the script on the caller's thread, and subclasses decide otherwise.
 */
package com.ixberix.tiku.funds.bridge;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.webkit.ValueCallback;

import com.belrefen.common.util.StringUtils;
import com.tencent.smtt.sdk.WebView;

/**
 * WebJSInvoker
 *
 * 执行js
 */

public abstract class WebJsInvoker {

    private WebView webView;

    WebJsInvoker(WebView webView) {
        this.webView = webView;
    }

    /**
     * Joins the arguments with " , ", inserting those StringUtils.isJson accepts as they are and
     * wrapping the rest in double quotes, e.g. abc and {"k":1} give "abc" , {"k":1}.
     */
    private String joinArgs(String... args) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (!StringUtils.isJson(arg)) {
                sb.append("\"");
                sb.append(arg);
                sb.append("\"");
            } else {
                sb.append(arg);
            }
            if (i != args.length - 1) {
                sb.append(" , ");
            }
        }
        return sb.toString();
    }

    private void loadUrl(String js) {
        webView.loadUrl(js);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void evaluateScript(String js, final ValueCallback<String> callback) {
        // Adapts the platform ValueCallback to the X5 one; with a null callback the result is
        // discarded.
        webView.evaluateJavascript(js, new com.tencent.smtt.sdk.ValueCallback<String>() {
            @Override public void onReceiveValue(String code) {
                if (callback != null) callback.onReceiveValue(code);
            }
        });
    }

    public void invoke(String js, ValueCallback<String> callback) {
        Log.i("Info", "js:" + js);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateScript(js, callback);
        } else {
            loadUrl(js);
        }
    }

    /**
     * invoke script
     * @param function :eg. login
     * @param args :params
     */
    public void invoke(String function, final ValueCallback<String> callback, String... args) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:").append(function);
        // Null or empty args give an empty call, e.g. function login with no args becomes
        // javascript:login().
        sb.append(args == null || args.length == 0 ? "()" : "(" + joinArgs(args) + ")");
        invoke(sb.toString(), callback);
    }

    /**
     * invoke script
     * @param function :eg. login
     * @param args :params
     */
    public void invoke(String function, String... args){
        // Passes a null callback, so any value the script returns is dropped.
        invoke(function, null, args);
    }
}
