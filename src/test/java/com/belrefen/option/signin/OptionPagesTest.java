/*
 * Drives OptionActivity pages against the local API server and checks the dialogs they start.
 * Sign-in, calendar, emblem, like and rule tests register a fresh random phone, so their counts
 * start from zero. Coupon, gift and invite tests log in the seed account with its fixed data. page
 * opens a key and polls until a given view is shown and, for a list, has rows. dialog takes the
 * next started intent, asserts its key and builds it as a CustomDialogActivity. Two tests keep an
 * older page open beside a newer one, so the server's refusal of a repeated sign-in or like is
 * seen on the page that was not refreshed.
 */
package com.belrefen.option.signin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.account.task.LoginTask;
import com.belrefen.common.api.ApiUrls;
import com.ixberix.tiku.funds.CustomDialogActivity;
import com.ixberix.tiku.funds.LocalApi;
import com.ixberix.tiku.funds.OptionActivity;
import com.ixberix.tiku.funds.R;
import com.tencent.smtt.sdk.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** OptionActivity's pages against the local server: 581 sign-in, 582 coupons, 583 gifts, 584 invites. */
@RunWith(RobolectricTestRunner.class)
public class OptionPagesTest {

    @BeforeClass
    public static void server() {
        LocalApi.start();
    }

    @Test
    public void signInOnceADayShowsTheReward() throws Exception {
        loginNewUser();
        Activity a = signInPage();
        // A new account starts at 0 days; the sign-in tap must start reward dialog 34.
        assertEquals("累计签到0天", text(a, R.id.op_tv_sign_total_day));
        a.findViewById(R.id.op_tv_sign_status).performClick();
        Activity reward = dialog(a, 34);
        assertEquals("签到成功", text(reward, R.id.registration_tv_success));
        assertEquals("获得5金币", text(reward, R.id.registration_tv_getcoint));
        // Idling 1500 ms runs the delayed work: the reward dialog must have closed, and the page
        // must show one day.
        shadowMainLooper().idleFor(Duration.ofMillis(1500));
        assertTrue(reward.isFinishing());
        assertEquals("已连续签到1天", text(a, R.id.op_tv_sign_status));
        assertEquals("累计签到1天", text(a, R.id.op_tv_sign_total_day));
        // Once signed in, the button stays disabled for the rest of the day.
        assertFalse(a.findViewById(R.id.op_tv_sign_status).isEnabled());
    }

