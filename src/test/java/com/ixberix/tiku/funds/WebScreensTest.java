/*
 * Opens web-backed screens from a bare host activity and checks what they load, show and do when
 * the page or the user acts. Each screen's own static opener records an intent on the host.
 * launch() then builds the target from that intent, so the screen sees exactly the opener's
 * extras. x5 reaches through the X5 WebView to the system WebView beneath it, whose shadow reports
 * loads and bridges. openLivePage sets ZhiboDataManager's live window relative to the current time
 * before opening each live page.
 */
package com.ixberix.tiku.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.cache.EventBus;
import com.belrefen.cache.id.LevelCode;
import com.belrefen.common.util.LoginPrefs;
import com.belrefen.config.ProtocolUrls;
import com.belrefen.glive.fragment.GliveAllFragment;
import com.belrefen.zhibo.data.ZhiboDataManager;
import com.tencent.smtt.sdk.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The other web screens: live page, protocol page, course HTML, live details, zoomed image. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    @BeforeClass
    public static void server() {
        LocalApi.start();
    }

    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static <T extends Activity> T launch(Class<T> type, Activity from) {
        // Consumes the host's next started intent, so two launches from one host use two
        // successive intents.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static ShadowWebView x5(Activity a, int id) {
        // The X5 WebView's getView() is the system android.webkit.WebView here, and its shadow
        // records loadUrl calls and JavaScript interfaces.
        return shadowOf((android.webkit.WebView) ((WebView) a.findViewById(id)).getView());
    }

    private static View find(View v, String text) {
        // Matches by substring and includes hidden views, unlike StartPathTest.find.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) return hit;
        }
        return null;
    }

    private static WebViewActivity2 openLivePage(long startOffset, long endOffset) throws Exception {
        // Offsets are seconds from now: (-600, 600) is a live that began ten minutes ago and ends
        // in ten minutes, while (-7200, -600) is one that ended ten minutes ago.
        long now = System.currentTimeMillis() / 1000;
        ZhiboDataManager.liveStartTime = now + startOffset;
        ZhiboDataManager.liveEndTime = now + endOffset;
        Activity host = host();
        Intent in = new Intent(host, WebViewActivity2.class).putExtra("from", "live_today");
        WebViewActivity2.startWithIntent(LocalApi.start().url() + "zhibo/glive/show?id=3001", host, in);
        WebViewActivity2 page = launch(WebViewActivity2.class, host);
        LocalApi.settle(); // the LevelCode subscription is made on an io thread
        return page;
    }

    @Test
    public void livePageAsksOnceWhileALiveRunsAndClosesOnLevelCode() throws Exception {
        WebViewActivity2 page = openLivePage(-600, 600);
        assertEquals(LocalApi.start().url() + "zhibo/glive/show?id=3001", x5(page, R.id.web_view).getLastLoadedUrl());
        page.findViewById(R.id.gen_btn_topleft).performClick();
        // Leaving while the live runs opens a page with KEY 40 instead of finishing.
        assertEquals(40, shadowOf(page).getNextStartedActivity().getShortExtra("KEY", (short) 0));
        assertFalse(page.isFinishing());
        // A second back press for the same live finishes the page without asking again.
        page.onBackPressed(); // asked once for this live: leaves
        assertTrue(page.isFinishing());

        // The leave status is reset before the next page, so the first run's answer doesn't carry
        // over.
        LoginPrefs.setLeaveStatus(page, 0);
        WebViewActivity2 ended = openLivePage(-7200, -600);
        // For an ended live, back finishes at once and starts nothing.
        ended.onBackPressed();
        assertTrue(ended.isFinishing());
        assertNull(shadowOf(ended).getNextStartedActivity());

        WebViewActivity2 live = openLivePage(-600, 600);
        EventBus.getInstance().post(new LevelCode(1)); // the leave dialog's or the survey's "leave"
        LocalApi.settle();
        assertTrue(live.isFinishing());
    }

    @Test
    public void protocolPageLoadsFromTheServerWithItsTitle() throws Exception {
        Activity host = host();
        ChromeWebViewActivity.open(ProtocolUrls.usageProtocolUrl, host);
        ChromeWebViewActivity page = launch(ChromeWebViewActivity.class, host);
        android.webkit.WebView web = page.findViewById(R.id.web_view);
        assertEquals(ProtocolUrls.usageProtocolUrl, shadowOf(web).getLastLoadedUrl());
        try (InputStream in = new URL(ProtocolUrls.usageProtocolUrl).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>用户协议</title>"));
        }
        // The shadow WebView doesn't fetch pages, so the title is delivered by calling the chrome
        // client directly; the screen copies it into web_title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "用户协议");
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.web_title)).getText().toString());
        page.findViewById(R.id.gen_btn_topleft).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void courseHtmlIsShownAndNoContentCloses() {
        Activity host = host();
        String html = "<h3>课程简介</h3><p>两科精讲</p>";
        CourseWebViewActivity.open(html, host);
        CourseWebViewActivity page = launch(CourseWebViewActivity.class, host);
        android.webkit.WebView web = page.findViewById(R.id.web_view);
        // Course HTML is loaded as data with a base URL, not as a URL load.
        assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);

        // An empty string opens a page that finishes at once.
        CourseWebViewActivity.open("", host);
        assertTrue(launch(CourseWebViewActivity.class, host).isFinishing());
    }

    @Test
    public void liveDetailsAddTheTeachersWechatAndShareTheLive() throws Exception {
        FragmentActivity list = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        list.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GliveAllFragment()).commitNow();
        // The list fills from LocalApi asynchronously, so the looper is idled until the course
        // title shows.
        LocalApi.idleUntil(() -> find(list.getWindow().getDecorView(), "基金法律法规高频考点精讲") != null);
        View row = find(list.getWindow().getDecorView(), "基金法律法规高频考点精讲");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        GliveDetailsActivity page = launch(GliveDetailsActivity.class, list);
        ShadowWebView web = x5(page, R.id.glive_details_webview);
        assertEquals(LocalApi.start().url() + "zhibo/glive/show?id=3001", web.getLastLoadedUrl());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm makes WeChat count as installed, so addWechat
        // launches its LauncherUI.
        shadowOf(page.getPackageManager()).installPackage(wechat);
        Object bridge = web.getJavascriptInterface("android");
        // The bridge's type isn't named in this test, so addWechat is invoked by reflection with
        // the page's JSON; the wechat id also lands on the clipboard.
        bridge.getClass().getMethod("addWechat", String.class).invoke(bridge, "{\"meetingId\":\"3001\",\"wechat\":\"fund_wang2024\"}");
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("fund_wang2024", clip.getText().toString());

        page.findViewById(R.id.gen_btn_topright).performClick();
        // Chooses the share sheet's first item; the success toast only appears after the looper
        // runs.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.shadowMainLooper().idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zoomedImageShowsTheQuestionsPicture() throws Exception {
        Activity host = host();
        ZoomImageActivity.start(host, LocalApi.start().url() + "static/weixin_code.png");
        ZoomImageActivity page = launch(ZoomImageActivity.class, host);
        ImageView image = page.findViewById(R.id.zoom_img);
        // The picture loads asynchronously from LocalApi, so the wait ends when the ImageView
        // receives a drawable.
        LocalApi.idleUntil(() -> image.getDrawable() != null);
        page.findViewById(R.id.gen_btn_topleft).performClick();
        assertTrue(page.isFinishing());
    }
}
