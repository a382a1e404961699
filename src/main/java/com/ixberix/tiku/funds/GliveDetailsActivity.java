/*
 * Shows the web page named by the intent extra "gliveUrl" in an X5 WebView, with a back button and
 * a share button in the title bar. The share link, title and text also come from intent extras,
 * read in onCreate. Page scripts call an object named "android", backed by WechatJsBridge, which
 * passes each JSON string to update as task 34 or 35. update parses that string, reports an
 * analytics event, and for task 34 also copies the WeChat id and opens WeChat.
 */
package com.ixberix.tiku.funds;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belrefen.common.framework.BaseFragmentActivity;
import com.belrefen.common.framework.TitleBarHelper;
import com.belrefen.common.util.AppDirUtil;
import com.belrefen.common.util.AppUmengStats;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.UmengStats;
import com.belrefen.util.WeChatHelper;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.mob.MobSDK;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GliveDetailsActivity extends BaseFragmentActivity implements View.OnClickListener, UIEventListener {

    /**
     * Filled in onCreate from intent extras; each may be null if the caller left the extra out.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareContent;

    private void share() {

        // Sharing needs a title and a link; when either is missing the tap does nothing and no
        // event is reported. A null shareContent is allowed.
        if (AppUtils.isNullOrEmpty(shareTitle) || AppUtils.isNullOrEmpty(shareUrl)) {
            return;
        }

        MobSDK.init(this);
        final OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // Uses app_icon.png from the app's "img" directory; this code does not check that the file
        // exists.
        oks.setImagePath(new File(AppDirUtil.getDir(this, "img"), "app_icon.png").getAbsolutePath());
        oks.setTitle(shareTitle);
        oks.setTitleUrl(shareUrl);
        oks.setText(shareContent);
        oks.setUrl(shareUrl);
        oks.setComment("");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(shareUrl);
        oks.show(this);

        // Counted when the share panel is shown, whether or not the user goes on to share.
        AppUmengStats.reportEventWithType(this, "share_total", "glive_room");
    }

    @Override

    public void onClick(View v) {
        // Both title bar buttons share this listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.gen_btn_topleft:
                finish();
                break;
            case R.id.gen_btn_topright:
                share();
                break;
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glive_details);
        // On API 19 and above, top_view is set to exactly the status bar height; below that it
        // keeps its layout size.
        if(Build.VERSION.SDK_INT >= 19){
            View topView = findViewById(R.id.top_view);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,getStatusBarHeight());
            topView.setLayoutParams(params);
        }
        UmengStats.reportSimpleEvent(this, "gliveDetalis");

        findViewById(R.id.gen_btn_topleft).setOnClickListener(this);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.home_title_group);

        // Its clicks reach onClick, which shares only for the id gen_btn_topright.
        TextView tv = (TextView) TitleBarHelper.addRightText(this, rl, R.string.gen_txt_share);
        tv.setTextColor(getResources().getColor(R.color.gen_txt_title));
        tv.setOnClickListener(this);
        Intent intent = getIntent();
        // Passed to loadUrl as is; a missing extra gives null.
        String url = intent.getStringExtra("gliveUrl");

        shareUrl = intent.getStringExtra("gliveShareUrl");
        shareTitle = intent.getStringExtra("gliveShareTitle");
        shareContent = intent.getStringExtra("gliveShareContent");

        WebView wv = (WebView) findViewById(R.id.glive_details_webview);
        WebSettings webSetting = wv.getSettings();
        // Scripts must run for the page to call the bridge.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDefaultTextEncodingName("UTF-8");
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setUseWideViewPort(true);//设定支持viewport
        webSetting.setLoadWithOverviewMode(true);   //自适应屏幕
        webSetting.setDomStorageEnabled(true);
        // The mixed-content setting exists only from Lollipop on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(0);
        }
        // Registered before loadUrl, because a WebView makes an added object visible only from the
        // next page load.
        wv.addJavascriptInterface(new WechatJsBridge(this), "android");
        wv.loadUrl(url);
    }


    /**
     * Static, so it keeps no hidden link to the activity; its only link is the listener passed in.
     * addWechat maps to code 34 and checkTeacherWechat to code 35, each with the raw JSON string
     * as the only argument.
     */
    private static class WechatJsBridge {
        private UIEventListener listener;

        public WechatJsBridge(UIEventListener uiEventListener) {
            listener = uiEventListener;
        }

        @JavascriptInterface
        public void addWechat(String json) {
            // A null listener makes the call a no-op.
            if (null != listener) {
                listener.update((short) 34, json);
            }
        }

        @JavascriptInterface
        public void checkTeacherWechat(String json) {
            if (null != listener) {
                listener.update((short) 35, json);
            }
        }
    }

    @Override
    public void update(short taskId, Object... args) {
        switch (taskId) {
            case 34:
                // With no arguments nothing happens. Malformed JSON is printed and dropped, so no
                // event is sent and WeChat is not opened.
                if (args.length != 0) {
                    try {
                        JSONObject json = new JSONObject((String) args[0]);
                        // optString gives "" for missing keys. For example
                        // {"meetingId":"m1","wechat":"abc"} reports m1 and then copies and opens
                        // WeChat with abc.
                        UmengStats.reportEventWithType(this, "living_add_weixin", json.optString("meetingId"));
                        String wechat = json.optString("wechat");
                        WeChatHelper.copyAndOpenWeChat(this, wechat);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 35:
                if (args.length != 0) {
                    try {
                        JSONObject json = new JSONObject((String) args[0]);
                        // This code only reports the event; it takes no WeChat action.
                        UmengStats.reportEventWithType(this, "living_check_weixin", json.optString("meetingId"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
    }
}
