/*
 * Exposes methods that page JavaScript in the WebView can call, and turns most of them into a
 * UIEventListener event: a short code plus, where given, the name of a JavaScript callback the
 * host should answer. The calls that carry a callback name drop out silently when the listener is
 * null or the name is null or empty, so the page gets no reply. Two calls bypass the listener: one
 * opens a chat, and one starts a WeChat share.
 */
package com.ixberix.tiku.funds.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.belrefen.account.share.WechatShareHelper;
import com.belrefen.common.util.AppUtils;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.tencent.smtt.sdk.WebView;
import com.xiaoneng.chat.ChatHelper;

/**
 * 注册JS全局函数
 */
public class JsInterface {

    private WebView webView;
    private Context context;

    private UIEventListener callback;


    private Handler handler = new Handler(Looper.getMainLooper());

    public JsInterface(WebView webView, Context context, UIEventListener callback) {
        this.webView = webView;
        this.context = context;
        this.callback = callback;
    }

    @JavascriptInterface
    public void openActivity(String name) {
        switch (name) {
            case "MyOrderActivity":
                break;
        }
    }


    /**
     * Sends code 98 with no payload and does nothing when no listener was given.
     */
    @JavascriptInterface
    public void openLogin() {
        if (callback != null) {
            callback.update((short) 98);
        }
    }

    /**
     * 关闭当前页面
     */
    @JavascriptInterface
    public void dismiss() {
        // Uses the same code 101 as the one-argument overload but always sends an empty string.
        if (callback != null) {
            callback.update((short) 101, "");
        }
    }

    /**
     * Unlike dismiss(), a null or empty value sends nothing, so the host is never told to close.
     */
    @JavascriptInterface
    public void dismiss(String success) {
        if (callback != null && !AppUtils.isNullOrEmpty(success)) {
            callback.update((short) 101, success);
        }
    }


    /**
     * This and the similar methods below differ only in their code (102 here, then 104, 96, 89,
     * 88, 103 and 85); the host is left to call back into the page by the given name.
     */
    @JavascriptInterface
    public void needFlag(String callbackName) {
        if (callback != null && !AppUtils.isNullOrEmpty(callbackName)) {
            callback.update((short) 102, callbackName);
        }
    }

    @JavascriptInterface
    public void needGDAccount(String callbackName) {
        if (callback != null && !AppUtils.isNullOrEmpty(callbackName)) {
            callback.update((short) 104, callbackName);
        }
    }

    @JavascriptInterface
    public void needGDToken(String callbackName) {
        if (callback != null && !AppUtils.isNullOrEmpty(callbackName)) {
            callback.update((short) 96, callbackName);
        }
    }

    @JavascriptInterface
    public void needGDStudentId(String callbackName) {
        if (callback != null && !AppUtils.isNullOrEmpty(callbackName)) {
            callback.update((short) 89, callbackName);
        }
    }

    @JavascriptInterface
    public void webInfo(String callbackName) {
        if (callback != null && !AppUtils.isNullOrEmpty(callbackName)) {
            callback.update((short) 88, callbackName);
        }
    }

    /**
     * Runs even without a listener and passes a fixed tag string as the source.
     */
    @JavascriptInterface
    public void kjEventConsult() {
        ChatHelper.startChat(context, "Android_H5\u771f\u9898\u5206\u4eab");
    }

    /**
     * Neither argument is checked, so a null callback name is passed to the helper unchanged.
     */
    @JavascriptInterface
    public void jjEventShare(String callbackName, int shareType) {
        new WechatShareHelper(context, callbackName, shareType).startShare();
    }

    @JavascriptInterface
    public void flagTimeOut(String callbackName) {
        if (callback != null && !AppUtils.isNullOrEmpty(callbackName)) {
            callback.update((short) 103, callbackName);
        }
    }

    @JavascriptInterface
    public void openWechat(String callbackName) {
        if (callback != null && !AppUtils.isNullOrEmpty(callbackName)) {
            callback.update((short) 85, callbackName);
        }
    }


}
