/*
 * Exercises the start path against LocalApi: the consent dialog's links and agreement, the storage
 * answer, the splash advert, the landing screen, and the phone and WeChat logins. loggedOut runs
 * before each test, so every test begins without a user. Tests that skip consent write
 * PRIVACY_POLICY_AGREE themselves through agreed(). The public static helpers are shared: started
 * checks and consumes the next started intent. login and smsCode drive the server through the
 * app's own task or plain HTTP, and find looks for shown text by prefix.
 */
package com.ixberix.tiku.funds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.belrefen.account.model.User;
import com.belrefen.account.task.LoginTask;
import com.belrefen.config.ProtocolUrls;
import com.mob.MobSDK;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The start path: privacy consent, storage permission, splash advert, the login landing. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    /**
     * One server for the whole class; LocalApi.start() is called again later only to read its URL.
     */
    @BeforeClass
    public static void server() {
        LocalApi.start();
    }

    @Before
    public void loggedOut() {
        // Logging out first keeps a login left by one test from turning another test's landing
        // into MainActivity.
        User.me().logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void consentLinksOpenTheProtocolsAndAgreeStartsTheSdks() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // find matches by prefix, so the whole consent message is located from its opening words;
        // its ClickableSpans are the protocol links in text order.
        TextView message = (TextView) find(dialog.getWindow().getDecorView(), "欢迎使用");
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        links[0].onClick(message);
        assertEquals(ProtocolUrls.usageProtocolUrl, shadowOf(splash).getNextStartedActivity().getStringExtra("url"));
        // Besides checking the intent, the URL is fetched from LocalApi to show the page is really
        // served with its title.
        assertTrue(get(ProtocolUrls.usageProtocolUrl).contains("<title>用户协议</title>"));
        links[1].onClick(message);
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        assertEquals(ChromeWebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(get(privacy.getStringExtra("url")).contains("<title>隐私政策</title>"));
        // Following the links leaves the dialog up; only the 同意 button dismisses it.
        assertTrue(dialog.isShowing());

        find(dialog.getWindow().getDecorView(), "同意").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("PRIVACY_POLICY_AGREE", false));
        // Agreeing stores the flag and gives MobSDK the application as its context, which
        // assertSame checks by identity.
        assertSame(splash.getApplication(), MobSDK.getContext());
    }

    @Test
    public void permissionThenAdvertThenLoginLanding() throws Exception {
        agreed();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Answers the requester fragment directly instead of a system prompt, so the splash goes
        // on to fetch its advert.
        answerStoragePrompt(splash, true);
        SharedPreferences ad = splash.getSharedPreferences("ad", 0);
        // The advert download is asynchronous; its file path appears in the "ad" preferences once
        // saved, and that file must be non-empty.
        LocalApi.idleUntil(() -> ad.contains("path"));
        assertTrue(new File(ad.getString("path", "")).length() > 0);
        // Two seconds of looper time flip the splash to its second child, the advert, with the
        // countdown label reading "5  跳过".
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(2));
        assertEquals(1, ((ViewFlipper) splash.findViewById(R.id.splash_flipper)).getDisplayedChild());
        assertEquals("5  跳过", ((TextView) splash.findViewById(R.id.splash_time)).getText().toString());

        splash.findViewById(R.id.splash_image).performClick();
        // Clicking the advert starts two activities whose order isn't relied on: the web page is
        // told apart by its class-name suffix, and the other must be VideoViewActivity.
        Intent a = shadowOf(splash).getNextStartedActivity();
        Intent b = shadowOf(splash).getNextStartedActivity();
        Intent page = a.getComponent().getClassName().endsWith("WebViewActivity") ? a : b;
        assertEquals(VideoViewActivity.class.getName(), (page == a ? b : a).getComponent().getClassName());
        assertEquals(LocalApi.start().url() + "static/ad.html", page.getStringExtra("url"));
    }

    @Test
    public void deniedStorageIsExplainedAndNotAskedAgainAndALoggedInUserGoesHome() throws Exception {
        agreed();
        Activity first = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // A refusal brings up an explanation dialog; after cancelling it, the countdown click
        // still lands on VideoViewActivity.
        answerStoragePrompt(first, false);
        Dialog denied = ShadowDialog.getLatestDialog();
        assertTrue(find(denied.getWindow().getDecorView(), "需要获取您的存储权限") != null);
        denied.cancel();
        ShadowLooper.shadowMainLooper().idle();
        first.findViewById(R.id.splash_time).performClick();
        started(first, VideoViewActivity.class, 0);

        login("13800000000");
        Activity again = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // After a denial, the next start adds no PermissionRequester fragment; with a user now
        // logged in, the skip goes to MainActivity.
        assertNull(again.getFragmentManager().findFragmentByTag("PermissionRequester"));
        again.findViewById(R.id.splash_time).performClick();
        started(again, MainActivity.class, 0);
    }

    @Test
    public void phoneLoginRefusesAWrongPasswordThenOpensHome() throws Exception {
        Activity landing = Robolectric.buildActivity(VideoViewActivity.class).setup().get();
        landing.findViewById(R.id.tv_mobile_login).performClick();
        Activity login = Robolectric.buildActivity(AccountActivity.class,
                started(landing, AccountActivity.class, 1)).setup().get();
        ((EditText) login.findViewById(R.id.identifyEditText)).setText("13800000000");
        ((EditText) login.findViewById(R.id.passwdEditText)).setText("654321");
        login.findViewById(R.id.loginBtn).performClick();
        // A wrong password is reported only by toast and starts nothing; the same page then logs
        // in with the right password.
        LocalApi.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.passwdEditText)).setText("123456");
        login.findViewById(R.id.loginBtn).performClick();
        LocalApi.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        started(login, MainActivity.class, 0);
        assertEquals("13800000000", User.me().getPhone());
    }

    @Test
    public void wechatSignInAsksToBindAPhoneThenOpensHomeOnceBound() throws Exception {
        // The SDKs are initialised by hand because this test never passes the consent dialog.
        JjcyApplication.getInstance().initSdks(); // as after the consent
        Activity landing = Robolectric.buildActivity(VideoViewActivity.class).setup().get();
        landing.findViewById(R.id.fl_wechat_login).performClick();
        LocalApi.idleUntil(() -> shadowOf(landing).peekNextStartedActivity() != null);
        // An unbound WeChat sign-in opens AccountActivity with KEY 21 and leaves the user logged
        // out.
        started(landing, AccountActivity.class, 21);
        assertFalse(User.me().isLogin());

        // The bind page's act, over HTTP: the WeChat account takes a new phone.
        String phone = smsCode("139");
        // The bind call uses the student id the WeChat sign-in left on User.me(), even though
        // isLogin() is false.
        assertTrue(post("member/api/member/bindPhone", "account_type=register&password=123456&" + phone
                + "&student_id=" + User.me().getSheQunStudentId()).contains("11999999"));
        // After logout, the same WeChat sign-in now finds the bound phone and goes straight to
        // MainActivity, logged in.
        User.me().logout(landing);
        Activity again = Robolectric.buildActivity(VideoViewActivity.class).setup().get();
        again.findViewById(R.id.fl_wechat_login).performClick();
        LocalApi.idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        started(again, MainActivity.class, 0);
        assertTrue(User.me().isLogin());
    }

    private static void agreed() {
        // commit() writes synchronously, so the flag is stored before the splash built next reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("PRIVACY_POLICY_AGREE", true).commit();
    }

    private static void answerStoragePrompt(Activity a, boolean granted) {
        // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED; both permissions
        // get the same answer.
        int r = granted ? 0 : -1;
        a.getFragmentManager().findFragmentByTag("PermissionRequester").onRequestPermissionsResult(0x4a1,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{r, r});
        // Idles the main looper so whatever the result handler posted has run before the test
        // looks.
        ShadowLooper.shadowMainLooper().idle();
    }

    /** The next screen the activity started: its class, and its "KEY" unless 0. */
    public static Intent started(Activity a, Class<?> type, int key) {
        // Consumes the intent, so a second call sees the one after it; if nothing was started,
        // next is null and this line throws NullPointerException.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // getShortExtra defaults to 0, so a key of 0 can't be told apart from a missing extra and
        // is used to skip the check.
        if (key != 0) assertEquals(key, next.getShortExtra("KEY", (short) 0));
        return next;
    }

    /** Logs in (password 123456) through the app's own LoginTask. */
    public static void login(String phone) throws Exception {
        // A one-element array lets the lambda record the callback code; -1 means no callback yet.
        // The wait ends on any code, success or not.
        short[] back = {-1};
        LoginTask task = new LoginTask(phone, "123456", null, code -> back[0] = code, (short) 1);
        task.start();
        LocalApi.idleUntil(() -> back[0] != -1);
        // The callback code isn't checked; the task's user is logged in directly afterwards.
        User.me().login(RuntimeEnvironment.getApplication(), task.getUser());
    }

    /** A new phone with an SMS code sent to it: "phone=...&code=...&verify_token=...". */
    public static String smsCode(String prefix) throws Exception {
        // Appends the last eight digits of nanoTime, zero-padded: nanoTime 12345678901234 gives
        // 78901234, so prefix "139" yields 13978901234. Each call therefore gets a phone that is
        // very likely new.
        String phone = prefix + String.format("%08d", System.nanoTime() % 100000000L);
        String token = new JSONObject(post("apidea/Members", "act=sendSmsCode&type=1&phone=" + phone))
                .getJSONObject("data").getString("token");
        // The code is read from the server's record of codes it sent, not from any SMS.
        return "phone=" + phone + "&code=" + LocalApi.start().lastSmsCode(phone) + "&verify_token=" + token;
    }

    public static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(LocalApi.start().url() + path).openConnection();
        // setDoOutput turns the request into a POST. The form is written as given, with no
        // encoding, so its values must already be form-safe.
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection's getInputStream throws IOException for an error status, so only
        // successful replies are returned.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The first shown text view whose text starts with the text. */
    public static View find(View v, String text) {
        // Unlike StartApp.find, this skips hidden subtrees and matches by prefix rather than by
        // equal text.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
