/*
 * Loads a URL from intent extras in a Tencent smtt WebView and acts as the native side of the
 * page's script bridge. Static builders put url, title, type and ad extras on an intent. onCreate
 * reads them, configures the view and loads the page with a version header; in token mode it also
 * appends the user's tokens. Page requests arrive as notify codes in update, which may load URLs,
 * set share data, start login flows or store a callback name. onResume later answers those
 * callbacks through callJs once login flags are set. Dialer links, archives and downloads are
 * handed to system components.
 */
package com.ixberix.tiku.funds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import com.tencent.smtt.sdk.DownloadListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.TitleBarHelper;
import com.belrefen.common.util.AppDirUtil;
import com.belrefen.common.util.AppUmengStats;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.FileUtil;
import com.belrefen.common.util.Logger;
import com.belrefen.common.util.StatusBarUtil;
import com.belrefen.common.util.ToastUtils;
import com.belrefen.common.util.UmengStats;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.util.AppStateManager;
import com.belrefen.util.WeChatHelper;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.tiku.funds.bridge.JsInterface;
import com.ixberix.tiku.funds.bridge.WechatAuthHandler;
import com.mob.MobSDK;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class WebViewActivity extends Activity implements View.OnClickListener, DownloadListener, UIEventListener, Runnable {

    /**
     * Every download the page starts is queued as an APK through downloadApk, whatever its mime
     * type.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        downloadApk(url);
    }

    /**
     * When fromWhich equals this value, the access and refresh tokens are appended to the URL,
     * both on the first load and on token reloads.
     */
    public static final Short FROM_WHICH_TOKEN = 1; // 带有accesstoken来源

    private String url;
    private String title;
    private short fromWhich;
    private byte sort;
    private byte type;
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String shareImage;
    private TextView titleView;
    private long studyStartTime;
    private String advType;
    private String adFrom;
    private boolean adTitleSet;
    private WebView webView;
    /**
     * Extra HTTP headers for the initial and token loads; it holds only the version entry.
     */
    private HashMap<String, String> map;
    /**
     * Set by code 98. The next resume in token mode reloads the page with fresh tokens and clears
     * this flag.
     */
    private boolean reloadOnResume = false;

    /**
     * Each finished load of one fixed page address adds an entry here. The back button steps back
     * one extra time per entry.
     */
    private List<String> visitedUrls = new ArrayList<>();

    private ProgressBar progressBar;
    private FrameLayout containerLayout;
    private ImageView backButton;
    private RelativeLayout titleBar;

    /**
     * The share URL falls back to the page url, and sharing stops if both are empty. If either the
     * text or the title is missing, both are taken from string resources. The icon under the app's
     * img directory is used when no image was given.
     */
    private void share() {
        if (AppUtils.isNullOrEmpty(shareUrl)) {
            shareUrl = url;
        }
        if (AppUtils.isNullOrEmpty(shareUrl)) {
            return;
        }

        if (AppUtils.isNullOrEmpty(shareContent) || AppUtils.isNullOrEmpty(shareTitle)) {
            Resources res = getResources();
            shareContent = res.getString(R.string.share_ads_content);
            shareTitle = res.getString(R.string.share_ads_title);
        }

        // The Mob SDK is initialised before OnekeyShare is built and shown.
        MobSDK.init(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        if (AppUtils.isNullOrEmpty(shareImage)) {
            oks.setImagePath(new File(AppDirUtil.getDir(this, "img"), "app_icon.png").getAbsolutePath());
        }

        oks.setTitle(shareTitle);
        oks.setTitleUrl(shareUrl);
        oks.setText(shareContent);
        oks.setUrl(shareUrl);
        oks.setComment("");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(shareUrl);

        oks.show(this);
        AppUmengStats.reportEventWithType(this, "share_total", "web_ads");
    }

    private DownloadManager downloadManager;

    private void downloadApk(String downloadUrl) {
        // The file goes to the app's external Downloads directory with the APK mime type, and a
        // notification appears on completion.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setMimeType("application/vnd.android.package-archive");
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "jijincongye");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadManager.enqueue(request);
    }

    public static final void open(String url, Activity activity) {
        start(url, null, activity);
    }

    /**
     * Runs a page function by name with one string argument. The name must be a dotted chain of
     * JavaScript identifiers, or nothing runs. The argument is JSON-quoted, so a null param
     * becomes an empty string literal. For example, name app.done with param success loads
     * javascript:app.done("success").
     */
    private void callJs(String jsMethodName, String param) {
        if (webView == null || AppUtils.isNullOrEmpty(jsMethodName)) {
            return;
        }
        if (!jsMethodName.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
            return;
        }
        String format = "javascript:%s(%s)";
        webView.loadUrl(String.format(format, jsMethodName, JSONObject.quote(param == null ? "" : param)));
    }

    /**
     * None of the builders set sort or fromWhich, so pages opened through them read 0 for both: no
     * token mode and no study timing.
     */
    public static final void start(String url, String title, Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.setClass(activity, WebViewActivity.class);
        activity.startActivity(intent);
    }

    /**
     * These extras become advType and adFrom. An advType of showGif reveals the chat button.
     */
    public static final void startAdvert(String url, String advType,
                                         String adFrom, Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("shenCeAdvType", advType);
        intent.putExtra("shenCeAdaFrom", adFrom);
        intent.setClass(activity, WebViewActivity.class);
        activity.startActivity(intent);
    }

    private String pendingCallback;
    private String pendingLoginCallback;

    /**
     * Takes callback_name from the JSON in the first argument as pendingCallback, then opens the
     * account page. onResume calls that callback with success once AppStateManager.active is set.
     * Cast or parse failures are only printed.
     */
    private void requestLogin(Object... objs) {
        if (objs.length < 1) {
            return;
        }
        try {
            String param = (String) objs[0];
            JSONObject jsonObject = new JSONObject(param);
            pendingCallback = jsonObject.optString("callback_name");
            AccountActivity.startPage(this, (short) 21);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 hides the title bar and makes onCreate disable clicks and set UTF-8. It also lets the
     * WebView load any link that shouldOverrideUrlLoading does not catch earlier.
     */
    public static final void startTyped(String url, Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("type", (byte) 1);
        intent.setClass(activity, WebViewActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Created on first use by code 89, 96 or 102 and shared by all three.
     */
    private WechatAuthHandler jsBridge;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);
        StatusBarUtil.setStatusBarMode(this, true);

        // Offline, the screen closes before the webView field is assigned, which is why onDestroy
        // checks it for null.
        if (!AppUtils.isNetworkConnected(this)) {
            new ToastUtils(this).showResource(R.string.gen_network_error);
            finish();
            return;
        }

        adTitleSet = false;
        View webView = findViewById(R.id.web_view);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        type = intent.getByteExtra("type", (byte) 0);
        sort = intent.getByteExtra("sort", (byte) 0);
        fromWhich = intent.getShortExtra("fromWhich", (short) 0);
        advType = intent.getStringExtra("shenCeAdvType");
        adFrom = intent.getStringExtra("shenCeAdaFrom");

        if (advType != null && advType.equals("showGif")) {
            findViewById(R.id.gif_ask).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.gif_ask).setOnClickListener(this);

        findViewById(R.id.gen_btn_topleft_close).setOnClickListener(this);

        containerLayout = (FrameLayout) findViewById(R.id.fl_container);
        titleBar = (RelativeLayout) findViewById(R.id.web_titlebar);
        titleView = (TextView) findViewById(R.id.web_title);
        backButton = (ImageView) findViewById(R.id.gen_btn_topleft);
        backButton.setOnClickListener(this);

        if (type == 0) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }

        map = new HashMap<>();
        map.put("version", "4.8");

        this.webView = (WebView) findViewById(R.id.web_view);

        progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);

        WebSettings settings = this.webView.getSettings();
        settings.setUseWideViewPort(true);// 将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        String userAgentString = settings.getUserAgentString();
        // Renames the platform word and appends a suffix: a user agent containing Android 9 ends
        // up containing TKOfFund_Android 9 and ending with _app_version_4.8.
        userAgentString = userAgentString.replace("Android", "TKOfFund_Android") + "_app_version_4.8";
        settings.setUserAgentString(userAgentString);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Page scripts reach JsInterface through the global name android.
        this.webView.addJavascriptInterface(new JsInterface(this.webView, this, this), "android");
        if (type == 1) {
            this.webView.setClickable(false);
            this.webView.setAddStatesFromChildren(false);
            settings.setDefaultTextEncodingName("utf-8");
        }

        this.webView.setWebViewClient(new PageWebViewClient());
        this.webView.setWebChromeClient(new ProgressChromeClient());
        this.webView.setDownloadListener(this);

        if (TextUtils.isEmpty(url)) {
            finish();
        } else if (!url.startsWith("http")) {
            url = "https://" + url;
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // Token mode builds the query by plain concatenation onto url, using the tokens User.me()
        // holds at this moment.
        if (fromWhich == FROM_WHICH_TOKEN) {
            String tokenUrl = url + "?Accesstoken=" + User.me().getAccesstoken() + "&Refreshtoken="
                    + User.me().getRefreshtoken();
            Logger.info("url=====" + url);
            this.webView.loadUrl(tokenUrl, map);
        } else {
            this.webView.loadUrl(url, map);
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();

        // webView stays null when onCreate returned early for lack of network.
        if (webView == null) {
            return;
        }
        // Loading stops before the cache, history and form data are cleared; the view is paused
        // and destroyed last.
        webView.stopLoading();
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.destroyDrawingCache();
        webView.onPause();
        webView.destroy();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.gif_ask:
                com.xiaoneng.chat.ChatHelper.startChat(this);
                break;
            case R.id.gen_btn_topleft:
                // With page history, the view goes back once, then once more for each recorded
                // entry while removing it; one entry means two steps back. Without history, the
                // case falls through to the close branch and the screen finishes.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    // 删除访问过的url
                    while (visitedUrls.size() > 0) {
                        this.webView.goBack();
                        visitedUrls.remove(0);
                    }
                    return;
                }
            case R.id.gen_btn_topleft_close:
                finish();
                break;
            case R.id.gen_btn_topright:
                share();
            default:
                break;
        }
    }

    @Override
    public void run() {
        // Runs from the titleBar post scheduled by code 88 when share info arrives. It adds a
        // share text on the right of the title bar and routes its clicks to onClick.
        TextView share = TitleBarHelper.addRightText(this, titleBar, R.string.gen_txt_share);
        share.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Screens with sort 3 log study time. A pause saves a record from studyStartTime, and both
        // pause and resume restart the clock.
        if (sort == 3) {
            FileUtil.saveStudyRecord(this, User.me().getStudentId(), 4, studyStartTime);
            studyStartTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (sort == 3) {
            studyStartTime = System.currentTimeMillis();
        }

        // The login-success path runs first and also clears flagW, so at most one pending callback
        // is answered per resume.
        if (AppStateManager.getInstance().active) {
            AppStateManager.getInstance().active = false;
            callJs(pendingCallback, "success");

            pendingCallback = null;
            TikuSession.getInstance().flagW = false;
        }

        if (TikuSession.getInstance().flagW) {
            TikuSession.getInstance().flagW = false;
            // The student flag is sent only when present. Otherwise pendingLoginCallback is kept,
            // although flagW is already cleared.
            if (!AppUtils.isNullOrEmpty(User.me().getStudentFlag())) {
                callJs(pendingLoginCallback, User.me().getStudentFlag());

                pendingLoginCallback = null;
            }
        }

        // Rebuilds the token URL from the current user, so a login started by code 98 takes effect
        // on return.
        if (fromWhich == FROM_WHICH_TOKEN && reloadOnResume) {
            reloadOnResume = false;
            String tokenUrl = url + "?Accesstoken=" + User.me().getAccesstoken() + "&Refreshtoken=" + User.me().getRefreshtoken();
            webView.loadUrl(tokenUrl, map);
            Logger.info("resume--url=====" + url);
        }
    }

    @Override
    public void update(short notifyCode, Object... broadcaseObjs) {
        switch (notifyCode) {
            case 26504:
                if (broadcaseObjs.length > 0 && webView != null) {
                    webView.loadUrl((String) broadcaseObjs[0]);
                }
                break;

            // Parses page info JSON. webTitle replaces title, which stops onPageFinished from
            // using the page's own title. shareInfo fills the share fields and schedules run 100
            // ms later. Bad JSON is ignored.
            case 88:
                if (broadcaseObjs.length < 1) {
                    return;
                }
                final String jsTitle = (String) broadcaseObjs[0];
                try {
                    JSONObject titleJson = new JSONObject(jsTitle);
                    title = titleJson.optString("webTitle");
                    JSONObject shareJson = titleJson.optJSONObject("shareInfo");
                    if (shareJson != null) {
                        shareTitle = shareJson.optString("shareTitle");
                        shareContent = shareJson.optString("shareContent");
                        shareUrl = shareJson.optString("shareURL");
                        shareImage = shareJson.optString("shareImgURL");

                        titleBar.postDelayed(this, 100);
                    }

                    if (!AppUtils.isNullOrEmpty(advType)) {
                        if (!adTitleSet) {
                            adTitleSet = true;
                        }
                    }

                } catch (Exception e) {
                }
                break;
            // Reads the weChat id from the JSON, reports the event, copies the id and opens
            // WeChat. An empty id or bad JSON does nothing.
            case 85:
                if (broadcaseObjs.length < 1) {
                    return;
                }
                final String jsWechat = (String) broadcaseObjs[0];
                try {
                    final String wechat = (new JSONObject(jsWechat)).optString("weChat");
                    if (!AppUtils.isNullOrEmpty(wechat)) {
                        UmengStats.reportEventWithType(this, "living_add_weixin", "adv");
                        WeChatHelper.copyAndOpenWeChat(this, wechat);
                    }
                } catch (Exception e) {
                }

                break;

            case 86:
            case 87:
                break;

            // Stores callback_name as pendingLoginCallback for onResume, then opens the account
            // page.
            case 103:
                if (broadcaseObjs.length < 1) {
                    return;
                }
                try {
                    final String authJson = (String) broadcaseObjs[0];
                    final JSONObject jsonObject = new JSONObject(authJson);
                    pendingLoginCallback = jsonObject.optString("callback_name");

                    AccountActivity.startPage(this, (short) 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 104:
                requestLogin(broadcaseObjs);
                break;

            // Marks the page for a token reload on resume, then opens the account page.
            case 98:
                reloadOnResume = true;
                AccountActivity.startPageWithSource(this, (short) 1, (short) 200);
                break;

            case 89:
                if (jsBridge == null) {
                    jsBridge = new WechatAuthHandler(this, this);
                }
                jsBridge.fetchStudentId(broadcaseObjs);
                break;
            case 96:
                if (jsBridge == null) {
                    jsBridge = new WechatAuthHandler(this, this);
                }
                jsBridge.requestLogin(broadcaseObjs);
                break;
            case 102:
                if (jsBridge == null) {
                    jsBridge = new WechatAuthHandler(this, this);
                }
                jsBridge.authWechat(broadcaseObjs);
                break;
            case 101:
                finish();
                break;
            case 97:
                webView.reload();
                break;
            default:
                break;
        }
    }

    private class PageWebViewClient extends WebViewClient {

        /**
         * Checks run in order. tel links open the dialer; apk, rar and zip links open a view
         * intent; taobao and alpay schemes are swallowed; type 1 lets the WebView load the rest
         * itself. Otherwise http and https load in this view and any other scheme is dropped. Only
         * the first two branches reach startActivity, so intent is never null there.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = null;
            if (url.startsWith("tel:")) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            } else if (url.endsWith(".apk") || url.endsWith(".rar")
                    || url.endsWith(".zip")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else if (url.startsWith("taobao://") || url.startsWith("alpay://")) {
                return true;
            } else if (type == 1) {
                return false;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
                return true;
            } else {
                return true;
            }
            startActivity(intent);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Calls the page's webInfo function after every finished load.
            view.loadUrl("javascript:window.webInfo()");

            if (url.equals("https://www.learning-portal.example/pay/Goldenpay/unifiedOrder/")) {
                visitedUrls.add("https://www.learning-portal.example/pay/Goldenpay/unifiedOrder/");
            }
            // Both branches show the page's own title only when no title was given; the other
            // branch also marks adTitleSet for ad pages.
            if (WebViewActivity.this.url.contains("active/jjqrcode/1")) {
                if (TextUtils.isEmpty(title)) {
                    titleView.setText(view.getTitle());
                }
            } else {
                if (TextUtils.isEmpty(title)) {
                    titleView.setText(view.getTitle());

                    if (!AppUtils.isNullOrEmpty(advType)) {
                        if (!adTitleSet) {
                            adTitleSet = true;
                        }
                    }

                }
            }
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Below 100 the bar stays visible with the current value; at 100 it is hidden.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    }
}
