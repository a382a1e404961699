/*
 * Drives SettingsActivity's settings page (KEY 1) and feedback page (KEY 2), and
 * PrivacyPolicyActivity, under Robolectric with LocalApi serving the API. Tests that need an
 * account call loginNewUser, which registers a random phone over raw HTTP and signs it in through
 * LoginTask. The feedback tests also post messages to the server directly to build a conversation.
 * Checks read views, started intents, toasts, preferences and cache files.
 */
package com.belrefen.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.account.task.LoginTask;
import com.belrefen.common.util.AppDirUtil;
import com.belrefen.common.util.LoginPrefs;
import com.belrefen.config.ProtocolUrls;
import com.ixberix.tiku.funds.LocalApi;
import com.ixberix.tiku.funds.R;
import com.ixberix.tiku.funds.SettingsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Settings (SettingsActivity 1), feedback (SettingsActivity 2) and the privacy screen. The
 * settings' privacy row goes through ARouter, whose routes can't be found under Robolectric (no
 * dex to scan), so PrivacyPolicyActivity is started directly.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @BeforeClass
    public static void server() {
        LocalApi.start();
    }

    @Test
    public void hotlineIsDialledAfterConfirming() throws Exception {
        Activity a = open(1);
        // The hotline number is loaded after the page opens, so it is polled for.
        LocalApi.idleUntil(() -> text(a, R.id.hotline_text).equals("400-820-6666"));
        assertEquals("确定拨打客服热线400-820-6666吗？", confirm(a, R.id.st_hotline));
        Intent dial = shadowOf(a).getNextStartedActivity();
        // Dialling uses ACTION_DIAL, and the data keeps the space after "tel:" exactly as the app
        // builds it.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel: 400-820-6666", dial.getData().toString());
    }

    @Test
    public void pushSwitchIsSaved() throws Exception {
        Activity a = open(1);
        // Unset defaults to true; one click stores false at once, with no save step.
        assertTrue(LoginPrefs.getDefaultBoolean(a, "open_push", true));
        a.findViewById(R.id.switch_btn).performClick();
        assertFalse(LoginPrefs.getDefaultBoolean(a, "open_push", true));
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        // One file in the cache dir and one in the temp dir; only the cache file exists when the
        // page opens and reads the size.
        File cached = new File(AppDirUtil.getCacheDir(RuntimeEnvironment.getApplication(), ""), "page.html");
        File temp = new File(AppDirUtil.getTempDir(RuntimeEnvironment.getApplication(), ""), "part.tmp");
        Files.write(cached.toPath(), new byte[3 * 1024]);
        Activity a = open(1);
        // 3 * 1024 bytes is shown as "3K".
        LocalApi.idleUntil(() -> text(a, R.id.cache_size_text).equals("3K"));
        // Written after the size was shown, so the clear must remove temp files too, not only what
        // was counted.
        Files.write(temp.toPath(), new byte[2 * 1024]);
        a.findViewById(R.id.st_clear_cache).performClick();
        LocalApi.idleUntil(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0K", text(a, R.id.cache_size_text));
        assertFalse(cached.exists() || temp.exists());
    }

    @Test
    public void messagesAndFeedbackNeedALogin() throws Exception {
        // Logged out first so this page shows the guest state.
        User.me().logout(RuntimeEnvironment.getApplication());
        Activity guest = open(1);
        assertEquals(View.GONE, guest.findViewById(R.id.logout).getVisibility());
        // A guest's message and feedback rows both lead to AccountActivity page 1.
        assertEquals("AccountActivity 1", opened(guest, R.id.st_sysem_message));
        assertEquals("AccountActivity 1", opened(guest, R.id.st_feedback));
        loginNewUser();
        Activity a = open(1);
        assertEquals("IndexActivity 4", opened(a, R.id.st_sysem_message));
        assertEquals("SettingsActivity 2", opened(a, R.id.st_feedback));
    }

    @Test
    public void logoutAfterConfirming() throws Exception {
        loginNewUser();
        Activity a = open(1);
        // confirm returns the dialog's message after confirming it; logging out also finishes the
        // page.
        assertEquals("确定要退出当前账号吗？", confirm(a, R.id.logout));
        assertFalse(User.me().isLogin());
        assertTrue(a.isFinishing());
    }

    @Test
    public void feedbackIsSentAndKeptInTheConversation() throws Exception {
        loginNewUser();
        Activity a = open(2);
        TextView send = a.findViewById(R.id.btn_send);
        // Send is disabled while the input is empty.
        assertFalse(send.isEnabled());
        ((TextView) a.findViewById(R.id.edt_context)).setText("希望增加夜间模式");
        send.performClick();
        LocalApi.idleUntil(() -> lastRow(a).equals("希望增加夜间模式"));
        // The input is cleared after sending, and a new feedback page reloads the message from the
        // server.
        assertEquals("", text(a, R.id.edt_context));
        Activity again = open(2);
        LocalApi.idleUntil(() -> lastRow(again).equals("希望增加夜间模式"));
    }

    @Test
    public void blankFeedbackIsRefused() throws Exception {
        loginNewUser();
        Activity a = open(2);
        LocalApi.settle();
        ((TextView) a.findViewById(R.id.edt_context)).setText("   ");
        a.findViewById(R.id.btn_send).performClick();
        LocalApi.idleUntil(() -> "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // The list keeps the single row it had before sending.
        assertEquals(1, ((ListView) a.findViewById(R.id.lv_communicate)).getCount());
    }

    @Test
    public void aLongConversationOpensOnItsLatestMessages() throws Exception {
        loginNewUser();
        for (int i = 1; i <= 12; i++) {
            // The content is URL-encoded while the ids are appended raw.
            post("apidea/Set", "act=fankui&content=" + URLEncoder.encode("第" + i + "条建议", "UTF-8")
                    + "&student_id=" + User.me().getStudentId() + "&session_id=" + User.me().getSessionId());
        }
        Activity a = open(2);
        // lastRow scrolls to the end, so this checks the newest of the 12 messages sits at the
        // bottom.
        LocalApi.idleUntil(() -> lastRow(a).equals("第12条建议"));
    }

    @Test
    public void privacyScreenOpensItsThreePages() throws Exception {
        Activity a = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        int[] rows = {R.id.ll_privacy_policy, R.id.ll_privacy_user, R.id.ll_permission};
        String[] urls = {ProtocolUrls.privacyPolicyApiUrl, ProtocolUrls.usageProtocolApiUrl, ProtocolUrls.permissionUrl};
        String[] titles = {"<title>隐私政策</title>", "<title>用户协议</title>", "<title>权限说明</title>"};
        for (int i = 0; i < 3; i++) {
            a.findViewById(rows[i]).performClick();
            String url = shadowOf(a).getNextStartedActivity().getStringExtra("url");
            assertEquals(urls[i], url);
            // Each page's HTML, fetched from the opened url, must contain its own title tag.
            assertTrue(url, http(url, null).contains(titles[i]));
        }
        a.findViewById(com.belrefen.tiku.R.id.iv_toolbar_back).performClick();
        assertTrue(a.isFinishing());
    }

    private static Activity open(int page) throws Exception {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("KEY", (short) page);
        return Robolectric.buildActivity(SettingsActivity.class, in).setup().get();
    }

    /** Clicks the row, confirms its dialog and answers the dialog's message. */
    private static String confirm(Activity a, int row) {
        a.findViewById(row).performClick();
        // Idling creates the dialog the click asked for.
        shadowMainLooper().idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String message = ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
        dialog.findViewById(R.id.btn_confirm).performClick();
        return message;
    }

    /** The screen and page code a click starts. */
    private static String opened(Activity a, int row) {
        a.findViewById(row).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // For classes in the app's package the short name starts with a dot, which substring(1)
        // drops.
        return next.getComponent().getShortClassName().substring(1) + " " + next.getShortExtra("KEY", (short) 0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The user's message in the conversation's last row, scrolled into view. */
    private static String lastRow(Activity a) {
        ListView list = a.findViewById(R.id.lv_communicate);
        // Selecting the last row and idling lays it out as the last child; "" comes back when
        // there is no row or the row has no right-side message.
        list.setSelection(list.getCount() - 1);
        shadowMainLooper().idle();
        View last = list.getChildAt(list.getChildCount() - 1);
        TextView mine = last == null ? null : last.findViewById(R.id.tv_right_msg);
        return mine == null ? "" : mine.getText().toString();
    }

    private static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A null form means a GET; otherwise the form is sent as a POST body.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(form.getBytes("UTF-8"));
            }
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    private static String post(String path, String form) throws Exception {
        return http(LocalApi.start().url() + path, form);
    }

    /** Registers a new phone on the server and logs it in through the app's LoginTask. */
    private static void loginNewUser() throws Exception {
        String phone = String.format("166%08d", new Random().nextInt(100000000));
        String token = post("apidea/Members", "act=sendSmsCode&type=1&phone=" + phone)
                .replaceAll(".*\"token\":\"([^\"]*)\".*", "$1");
        post("apidea/Members", "act=register&password=123456&phone=" + phone + "&verify_token=" + token
                + "&code=" + LocalApi.start().lastSmsCode(phone));
        List<Short> backs = new ArrayList<>();
        // The login's result code is not checked; the wait ends at its first callback.
        LoginTask login = new LoginTask(phone, "123456", "", backs::add, (short) 1);
        login.start();
        LocalApi.idleUntil(() -> !backs.isEmpty());
        User.me().login(RuntimeEnvironment.getApplication(), login.getUser());
    }
}
