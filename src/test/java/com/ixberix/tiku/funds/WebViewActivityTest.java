/*
 * Tests WebViewActivity and its JsInterface bridge: it calls bridge methods as a page would and
 * reads back what the activity asks the WebView to run. ScriptLog replaces Robolectric's WebView
 * shadow for this class and records every javascript: URL and evaluateJavascript script in one
 * static list. That list is cleared before each test and again after open(), so only scripts
 * caused by the test's own steps remain. open() keeps the ActivityController for later
 * pause/resume and takes the bridge registered under "android". loginFreshUser registers and logs
 * in a new phone through the app's own tasks.
 */
package com.ixberix.tiku.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.account.task.SendAuthCodeTask;
import com.belrefen.account.task.UserTask;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.util.AppStateManager;
import com.ixberix.tiku.funds.bridge.JsInterface;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * WebViewActivity (X5, which runs on the system WebView here) and its "android" bridge: the page's
 * calls are made on the bridge object, and the scripts the WebView is asked to run are read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewActivityTest.ScriptLog.class)
public class WebViewActivityTest {
    /** The scripts any WebView is asked to run (loadUrl("javascript:...") or evaluateJavascript). */
    @Implements(android.webkit.WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * Static, so every WebView instance records into one list; synchronized, so additions from
         * other threads and the test thread's polling share a lock. Only clear() resets it.
         */
        static final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected void loadUrl(String url) {
            // Only javascript: URLs are recorded, but every URL still reaches the parent shadow,
            // so getLastLoadedUrl keeps working.
            if (url.startsWith("javascript:")) scripts.add(url);
            super.loadUrl(url);
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Every evaluated script is recorded; calling super keeps ShadowWebView's own
            // behaviour.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    private ActivityController<WebViewActivity> controller;
    private WebViewActivity page;
    private JsInterface js;

    @BeforeClass
    public static void server() {
        LocalApi.start();
    }

    @Before
    public void loggedOut() {
        User.me().logout(RuntimeEnvironment.getApplication());
        // Clearing here as well as in open() keeps a script left by one test out of the next.
        ScriptLog.scripts.clear();
    }

    private void open(Intent in) {
        controller = Robolectric.buildActivity(WebViewActivity.class, in).setup();
        page = controller.get();
        js = (JsInterface) web().getJavascriptInterface("android");
        // Clearing after setup drops whatever the activity ran while starting, so assertions see
        // only scripts from later steps.
        ScriptLog.scripts.clear();
    }

    private void open(String url) {
        open(new Intent().putExtra("url", url));
    }

    private static Intent started(Activity host) {
        return shadowOf(host).getNextStartedActivity();
    }

    private android.webkit.WebView inner() {
        return (android.webkit.WebView) ((WebView) page.findViewById(R.id.web_view)).getView();
    }

    private ShadowWebView web() {
        return shadowOf(inner());
    }

    private static String page(String name) {
        return LocalApi.start().url() + "static/" + name;
    }

    private static final String AD = page("ad.html");

    /** Registers a new phone account through the app's register task and logs it in. */
    private static void loginFreshUser() throws Exception {
        // Divides down to microseconds before taking the last eight digits. nanoTime
        // 12345678901234 becomes 12345678901, then 45678901, so the phone is 13745678901.
        String phone = "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000L);
        List<Short> backs = new ArrayList<>();
        // Both tasks report through backs::add, so the list's size counts callbacks: one after the
        // code is sent, two after registration. The codes themselves aren't checked.
        SendAuthCodeTask code = new SendAuthCodeTask(phone, 1, backs::add, (short) 1);
        code.start();
        LocalApi.idleUntil(() -> backs.size() == 1);
        // Registration uses the code the server recorded for this phone and the token the send
        // task kept.
        UserTask register = new UserTask(phone, LocalApi.start().lastSmsCode(phone), "网页用户", "123456",
                code.getToken(), backs::add, (short) 2);
        register.start();
        LocalApi.idleUntil(() -> backs.size() == 2);
        User.me().login(RuntimeEnvironment.getApplication(), register.getUser());
    }

    @Test
    public void loadsThePageWithTheAppsUserAgentAndAsksForItsInfo() {
        Activity host = Robolectric.setupActivity(Activity.class);
        WebViewActivity.start(AD, "冲刺班", host);
        open(started(host));
        assertEquals("冲刺班", ((TextView) page.findViewById(R.id.web_title)).getText().toString());
        assertEquals(AD, web().getLastLoadedUrl());
        // The version header and the user-agent suffix both carry 4.8.
        assertEquals("4.8", web().getLastAdditionalHttpHeaders().get("version"));
        String ua = inner().getSettings().getUserAgentString();
        assertTrue(ua, ua.contains("TKOfFund_Android") && ua.endsWith("_app_version_4.8"));

        // When the page finishes, the activity asks for the page's info with exactly one
        // window.webInfo() script.
        web().getWebViewClient().onPageFinished(inner(), AD);
        assertEquals(Arrays.asList("javascript:window.webInfo()"), ScriptLog.scripts);
    }

    @Test
    public void pageInfoAddsAShareButtonThatSharesToWechat() {
        open(AD);
        // Info without shareInfo adds no share button; 200 ms of looper time are run before each
        // check so any UI change has been applied.
        js.webInfo("{\"webTitle\":\"冲刺班\"}"); // no share info: no share button
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(200));
        assertNull(page.findViewById(R.id.gen_btn_topright));

        js.webInfo("{\"webTitle\":\"冲刺班\",\"shareInfo\":{\"shareTitle\":\"考前冲刺\",\"shareContent\":\"两科精讲\","
                + "\"shareURL\":\"" + AD + "\"}}");
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(200));
        TextView share = page.findViewById(R.id.gen_btn_topright);
        assertEquals("分享", share.getText().toString());
        share.performClick();
        ShadowAlertDialog sheet = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[微信好友, 朋友圈]", Arrays.toString(sheet.getItems()));
        // The sheet lists two targets; choosing the second reports success by toast once the
        // looper runs.
        sheet.clickOnItem(1);
        ShadowLooper.shadowMainLooper().idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void apkLinksAreDownloaded() {
        open(AD);
        String apk = page("home_update.apk");
        // An .apk link is intercepted: true keeps the WebView from loading it, and an ACTION_VIEW
        // intent for the same URL is started instead.
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(inner(), apk));
        Intent view = started(page);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(apk, view.getDataString());

        // The download listener queues one DownloadManager request with the package-archive MIME
        // type, whatever type the server declared.
        web().getDownloadListener().onDownloadStart(apk, "ua", "", "application/octet-stream", 1024);
        DownloadManager dm = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        assertEquals(apk, shadowOf(request).getUri().toString());
        assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());
    }

    @Test
    public void pageCallsOpenLoginWechatConsultAndClose() {
        open(AD);
        js.openLogin();
        Intent login = started(page);
        assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getShortExtra("KEY", (short) 0));
        // openLogin sends from_which_page 200, while needGDToken below sends 1.
        assertEquals(200, login.getShortExtra("from_which_page", (short) 0));

        js.openWechat("{\"weChat\":\"jjcy-teacher\"}");
        ShadowLooper.shadowMainLooper().idle();
        // Without WeChat installed, openWechat only shows a toast; once installed, it copies the
        // id and opens WeChat.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(page.getPackageManager()).installPackage(wechat);
        js.openWechat("{\"weChat\":\"jjcy-teacher\"}");
        assertEquals("com.tencent.mm.ui.LauncherUI", started(page).getComponent().getClassName());
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("jjcy-teacher", clip.getText().toString());

        js.kjEventConsult();
        assertEquals("在线咨询暂不可用", ShadowToast.getTextOfLatestToast());
        js.dismiss();
        assertTrue(page.isFinishing());
    }

    @Test
    public void needFlagAuthorisesWechatAndBindsItToTheAccount() throws Exception {
        open(AD);
        js.needFlag("{\"callback_name\":\"onFlag\"}");
        // Logged out, needFlag first sends the user to login with KEY 1.
        assertEquals(1, started(page).getShortExtra("KEY", (short) 0));

        loginFreshUser();
        js.needFlag("{\"callback_name\":\"onFlag\"}");
        // Logged in but without a flag, it asks for confirmation through CustDialogActivity, with
        // the prompt in the TXT extra.
        Intent confirm = started(page);
        assertEquals("请先授权绑定微信", confirm.getStringExtra("TXT"));
        Robolectric.buildActivity(CustDialogActivity.class, confirm).setup().get()
                .findViewById(R.id.btn_confirm).performClick();
        // Confirming starts asynchronous authorisation; once the callback script appears, settling
        // lets the rest finish before the flag and toast are read.
        LocalApi.idleUntil(() -> !ScriptLog.scripts.isEmpty());
        LocalApi.settle();
        String flag = User.me().getStudentFlag();
        assertFalse(flag == null || flag.isEmpty());
        assertEquals(Arrays.asList("javascript:window.onFlag(\"" + flag + "\")"), ScriptLog.scripts);
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());

        ScriptLog.scripts.clear();
        js.needFlag("{\"callback_name\":\"onFlag\"}");
        // With the flag now stored, a repeat call answers at once with the same flag.
        assertEquals(Arrays.asList("javascript:window.onFlag(\"" + flag + "\")"), ScriptLog.scripts);
    }

    @Test
    public void bindAndLoginCallbacksReturnOnceOnResume() {
        open(AD);
        js.needGDAccount("{\"callback_name\":\"onBind\"}");
        // needGDAccount opens the bind page with KEY 21; its callback is answered only when the
        // activity resumes.
        assertEquals(21, started(page).getShortExtra("KEY", (short) 0));
        // The bind-phone page leaves these on success (MobileBindFragment).
        AppStateManager.getInstance().active = true;
        TikuSession.getInstance().flagW = true;
        // One pause/resume with both flags set yields exactly one onBind("success") script.
        controller.pause().resume();
        assertEquals(Arrays.asList("javascript:onBind(\"success\")"), ScriptLog.scripts);

        ScriptLog.scripts.clear();
        js.flagTimeOut("{\"callback_name\":\"onLogin\"}");
        assertEquals(1, started(page).getShortExtra("KEY", (short) 0));
        // A WeChat sign-in leaves the user's flag and flagW (VideoViewActivity).
        User.me().setStudentFlag("90001");
        TikuSession.getInstance().flagW = true;
        controller.pause().resume();
        // A second resume adds no script, so a pending callback is answered once and then dropped.
        controller.pause().resume();
        assertEquals(Arrays.asList("javascript:onLogin(\"90001\")"), ScriptLog.scripts);
    }

    @Test
    public void needGDTokenAnswersWithTheLoginOrItsRefusal() throws Exception {
        open(AD);
        js.needGDToken("{\"callback_name\":\"onToken\"}");
        Intent login = started(page);
        assertEquals(1, login.getShortExtra("KEY", (short) 0));
        assertEquals(1, login.getShortExtra("from_which_page", (short) 0));

        loginFreshUser();
        js.needGDToken("{\"callback_name\":\"onToken\"}");
        // The token is fetched asynchronously; the answer is a single onToken call whose JSON
        // holds an accesstoken and the user's phone.
        LocalApi.idleUntil(() -> !ScriptLog.scripts.isEmpty());
        LocalApi.settle();
        assertEquals(1, ScriptLog.scripts.size());
        String script = ScriptLog.scripts.get(0);
        assertTrue(script, script.startsWith("javascript:window.onToken(\"{") && script.contains("accesstoken")
                && script.contains(User.me().getPhone()));

        ScriptLog.scripts.clear();
        User.me().setSessionId("closed-session");
        js.needGDToken("{\"callback_name\":\"onToken\"}");
        // With this session id, the request ends in a toast asking the user to log in again, and
        // no script is sent to the page.
        LocalApi.idleUntil(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ScriptLog.scripts.isEmpty());
    }
}