    @Test
    public void secondSignInTheSameDayIsRefused() throws Exception {
        loginNewUser();
        // Opened first and never refreshed, so it still offers sign-in after the other page has
        // used it.
        Activity stale = signInPage();
        ActivityController<OptionActivity> leaving = Robolectric.buildActivity(OptionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OptionActivity.class).putExtra("KEY", (short) 581)).setup();
        Activity first = leaving.get();
        // Waits for the same two texts as signInPage before tapping, so that the page has loaded
        // its state.
        LocalApi.idleUntil(() -> text(first, R.id.op_tv_sign_total_day).length() > 0
                && text(first, R.id.op_tv_incentive_word).length() > 0);
        first.findViewById(R.id.op_tv_sign_status).performClick();
        dialog(first, 34);
        leaving.pause().stop().destroy(); // left at once: the +1 posted for 1.3 s finds the page gone
        shadowMainLooper().idleFor(Duration.ofMillis(1500));
        // The page opened before still offers it: the server refuses, no reward, the button is back.
        View status = stale.findViewById(R.id.op_tv_sign_status);
        // The refused tap must re-enable the button; the poll ends there, and no reward dialog may
        // have been started.
        status.performClick();
        LocalApi.idleUntil(status::isEnabled);
        assertNull(shadowOf(stale).getNextStartedActivity());
        // A freshly opened page must show only the one sign-in that counted.
        Activity again = signInPage();
        assertEquals("已连续签到1天", text(again, R.id.op_tv_sign_status));
        assertFalse(again.findViewById(R.id.op_tv_sign_status).isEnabled());
    }

    @Test
    public void calendarDayWithAnActivityOpensIt() throws Exception {
        loginNewUser();
        Activity a = signInPage();
        ViewPager pager = a.findViewById(R.id.op_sign_view_pager);
        assertEquals(38, pager.getAdapter().getCount());
        // The month view is looked up by the id 12 | 0xff << 16, which is 0xff000c.
        View month = pager.findViewById(12 | 0xff << 16);
        LocalDate today = LocalDate.now();
        // The day always stays in the current month. After the 20th it is 20 days back; otherwise
        // it is 2 days ahead. For example, on the 25th it picks the 5th, and on the 10th it picks
        // the 12th. The expected activity name depends on which branch was taken.
        boolean late = today.getDayOfMonth() > 20;
        LocalDate day = late ? today.minusDays(20) : today.plusDays(2);
        // Tapping today must start nothing.
        tap(month, today);
        assertNull(shadowOf(a).getNextStartedActivity());
        // The tap is retried until the month's activity data has arrived and the tap starts dialog
        // 36.
        LocalApi.idleUntil(() -> tap(month, day) && shadowOf(a).peekNextStartedActivity() != null);
        Activity act = dialog(a, 36);
        assertEquals(late ? "法规冲刺周：每日一练送金币" : "证券投资基金基础知识直播答疑", text(act, R.id.op_tv_activity_name));
        // LocalDate.toString gives yyyy-MM-dd, so replacing '-' with '/' yields the yyyy/MM/dd
        // prefix that the time text must start with, followed by a dash.
        assertTrue(text(act, R.id.op_tv_acitivyt_time).startsWith(day.toString().replace('-', '/') + "-"));
        act.findViewById(R.id.op_btn_into_activity_details).performClick();
        assertTrue(shadowOf(act).getNextStartedActivity().getStringExtra("url").endsWith("static/option_activity.html"));
    }

    @Test
    public void emblemsAndTheEmblemWall() throws Exception {
        loginNewUser();
        Activity a = signInPage();
        AdapterView<?> grid = a.findViewById(R.id.op_gv_emblem);
        // Tapping emblem 1 must start dialog 35 with that emblem's requirement text.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Activity emblem = dialog(a, 35);
        assertEquals("累计签到7天即可获得“渐入佳境”勋章", text(emblem, R.id.op_tv_emblem_content));
        a.findViewById(R.id.op_all_emblem).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url").endsWith("static/option_emblem_wall.html"));
    }

    @Test
    public void wordOfTheDayIsLikedOnce() throws Exception {
        loginNewUser();
        Activity a = signInPage();
        Activity stale = signInPage();
        // The expected count is read before the tap: the shown number plus one.
        String liked = String.valueOf(Integer.parseInt(text(a, R.id.op_tv_like_word_num)) + 1);
        a.findViewById(R.id.op_tv_like_word_num).performClick();
        LocalApi.idleUntil(() -> text(a, R.id.op_tv_like_word_num).equals(liked));
        // The stale page still offers the like, so the server's refusal must arrive as a toast.
        stale.findViewById(R.id.op_tv_like_word_num).performClick();
        LocalApi.idleUntil(() -> "您已经点过赞了".equals(ShadowToast.getTextOfLatestToast()));
        Activity again = signInPage();
        assertEquals(liked, text(again, R.id.op_tv_like_word_num));
        // A freshly opened page keeps the single like and disables the button.
        assertFalse(again.findViewById(R.id.op_tv_like_word_num).isEnabled());
    }

    @Test
    public void ruleDialogLoadsTheServersRulePage() throws Exception {
        loginNewUser();
        Activity a = signInPage();
        a.findViewById(R.id.op_sign_rule).performClick();
        Activity rule = dialog(a, 33);
        String url = ((WebView) rule.findViewById(R.id.dialog_registration_rule_webview)).getUrl();
        // The web view must load ApiUrls.signRuleUrl. The same url is then fetched with a plain
        // GET (form null) to check its content.
        assertEquals(ApiUrls.signRuleUrl, url);
        assertTrue(http(url, null).contains("每次签到获得5金币"));
    }

    @Test
    public void couponFiltersKeepTheirOwnLists() throws Exception {
        login("13800000000");
        Activity a = page(582, R.id.gen_empty_data_container);
        // The list opens on the unused filter, showing two coupons.
        assertEquals("[无购买金额限制, 满299元可用]", texts(a, R.id.tv_coupon_info));
        a.findViewById(R.id.option_mycoupon_use).performClick();
        // Each filter tap replaces the list: used shows one coupon of 30 and outdated one of 10.
        // Back on unused, the list must show the same two coupons, 20 and 50, again, not rows left
        // over from other tabs.
        assertEquals("[30]", texts(a, R.id.op_tv_coupon_price));
        a.findViewById(R.id.option_mycoupon_outdate).performClick();
        assertEquals("[10]", texts(a, R.id.op_tv_coupon_price));
        a.findViewById(R.id.option_mycoupon_unuse).performClick();
        assertEquals("[20, 50]", texts(a, R.id.op_tv_coupon_price));
    }

    @Test
    public void noCouponsShowsTheHintAndAGuestIsRefused() throws Exception {
        loginNewUser();
        Activity a = page(582, R.id.gen_empty_layout);
        // The empty layout's first child carries the hint text.
        assertEquals("暂无优惠券", ((TextView) ((ViewGroup) a.findViewById(R.id.gen_empty_layout)).getChildAt(0)).getText());
        User.me().logout(RuntimeEnvironment.getApplication());
        // As a guest, the same page must end in a login toast, which is polled for rather than
        // asserted at once.
        page(582, R.id.gen_empty_layout);
        LocalApi.idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void convertAGiftForInvitedFriends() throws Exception {
        login("13800000000");
        Activity a = page(583, R.id.op_gv_gift);
        assertEquals("已邀请3人", text(a, R.id.op_tv_gift_tips));
        assertEquals("[法规精讲课, 基础知识串讲, 考前押题卷]", texts(a, R.id.op_tv_gift_name));
        View convert = a.findViewById(R.id.op_btn_convert_gift);
        AdapterView<?> gifts = a.findViewById(R.id.op_gv_gift);
        // Selecting gift 2 must leave convert disabled; selecting gift 1 enables it.
        gifts.performItemClick(gifts.getChildAt(2), 2, 2);
        assertFalse(convert.isEnabled());
        gifts.performItemClick(gifts.getChildAt(1), 1, 1);
        convert.performClick();
        LocalApi.idleUntil(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        // After converting, the course list must show the converted course first, then the one
        // held before.
        LocalApi.idleUntil(() -> texts(a, R.id.op_tv_course_name).equals("[基础知识串讲, 法规精讲课]"));
        // The gift just converted can't be selected for converting a second time.
        gifts.performItemClick(gifts.getChildAt(1), 1, 1);
        assertFalse(convert.isEnabled());
    }

    @Test
    public void inviteRecordsListTheRegisteredFriends() throws Exception {
        login("13800000000");
        Activity a = page(584, R.id.gen_empty_data_container);
        assertEquals("已邀请3人", text(a, R.id.op_tv_invite_count));
        // The invited friends' phones are shown masked, in the order given.
        assertEquals("[186****9920, 158****0637, 139****2481]", texts(a, R.id.op_tv_stu_phone));
    }

    private static Activity signInPage() throws Exception {
        Activity a = page(581, R.id.op_gv_emblem);
        // Both texts are filled from the server; waiting for both means the page's sign-in state
        // has loaded.
        LocalApi.idleUntil(() -> text(a, R.id.op_tv_sign_total_day).length() > 0
                && text(a, R.id.op_tv_incentive_word).length() > 0);
        return a;
    }

    /** Opens the page and waits until the view shows (a list with rows, or the hint). */
    private static Activity page(int key, int shown) throws Exception {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), OptionActivity.class).putExtra("KEY", (short) key);
        Activity a = Robolectric.buildActivity(OptionActivity.class, in).setup().get();
        // For an AdapterView the poll also needs at least one child row; any other view, such as
        // the empty hint, only needs to be shown.
        LocalApi.idleUntil(() -> a.findViewById(shown).isShown() && (a.findViewById(shown) instanceof AdapterView
                ? ((ViewGroup) a.findViewById(shown)).getChildCount() > 0 : true));
        return a;
    }

    private static Activity dialog(Activity a, int code) throws Exception {
        // Polls with peek, which leaves the intent queued, then takes it with getNext so that
        // later checks see the queue empty.
        LocalApi.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(code, intent.getShortExtra("KEY", (short) 0));
        return Robolectric.buildActivity(CustomDialogActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a day of the month view as a finger would, once it has drawn its grid. */
    private static boolean tap(View v, LocalDate day) {
        // Drawing once into a bitmap makes the view lay out its day grid before the touch is sent.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        // Day rows start below the header and the week strip. The remaining height is split into 6
        // rows and the width into 7 columns.
        int top = v.getResources().getDimensionPixelSize(R.dimen.rili_headH)
                + v.getResources().getDimensionPixelSize(R.dimen.rili_weekH);
        int w = v.getWidth() / 7;
        int h = (v.getHeight() - top) / 6;
        // cell is the 0-based grid slot in a week starting on Monday. getDayOfWeek is 1 for Monday
        // through 7 for Sunday. For example, if the 1st is a Wednesday (3), the 10th is 3 + 10 - 2
        // = 11, which is row 1, column 4.
        int cell = day.withDayOfMonth(1).getDayOfWeek().getValue() + day.getDayOfMonth() - 2;
        // The first term centres the width that integer division left over; the cell's centre is
        // then added.
        float x = (v.getWidth() - w * 7) / 2 + (cell % 7) * w + w / 2f;
        // Only an ACTION_UP at the cell centre is sent. The result is whether the view handled it,
        // which the calendar test uses as its retry signal.
        return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, top + (cell / 7) * h + h / 2f, 0));
    }

    /** The texts of the shown views with this id, top to bottom. */
    private static String texts(Activity a, int id) {
        shadowMainLooper().idle();
        List<String> found = new ArrayList<>();
        collect(a.getWindow().getDecorView(), id, found);
        return found.toString();
    }

    private static void collect(View v, int id, List<String> found) {
        // Any shown view with the id is cast to TextView, so the id must belong only to TextViews.
        if (v.getId() == id && v.isShown()) {
            found.add(((TextView) v).getText().toString());
        }
        // The ViewGroup check sits in the loop condition, so views without children stop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    /**
     * A null form sends a plain GET; otherwise setDoOutput makes it a POST with the form as its
     * body.
     */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(form.getBytes("UTF-8"));
            }
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Registers a new phone on the server and logs it in. */
    private static void loginNewUser() throws Exception {
        String phone = String.format("166%08d", new Random().nextInt(100000000));
        String members = LocalApi.start().url() + "apidea/Members";
        String token = http(members, "act=sendSmsCode&type=1&phone=" + phone).replaceAll(".*\"token\":\"([^\"]*)\".*", "$1");
        http(members, "act=register&password=123456&phone=" + phone + "&verify_token=" + token
                + "&code=" + LocalApi.start().lastSmsCode(phone));
        // Logs in by phone through the same LoginTask path that the seed-account tests use.
        login(phone);
    }

    /** Logs in through the app's LoginTask. */
    private static void login(String phone) throws Exception {
        List<Short> backs = new ArrayList<>();
        // The callback adds a short to backs; the poll waits for its first call before the task's
        // user is logged in on User.me().
        LoginTask login = new LoginTask(phone, "123456", "", backs::add, (short) 1);
        login.start();
        LocalApi.idleUntil(() -> !backs.isEmpty());
        User.me().login(RuntimeEnvironment.getApplication(), login.getUser());
    }
}
