/*
 * Handles taps on Umeng push notifications. When the app is in the foreground, launchApp routes
 * the message itself using its extra map. Otherwise Umeng launches the app and the message is
 * stored in HomePageManager.pushMessage. URL messages open WebViewActivity, and custom-action and
 * open-activity messages do nothing.
 */
package com.ixberix.tiku.funds.config;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrefen.common.util.AppUtils;
import com.belrefen.home.adapter.HomePageManager;
import com.ixberix.tiku.funds.GliveDetailsActivity;
import com.ixberix.tiku.funds.TikuActivity;
import com.ixberix.tiku.funds.WebViewActivity;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

public class PushClickHandler extends UmengNotificationClickHandler {


    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {

    }

    @Override
    public void launchApp(Context context, UMessage msg) {
        // The foreground check uses a fixed package name string, so it must be changed if the
        // application id changes.
        if (AppUtils.isAppForeground(context, "com.ixberix.tiku.funds")) { //前台推送跳转
            dispatchMessage(context, msg);
        } else { //后台推送跳转
            super.launchApp(context, msg);
            HomePageManager.getInstance().pushMessage = msg;
        }
    }

    @Override
    public void openActivity(Context context, UMessage msg) {
    }

    @Override
    public void openUrl(Context context, UMessage msg) {
        // A null or empty url does nothing. FLAG_ACTIVITY_NEW_TASK is required because context
        // need not be an Activity.
        String url = msg.url;
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }


    /**
     * Reads the type from extra key t, and a missing or non-digit value stops silently. For
     * example, t "2" opens WebViewActivity with u as the url, t "14" needs a non-empty gliveUrl,
     * and any other number, say 7, opens TikuActivity with KEY 182.
     */
    private void dispatchMessage(Context context, UMessage msg) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);

        Map<String, String> extra = msg.extra;

        if (!extra.containsKey("t")) {  //type不存在
            return;
        }

        String typeString = extra.get("t");

        if (!AppUtils.isDigits(typeString)) { //type非数字
            return;
        }
        int type = Integer.parseInt(typeString);

        String data = null;

        switch (type) {
            case 2: //跳url
                intent.setClass(context, WebViewActivity.class);
                // The class is set even when u is absent, so WebViewActivity then opens with a
                // null url.
                data = extra.get("u");
                intent.putExtra("url", data);
                break;
            case 13: //跳直播
                if (extra.containsKey("liveId")) {

                }
                break;

            case 14: //JS录播页
                data = extra.get("gliveUrl");
                if (!AppUtils.isNullOrEmpty(data)) {
                    intent.setClass(context, GliveDetailsActivity.class);
                    intent.putExtra("gliveUrl", data);
                }

                break;


            default:
                intent.putExtra("KEY", (short) 182);
                intent.setClass(context, TikuActivity.class);
                break;
        }

        // 未设置目标页面时不跳转
        if (intent.getComponent() != null) {
            // Only reached when a case set a class; type 13 never does, and type 14 does only with
            // a non-empty gliveUrl.
            context.startActivity(intent);
        }
    }
}
