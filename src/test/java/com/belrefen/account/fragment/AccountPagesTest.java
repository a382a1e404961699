/*
 * Robolectric tests that open AccountActivity pages by their page code, type into fields and click
 * buttons, while a local ApiServer, started once for the class, answers the network calls. Each
 * test starts logged out and creates new accounts on the server through its HTTP API with random
 * phone numbers, so tests never share a user. Results are checked both on screen (toasts, started
 * intents, finishing pages) and on the server, by logging in again or calling its acts directly.
 * LocalApi.idleUntil and settle run the main looper while background requests finish.
 */
package com.belrefen.account.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.account.task.LoginTask;
import com.belrefen.common.util.FileUtil;
import com.belrefen.common.util.ToastUtils;
import com.ixberix.apiserver.ApiServer;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.LocalApi;
import com.ixberix.tiku.funds.MainActivity;
import com.ixberix.tiku.funds.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

/** The pages of AccountActivity, typed and clicked through, against the local API server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountPagesTest {
    /**
     * Shared by all tests; they read the logged SMS codes and events back from it.
     */
    private static ApiServer server;

    @BeforeClass
    public static void start() {
        // Started once for the whole class, not once per test.
        server = LocalApi.start();
    }

    @Before
    public void loggedOut() {
        // Both the login and AccountActivity.isOpen are static state that tests change, so every
        // test resets them first.
        User.me().logout(RuntimeEnvironment.getApplication());
        AccountActivity.isOpen = false;
    }

    @Test
    public void passwordLoginSyncsStudyRecordsAndOpensMain() throws Exception {
        String phone = logIn(newUser());
        int studentId = User.me().getStudentId();
        User.me().logout(RuntimeEnvironment.getApplication());
        // A study record saved while logged out for the student who is about to log in; the login
        // is expected to upload it and delete the local file.
        FileUtil.saveStudyRecord(RuntimeEnvironment.getApplication(), studentId, 1, System.currentTimeMillis() - 5000);

        // Page 1 is opened with from_which_page 100, and this test then expects MainActivity to
        // start after the login.
        Activity a = Robolectric.buildActivity(AccountActivity.class, intent(1).putExtra("from_which_page", (short) 100)).setup().get();
        assertEquals(phone, text(a, R.id.identifyEditText)); // the last phone, kept after logout
        type(a, R.id.passwdEditText, "secret1");
        a.findViewById(R.id.loginBtn).performClick();
        LocalApi.idleUntil(a::isFinishing);
        assertEquals(phone, User.me().getPhone());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The local files for that student are emptied once the upload has gone through, and only
        // then does the server's do-all count get checked.
        LocalApi.idleUntil(() -> FileUtil.getStudentFiles(a, studentId).length == 0);
        assertEquals(5, me("apidea/DoTime", "getStudentDoTimeInfo").getJSONObject("data").getJSONObject("do-all").getInt("times"));
    }

    @Test
    public void loginRefusesShortPasswordWrongPasswordAndUnknownPhone() throws Exception {
        Activity a = page(1);
        type(a, R.id.identifyEditText, newUser());
        // Each submit retypes one field, taps login and returns the toast; the phone typed before
        // stays in place across the three tries.
        assertEquals("密码长度应为6到20位", submit(a, R.id.passwdEditText, "12345", R.id.loginBtn));
        assertEquals("密码错误", submit(a, R.id.passwdEditText, "secret2", R.id.loginBtn));
        type(a, R.id.identifyEditText, freePhone());
        assertEquals("该账号未注册", submit(a, R.id.passwdEditText, "secret1", R.id.loginBtn));
        // None of the refused tries may log the user in or close the page.
        assertFalse(a.isFinishing() || User.me().isLogin());
    }

    @Test
    public void registerWithTheSmsCodeThenLogsIn() throws Exception {
        String phone = freePhone();
        Activity a = page(2);
        TextView send = sendCode(a, R.id.phoneEditText, phone, R.id.sendCodeBtn);
        // Sending a code disables the button and starts a countdown; running the looper for 60
        // simulated seconds brings the button back with its first label.
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().endsWith("秒后重新获取"));
        shadowMainLooper().idleFor(Duration.ofSeconds(60));
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());

        // The code the server logged for this phone stands for what the user would read in the
        // SMS.
        type(a, R.id.codeEditText, server.lastSmsCode(phone));
        type(a, R.id.usernameEditText, "新学员小李");
        type(a, R.id.passwdEditText, "secret1");
        a.findViewById(R.id.registerBtn).performClick();
        LocalApi.idleUntil(a::isFinishing);
        assertEquals(phone, User.me().getPhone());
        assertEquals("新学员小李", User.me().getNickname());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("新学员小李", serverUser(phone, "secret1").getString("nickname"));
        // The registration event reaches the server in the background, so the test waits until it
        // appears with the new student id.
        LocalApi.idleUntil(() -> server.events().stream().anyMatch(e -> "app_register_success".equals(e.get("event_ename"))
                && String.valueOf(User.me().getStudentId()).equals(e.get("student_id"))));
    }

    @Test
    public void registerRefusesWrongCodeTakenPhoneShortPasswordAndShortName() throws Exception {
        String phone = freePhone();
        Activity a = page(2);
        sendCode(a, R.id.phoneEditText, phone, R.id.sendCodeBtn);
        type(a, R.id.usernameEditText, "新学员小王");
        type(a, R.id.passwdEditText, "secret1");
        // wrongCode gives a code that differs from the real one, whatever that is.
        assertEquals("验证码错误", submit(a, R.id.codeEditText, wrongCode(phone), R.id.registerBtn));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog goes with the refusal
        type(a, R.id.phoneEditText, newUser());
        // With an already registered phone the page is expected to refuse that phone, so the code
        // typed here is arbitrary.
        assertEquals("该手机号已注册", submit(a, R.id.codeEditText, "123456", R.id.registerBtn));
        // The last two refusals test lengths: a 5-character password and a 3-character nickname
        // are both rejected.
        assertEquals("密码长度应为6到20位", submit(a, R.id.passwdEditText, "12345", R.id.registerBtn));
        type(a, R.id.passwdEditText, "secret1");
        assertEquals("昵称长度应为3到20个字符", submit(a, R.id.usernameEditText, "abc", R.id.registerBtn));
        assertFalse(a.isFinishing() || User.me().isLogin());
    }

    @Test
    public void forgotPasswordResetsItWithTheSmsCode() throws Exception {
        String phone = newUser();
        Activity a = page(3);
        // An unregistered phone is refused without a code being sent, and the send button stays
        // enabled for another try.
        assertEquals("该手机号未注册", submit(a, R.id.et_mobile, freePhone(), R.id.send_mobile_authcode));
        assertTrue(a.findViewById(R.id.send_mobile_authcode).isEnabled());
        sendCode(a, R.id.et_mobile, phone, R.id.send_mobile_authcode);
        type(a, R.id.et_new_pass, "secret9");
        assertEquals("验证码错误", submit(a, R.id.et_msg, wrongCode(phone), R.id.bt_ok));
        type(a, R.id.et_msg, server.lastSmsCode(phone));
        a.findViewById(R.id.bt_ok).performClick();
        LocalApi.idleUntil(a::isFinishing);
        // The old password must now fail and the new one must log in.
        assertEquals("密码错误", post("apidea/Members", "act", "login", "phone", phone, "password", "secret1").getString("ret"));
        assertEquals(phone, serverUser(phone, "secret9").getString("phone"));
    }

    @Test
    public void changePasswordChecksTheRepeatAndTheOldOne() throws Exception {
        String phone = logIn(newUser());
        Activity a = page(12);
        type(a, R.id.et_newpass, "secret2");
        type(a, R.id.et_repass, "secret3");
        // A repeat that does not match is refused before the old password is checked at all.
        assertEquals("两次输入的密码不一致", submit(a, R.id.et_pass, "secret1", R.id.finish));
        type(a, R.id.et_repass, "secret2");
        assertEquals("原密码错误", submit(a, R.id.et_pass, "secret0", R.id.finish));
        type(a, R.id.et_pass, "secret1");
        a.findViewById(R.id.finish).performClick();
        LocalApi.idleUntil(a::isFinishing);
        assertEquals(phone, serverUser(phone, "secret2").getString("phone"));
    }

    @Test
    public void wechatSignInOpensTheBindPageWhichCreatesThePhoneAccount() throws Exception {
        Activity login = page(1);
        login.findViewById(R.id.login_iv_wechat).performClick();
        // The WeChat button starts another AccountActivity page after a background call, so the
        // test waits until that intent appears.
        LocalApi.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        // With no phone bound yet, the sign-in has to lead to page 21.
        assertEquals(21, next.getShortExtra("KEY", (short) 0));

        Activity a = Robolectric.buildActivity(AccountActivity.class, next).setup().get();
        String phone = freePhone();
        sendCode(a, R.id.phoneEditText, phone, R.id.sendCodeBtn);
        type(a, R.id.passwdEditText, "secret1");
        type(a, R.id.codeEditText, server.lastSmsCode(phone));
        a.findViewById(R.id.confirm_btn).performClick();
        LocalApi.idleUntil(a::isFinishing);
        assertTrue(User.me().isLogin());
        assertEquals(phone, User.me().getPhone());
        LocalApi.idleUntil(() -> server.events().stream().anyMatch(e -> "app_bind_phone_success".equals(e.get("event_ename"))));

        // After logout the same WeChat sign-in finds the bound account and finishes without
        // showing the bind page.
        User.me().logout(a); // the next WeChat sign-in goes straight in
        Activity again = page(1);
        again.findViewById(R.id.login_iv_wechat).performClick();
        LocalApi.idleUntil(again::isFinishing);
        assertEquals(phone, User.me().getPhone());
        assertTrue(User.me().isLogin());
    }

    @Test
    public void bindPageTakesAnExistingAccountByPasswordNotAsANewOne() throws Exception {
        String phone = newUser();
        String unionid = "u-bind-" + phone;
        // Creates on the server a WeChat account with no phone; the bind page then reads its
        // unionid from User.me().
        post("member/api/member/otherLogin", "login_info", "{\"unionid\":\"" + unionid + "\"}");
        User.me().weChatUnionid = unionid; // as the WeChat sign-in leaves it
        Activity a = page(21);
        type(a, R.id.phoneEditText, phone);
        type(a, R.id.codeEditText, "123456");
        assertEquals("该手机号已注册，请用澜舟用户登录绑定", submit(a, R.id.passwdEditText, "secret1", R.id.confirm_btn));

        // Switches the bind page to binding an existing account by password, which hides the SMS
        // code row.
        clickText(a.getWindow().getDecorView(), "澜舟用户");
        assertEquals(View.GONE, a.findViewById(R.id.ll_send_code).getVisibility());
        assertEquals("密码错误", submit(a, R.id.passwdEditText, "secret0", R.id.confirm_btn));
        type(a, R.id.passwdEditText, "secret1");
        a.findViewById(R.id.confirm_btn).performClick();
        LocalApi.idleUntil(a::isFinishing);
        assertEquals(phone, User.me().getPhone());
        // Asking the server again with the same unionid shows that it now maps to the phone
        // account.
        JSONObject wechat = post("member/api/member/otherLogin", "login_info", "{\"unionid\":\"" + unionid + "\"}");
        assertEquals(phone, wechat.getJSONObject("app_user_info").getString("phone"));
    }

    @Test
    public void profilePhoneRowOpensChangePhoneWhichNeedsTheRightCode() throws Exception {
        String phone = logIn(newUser());
        // The phone row of page 16 must open page 17.
        Activity a = next(page(16), R.id.ll_mobile, 17);
        String now = freePhone();
        sendCode(a, R.id.phoneEditText, now, R.id.sendCodeBtn);
        assertEquals("验证码错误", submit(a, R.id.codeEditText, wrongCode(now), R.id.confirm_btn));
        // A wrong code leaves the phone unchanged on the device.
        assertEquals(phone, User.me().getPhone());
        type(a, R.id.codeEditText, server.lastSmsCode(now));
        a.findViewById(R.id.confirm_btn).performClick();
        LocalApi.idleUntil(a::isFinishing);
        assertEquals(now, User.me().getPhone());
        assertEquals(now, serverUser(now, "secret1").getString("phone"));
    }

    @Test
    public void nicknameFromTheProfileRow() throws Exception {
        String phone = logIn(newUser());
        Activity a = next(page(16), R.id.ll_name, 15);
        // The field starts with the name newUser registered: the prefix plus the last four digits
        // of the phone, so 13900001234 gives the prefix plus 1234.
        assertEquals("学员" + phone.substring(7), text(a, R.id.et_name));
        assertEquals("昵称长度应为3到20个字符", submit(a, R.id.et_name, "ab", R.id.save));
        type(a, R.id.et_name, "基金小达人");
        a.findViewById(R.id.save).performClick();
        LocalApi.idleUntil(a::isFinishing);
        assertEquals("基金小达人", User.me().getNickname());
        assertEquals("基金小达人", serverUser(phone, "secret1").getString("nickname"));
    }

    @Test
    public void cityByPinyinSearch() throws Exception {
        String phone = logIn(newUser());
        // The window gets focus so that the AutoCompleteTextView may show its drop-down at all.
        Activity a = Robolectric.buildActivity(AccountActivity.class, intent(13)).setup().windowFocusChanged(true).get();
        AutoCompleteTextView search = a.findViewById(R.id.actv);
        search.requestFocus();
        // A query in pinyin initials, which the adapter must narrow down to a single city.
        search.setText("gds");
        LocalApi.idleUntil(search::isPopupShowing);
        assertEquals(1, search.getAdapter().getCount());
        shadowMainLooper().idleFor(Duration.ofMillis(50)); // the drop-down is laid out
        // The popup field is private, so reflection is used to reach it and tap the first
        // suggestion as a user would.
        java.lang.reflect.Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(search)).performItemClick(0); // the suggestion is tapped
        LocalApi.idleUntil(a::isFinishing);
        assertEquals("广东省", User.me().getCity());
        // The server update is waited on separately because it can arrive after the page has
        // finished.
        LocalApi.idleUntil(() -> "广东省".equals(serverUser(phone, "secret1").getString("city")));
    }

    @Test
    public void afterRegisterTheProfileIsCompletedWithItsSaveButton() throws Exception {
        String phone = logIn(newUser());
        // With isOpen set, the city page keeps its choice on the device and the profile page's
        // save button sends it to the server.
        AccountActivity.isOpen = true; // as the register page leaves it
        Activity city = page(13);
        ListView list = city.findViewById(R.id.lv_city);
        shadowOf(list).populateItems();
        // Picks row 2 of the city list, which the profile page is then expected to show as its
        // city.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(city.isFinishing());
        assertEquals("", serverUser(phone, "secret1").getString("city")); // kept for the profile's save

        Activity a = page(16);
        assertEquals("上海市", text(a, R.id.tv_city));
        // In this mode after registration the profile page hides one section and shows the save
        // button.
        assertEquals(View.GONE, a.findViewById(R.id.llToHide).getVisibility());
        assertTrue(a.findViewById(R.id.bt_save).isShown());
        Intent pick = pickAvatar(a, "从相册选择"); // a cropped avatar, still uploading when save is pressed
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888)));
        a.findViewById(R.id.bt_save).performClick();
        // Save closes the page and clears isOpen at once, even while the avatar upload is still
        // running.
        assertTrue(a.isFinishing() && !AccountActivity.isOpen);
        LocalApi.idleUntil(() -> "上海市".equals(serverUser(phone, "secret1").getString("city")));
        LocalApi.idleUntil(() -> String.valueOf(User.me().getImg()).contains("avatars/"));
        LocalApi.settle(); // no second upload answers
    }

    @Test
    public void avatarFromGalleryOrCameraIsCroppedAndUploaded() throws Exception {
        String phone = logIn(newUser());
        // The camera permission is granted in advance, so choosing the camera goes straight to the
        // capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity a = page(16);
        Intent pick = pickAvatar(a, "从相册选择");
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // A picked gallery image is passed on to the crop by its own URI.
        assertEquals(picked, shadowOf(a).getNextStartedActivityForResult().intent.getData());

        Intent camera = pickAvatar(a, "拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera returns no data, so the crop has to read the file whose URI was given to the
        // camera as EXTRA_OUTPUT.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        Bitmap cropped = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // Uploading the cropped bitmap ends with the success toast, after which the server's img
        // must equal the user's.
        LocalApi.idleUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(User.me().getImg(), serverUser(phone, "secret1").getString("img"));
        try (InputStream in = new URL(User.me().getImg()).openStream()) {
            assertEquals(0xffd8, in.read() << 8 | in.read()); // the JPEG the server stored
        }
    }

    @Test
    public void examDateAndSubjectsAreSaved() throws Exception {
        String phone = logIn(newUser());
        Activity a = page(14);
        ListView dates = a.findViewById(R.id.ac_lv_select_exam_date);
        // Exam dates come from the server, so the list fills in the background.
        LocalApi.idleUntil(() -> dates.getAdapter().getCount() > 0);
        a.onBackPressed();
        assertFalse(a.isFinishing()); // the choice can't be skipped
        shadowOf(dates).populateItems();
        // Picks the second date and the third subject.
        dates.performItemClick(dates.getChildAt(1), 1, 1);
        GridView subjects = a.findViewById(R.id.ac_gv_select_exam_subjects);
        shadowOf(subjects).populateItems();
        subjects.performItemClick(subjects.getChildAt(2), 2, 2);
        a.findViewById(R.id.ac_tv_start_learn).performClick();
        assertTrue(a.isFinishing());

        JSONArray times = me("apidea/Members", "getExamTime").getJSONObject("data").getJSONArray("exam_times");
        // The expected value is the server's second exam time formatted as a day in the JVM's
        // default time zone.
        String second = new SimpleDateFormat("yyyy-MM-dd").format(new Date(times.getJSONObject(1).getLong("start_time")));
        LocalApi.idleUntil(() -> second.equals(me("apidea/Members", "getExamTime").getJSONObject("data").getString("exam_time")));
        // The server stores the chosen subjects as a comma-separated string, which is compared
        // whole.
        LocalApi.idleUntil(() -> "210,314".equals(serverUser(phone, "secret1").getJSONObject("user_other_data").getString("do_subject")));
    }

    @Test
    public void statisticsShowTheChartAndTheRankings() throws Exception {
        logIn(newUser());
        // 8 × 86,400,000 ms is eight days, so the ten-hour record always falls before the current
        // week, whatever weekday the test runs on.
        long start = System.currentTimeMillis() - 8 * 86400000L, now = System.currentTimeMillis();
        me("apidea/DoTime", "syncStudentDoTime", "records", // ten hours last week, one second today
                "[{\"type\":1,\"start\":" + start + ",\"end\":" + (start + 36000000) + ",\"duration\":36000000},"
                + "{\"type\":1,\"start\":" + (now - 1000) + ",\"end\":" + now + ",\"duration\":1000}]");
        ActivityController<AccountActivity> page = Robolectric.buildActivity(AccountActivity.class, intent(22)).setup();
        Activity a = page.get();
        RecyclerView ranks = a.findViewById(R.id.rv_rank);
        LocalApi.idleUntil(() -> ranks.getAdapter() != null && text(a, R.id.mine_tv_ko_people_num).length() > 0);
        assertEquals(User.me().getNickname(), text(a, R.id.tv_my_nickname));
        assertEquals("榜单第1名", text(a, R.id.tv_my_ranking));
        // With one second of study this week, the beat line is expected to give 0%.
        assertEquals("您本周的学习时长已经击败了0%的考生", text(a, R.id.mine_tv_ko_people_num));
        TextView beat = a.findViewById(R.id.mine_tv_ko_people_num);
        int behind = ((ColorDrawable) beat.getBackground()).getColor();
        // Both the highlighted span colour and the plain text colour must differ from the line's
        // background colour.
        assertNotEquals(behind, ((Spanned) beat.getText()).getSpans(0, 20, ForegroundColorSpan.class)[0].getForegroundColor());
        assertNotEquals(behind, beat.getCurrentTextColor());

        a.findViewById(R.id.idx_rank_yesterday).performClick();
        // The user has no study time yesterday, so the page shows them as not ranked.
        LocalApi.idleUntil(() -> ranks.getAdapter() != null && "未上榜".equals(text(a, R.id.tv_my_ranking)));
        JSONArray yesterday = me("apidea/DoTime", "getStudyTimeRank", "period", "yesterday").getJSONArray("data");
        // The adapter holds one row fewer than the server returns for the same period.
        assertEquals(yesterday.length() - 1, ranks.getAdapter().getItemCount());
        a.findViewById(R.id.rb_type_num).performClick();
        LocalApi.idleUntil(() -> ranks.getAdapter() != null);
        JSONArray practices = me("apidea/DoTime", "getPracticeCountRank", "period", "all").getJSONArray("data");
        assertEquals(practices.length() - 1, ranks.getAdapter().getItemCount());
        a.findViewById(R.id.idx_rank_lastweek).performClick(); // the page is left while this ranking loads
        // Destroying the page while that request is running, then settling, lets the late answer
        // arrive after the page is gone.
        page.destroy();
        LocalApi.settle();
    }

    @Test
    public void statisticsWithAnExpiredSessionLogOutToTheLoginPage() throws Exception {
        logIn(newUser());
        // The server will not accept this session id, so the page's first request comes back as an
        // expired session.
        User.me().setSessionId("expired");
        Activity a = page(22);
        LocalApi.idleUntil(() -> !User.me().isLogin());
        // The logout then opens the login page, code 1.
        assertEquals(1, shadowOf(a).getNextStartedActivity().getShortExtra("KEY", (short) 0));
    }

    @Test
    public void weixinCodeAndAgreementPages() throws Exception {
        Activity a = page(18);
        ImageView code = a.findViewById(R.id.weixin_code_img);
        LocalApi.idleUntil(() -> code.getDrawable() != null);
        assertEquals("搜索微信号“基金从业考试助手”添加关注", text(a, R.id.home_tv_weixin_code_name));
        a.findViewById(R.id.weixin_code_btn).performClick();
        // Robolectric has no WeChat app installed, so the button is expected to answer with its
        // refusal toast.
        LocalApi.idleUntil(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(text(page(20), R.id.tv_user_agreeinfo).startsWith("基金从业题库用户协议"));
    }

    // ---- helpers ----

    private static Intent intent(int key) {
        // Every page is chosen by a short KEY extra, so the int is narrowed here.
        return new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class).putExtra("KEY", (short) key);
    }

    private static Activity page(int key) {
        // setup() takes the activity through create, start and resume, so it is visible and ready
        // for clicks.
        return Robolectric.buildActivity(AccountActivity.class, intent(key)).setup().get();
    }

    /** Clicks a row and opens the page it starts, which must be the given one. */
    private static Activity next(Activity a, int row, int key) {
        a.findViewById(row).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(key, next.getShortExtra("KEY", (short) 0));
        return Robolectric.buildActivity(AccountActivity.class, next).setup().get();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types into a field, presses the button and returns the toast that answers. */
    private static String submit(Activity a, int field, String s, int button) throws Exception {
        // ToastUtils drops a toast like the one of the last 2 s; each try here is a new one.
        java.lang.reflect.Field f = ToastUtils.class.getDeclaredField("lastShownTime");
        f.setAccessible(true);
        // The field is static, so null is the target; zero puts the last toast far in the past.
        f.setLong(null, 0L);
        // Cleared so that idleUntil waits for this click's toast instead of returning an earlier
        // one.
        ShadowToast.reset();
        type(a, field, s);
        a.findViewById(button).performClick();
        LocalApi.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static TextView sendCode(Activity a, int field, String phone, int button) throws Exception {
        type(a, field, phone);
        a.findViewById(button).performClick();
        // Waits until the server has logged the code, then settles so the first tick of the
        // countdown is on screen.
        LocalApi.idleUntil(() -> server.lastSmsCode(phone) != null);
        LocalApi.settle();
        return a.findViewById(button);
    }

    private static String wrongCode(String phone) {
        // Returns a six-digit code that always differs from the logged one.
        return server.lastSmsCode(phone).equals("000000") ? "111111" : "000000";
    }

    /**
     * Searches depth-first for a TextView with exactly this text and stops at the first match. It
     * clicks the nearest clickable ancestor, because the label itself may not take clicks.
     */
    private static boolean clickText(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            return v.performClick();
        }
        // The loop condition also stops at plain views, which have no children.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), s)) return true;
        }
        return false;
    }

    private static Intent pickAvatar(Activity a, String choice) throws Exception {
        // Opens the avatar chooser dialog, taps the given option and returns the intent that the
        // option started for a result.
        a.findViewById(R.id.ll_head).performClick();
        LocalApi.settle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice);
        LocalApi.settle();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private static String freePhone() {
        // "139" plus eight random digits makes 11 digits, for example 13900001234; clashing with
        // an existing account is unlikely, though possible.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** A new account (password secret1) on the server, registered with the SMS code from its log. */
    private static String newUser() throws Exception {
        String phone = freePhone();
        // The server logs the code it sends, and the register call reads it back from there.
        post("apidea/Members", "act", "sendSmsCode", "phone", phone, "type", "1");
        post("apidea/Members", "act", "register", "phone", phone, "code", server.lastSmsCode(phone),
                "password", "secret1", "username", "学员" + phone.substring(7));
        return phone;
    }

    /** Logs in through the app's LoginTask, as a password login leaves the app. */
    private static String logIn(String phone) throws Exception {
        // The task runs in the background, so the looper is run until it finishes before its user
        // is read and stored.
        LoginTask task = new LoginTask(phone, "secret1", "test-device", null, (short) 1);
        task.start();
        LocalApi.idleUntil(task::isFinished);
        User.me().login(RuntimeEnvironment.getApplication(), task.getUser());
        return phone;
    }

    /** The user as the server has it, from a new login. */
    private static JSONObject serverUser(String phone, String password) throws Exception {
        // A fresh login returns the server's copy of the profile under data.
        return post("apidea/Members", "act", "login", "phone", phone, "password", password).getJSONObject("data");
    }

    /** An act of the logged-in user, with its session. */
    private static JSONObject me(String path, String act, String... more) throws Exception {
        // act, student id and session come first, and the extra pairs follow in the order given.
        List<String> kv = new ArrayList<>(Arrays.asList("act", act, "student_id", "" + User.me().getStudentId(),
                "session_id", User.me().getSessionId()));
        kv.addAll(Arrays.asList(more));
        return post(path, kv.toArray(new String[0]));
    }

    private static JSONObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        // kv alternates names and values, and only the values are URL-encoded; an odd count would
        // index past the end of the array.
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        // setDoOutput(true) makes HttpURLConnection send the body as a POST.
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The whole response is read as UTF-8 and parsed as one JSON object; an error status makes
        // getInputStream throw, which fails the test.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
