/*
 * Tests the live hub (ZhiboActivity page 6) and its today, calendar and replay tabs, all against
 * the local server. hub builds the activity on one tab and settles it; tab finds the tab's view
 * through the hub fragment's child fragments. find does a depth-first search for visible text, and
 * row and pickDay build on it to reach list rows and calendar day cells. Dates come from day,
 * relative to the device clock, so which lives appear depends on today's date. signUp and
 * subscribed talk to the server directly through account and live tasks, so subscription state is
 * checked on the server and not only in the UI.
 */
package com.belrefen.glive.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.account.task.SendAuthCodeTask;
import com.belrefen.account.task.UserTask;
import com.belrefen.common.util.ToastUtils;
import com.belrefen.glive.cache.LiveDbHelper;
import com.belrefen.glive.model.LiveBeanNew;
import com.belrefen.glive.request.AllLiveTask;
import com.ixberix.tiku.funds.CustomDialogActivity;
import com.ixberix.tiku.funds.GliveDetailsActivity;
import com.ixberix.tiku.funds.LocalApi;
import com.ixberix.tiku.funds.WebViewActivity2;
import com.ixberix.tiku.funds.ZhiboActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The live hub (ZhiboActivity page 6): today, the calendar day, replays, subscribing, a running live. */
@RunWith(RobolectricTestRunner.class)
public class GliveFragmentTest {
    /**
     * Title of the live that is running today; several tests use it to find its row or to check
     * that it is absent on other days.
     */
    private static final String RUNNING = "今日直播：基金法律法规高频考点精讲";

    @BeforeClass
    public static void server() {
        LocalApi.start();
    }

    /** ToastUtils drops a toast equal to one shown in the last 2 s, by an earlier test too. */
    @Before
    public void toastsAfresh() throws Exception {
        freshToasts();
    }

    /**
     * Uses reflection to set ToastUtils' private static lastShownTime to 0, so the next toast is
     * not dropped as a repeat of an earlier one. It is public so other test classes can reset it
     * too.
     */
    public static void freshToasts() throws Exception {
        java.lang.reflect.Field shown = ToastUtils.class.getDeclaredField("lastShownTime");
        shown.setAccessible(true);
        shown.setLong(null, 0L);
    }

    /**
     * Page 6 is the live hub and type selects the opening tab (0 today, 1 calendar, 2 replays);
     * settle lets the tab's first server request finish before the test reads it.
     */
    private static FragmentActivity hub(int tab) throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ZhiboActivity.class)
                .putExtra("KEY", (short) 6).putExtra("type", tab);
        FragmentActivity a = Robolectric.buildActivity(ZhiboActivity.class, it).setup().get();
        LocalApi.settle();
        return a;
    }

    private static View tab(FragmentActivity a, Class<? extends Fragment> type) {
        // The hub fragment sits in android.R.id.content, and its tabs are its child fragments; the
        // first fragment of the requested class wins.
        Fragment hub = a.getSupportFragmentManager().findFragmentById(android.R.id.content);
        for (Fragment f : hub.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /**
     * Depth-first, in child order, this returns the first shown TextView whose text matches
     * exactly, or null. contentEquals also matches styled text, and the isShown check skips rows
     * in hidden tabs.
     */
    public static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row (its item view) whose title is the text. */
    private static View row(View root, String title) {
        // The title's parent is taken as the row's item view; a missing title throws
        // NullPointerException instead of an assertion message.
        return (View) find(root, title).getParent();
    }

    /**
     * Formats the date a given number of days from today with the device's default time zone and
     * locale; for example, with pattern "d" on the 5th, an offset of 1 gives "6", and with pattern
     * "yyyyMMdd" it gives the full date.
     */
    private static String day(int fromToday, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    private static void pickDay(View root, int fromToday) throws Exception {
        // Day cells are labelled with the unpadded day of the month, so the first shown TextView
        // with that number is tapped.
        find(root, day(fromToday, "d")).performClick();
        LocalApi.settle();
    }

    @Test
    public void todayListsTheDaysLivesAndTapsFollowTheirState() throws Exception {
        // Today's running live shows the live label on its button; the other two rows are taps on
        // a live that has not started and on one that has ended, each answered with its own toast.
        View today = tab(hub(0), LiveTodayFragment.class);
        assertEquals("直播中", ((TextView) row(today, RUNNING).findViewById(com.belrefen.tiku.R.id.home_tv_live_btn)).getText());
        row(today, "今日直播：证券投资基金基础知识计算题专练").performClick();
        LocalApi.settle();
        assertEquals("直播尚未开始，请稍后再来", ShadowToast.getTextOfLatestToast());
        row(today, "今日直播：职业道德与业务规范早间串讲").performClick();
        LocalApi.settle();
        assertEquals("本场直播已结束，请及时观看下一场直播", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingARunningLiveAsksFirstThenLeaves() throws Exception {
        FragmentActivity a = hub(0);
        // Tapping a running live on the today tab opens it in WebViewActivity2 at its show URL.
        row(tab(a, LiveTodayFragment.class), RUNNING).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertTrue(open.getStringExtra("url").endsWith("zhibo/glive/show?id=3001"));
        Activity web = Robolectric.buildActivity(WebViewActivity2.class, open).setup().get();

        // Back on a running live does not close it; it opens CustomDialogActivity with KEY 40, and
        // only the leave choice there finishes the web page.
        web.onBackPressed();
        Intent dialog = shadowOf(web).getNextStartedActivity();
        assertEquals(40, dialog.getShortExtra("KEY", (short) 0));
        Activity quit = Robolectric.buildActivity(CustomDialogActivity.class, dialog).setup().get();
        find(quit.getWindow().getDecorView(), "离开直播间").performClick();
        LocalApi.settle();
        assertTrue(web.isFinishing());
    }

    @Test
    public void calendarDayLoadsThatDaysLives() throws Exception {
        // Picking tomorrow loads that day's lives from the server, so the preview appears and
        // today's running live is gone.
        View all = tab(hub(1), GliveAllFragment.class);
        pickDay(all, 1);
        assertNotNull(find(all, "直播预告：基金销售适用性与投资者适当性"));
        assertNull(find(all, RUNNING));
    }

    @Test
    public void calendarRefusesPastDaysAndShowsEmptyDays() throws Exception {
        View all = tab(hub(1), GliveAllFragment.class);
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) { // the strip starts on Sunday
            // Yesterday is on the strip, so the tap is refused with a toast and today's list stays
            // in place.
            pickDay(all, -1);
            assertEquals("已结束的直播请到往期直播中查看", ShadowToast.getTextOfLatestToast());
            assertNotNull(find(all, RUNNING));
        }

        // Three days ahead has no lives, so the empty-day text replaces the list.
        pickDay(all, 3);
        assertNotNull(find(all, "当天暂无直播"));
        assertNull(find(all, RUNNING));
    }

    @Test
    public void calendarDropsCachedLivesOfPastDays() throws Exception {
        // Seeds the live cache with one live dated yesterday and one dated two days ahead; opening
        // the calendar tab must delete only the past one.
        SQLiteDatabase db = new LiveDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("insert into glive_info (gliveId, liveDate) values (3010, ?), (3005, ?)",
                new Object[]{day(-1, "yyyyMMdd"), day(2, "yyyyMMdd")});
        db.close();
        hub(1);
        db = new LiveDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor kept = db.rawQuery("select gliveId from glive_info", null)) {
            assertTrue(kept.moveToNext());
            assertEquals(3005, kept.getInt(0));
            assertFalse(kept.moveToNext());
        }
        db.close();
    }

    @Test
    public void runningLiveOnTheCalendarOpensItsDetailPage() throws Exception {
        FragmentActivity a = hub(1);
        // On the calendar tab, the same running live opens GliveDetailsActivity with the show URL,
        // instead of the web view used by the today tab.
        row(tab(a, GliveAllFragment.class), RUNNING).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(GliveDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("gliveUrl").endsWith("zhibo/glive/show?id=3001"));
        Activity details = Robolectric.buildActivity(GliveDetailsActivity.class, open).setup().get();
        assertNotNull(find(details.getWindow().getDecorView(), "分享"));
    }

    @Test
    public void replaysListNewestFirstAndOpenTheReplay() throws Exception {
        FragmentActivity a = hub(2);
        View past = tab(a, GlivePastFragment.class);
        // The replay list holds 10 items, newest first, so the first child is the most recent
        // replay.
        RecyclerView list = (RecyclerView) past.findViewById(com.belrefen.common.R.id.gen_empty_data_container);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("今日直播：职业道德与业务规范早间串讲", ((TextView) list.getChildAt(0)
                .findViewById(com.ixberix.tiku.funds.R.id.glive_tv_replay_item_title)).getText());
        row(past, "往期回放：基金的概念和特点").performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity2.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("url").endsWith("zhibo/glive/back?id=3010"));
    }

    @Test
    public void subscribeThenUnsubscribeAnUpcomingLive() throws Exception {
        // Subscribing needs a logged-in account, so a new one is registered first.
        signUp();
        View all = tab(hub(1), GliveAllFragment.class);
        pickDay(all, 2);
        String title = "直播预告：基金估值与会计核算要点";
        // The same button toggles: the first tap subscribes and the second unsubscribes, and each
        // step is confirmed by a toast and by the server's issub value.
        row(all, title).findViewById(com.belrefen.tiku.R.id.home_tv_live_btn).performClick();
        LocalApi.settle();
        assertEquals("订阅成功，开播前将提醒您", ShadowToast.getTextOfLatestToast());
        assertEquals("1", subscribed(3005));

        row(all, title).findViewById(com.belrefen.tiku.R.id.home_tv_live_btn).performClick();
        LocalApi.settle();
        assertEquals("已取消订阅", ShadowToast.getTextOfLatestToast());
        assertEquals("0", subscribed(3005));
    }

    /** The live's issub as the server now answers it to this user. */
    private static String subscribed(int id) throws Exception {
        // AllLiveTask reports through the callback into backs; any callback ends the wait, after
        // which getLiveList holds that day's lives as the server sees them for the current user.
        List<Short> backs = new ArrayList<>();
        AllLiveTask task = new AllLiveTask(backs::add, (short) 1, day(2, "yyyyMMdd"));
        task.start();
        LocalApi.idleUntil(() -> !backs.isEmpty());
        for (LiveBeanNew live : task.getLiveList()) {
            if (live.getGlive_id() == id) {
                return live.getIssub();
            }
        }
        throw new AssertionError("no live " + id);
    }

    /** Registers and signs in a new account (a phone no other test uses). */
    public static void signUp() throws Exception {
        // Builds a number from "139" plus 8 digits taken from the microsecond clock; for example,
        // a nanoTime of 123456789012000 gives 123456789012, which modulo 100000000 is 56789012, so
        // the phone is 13956789012.
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        List<Short> backs = new ArrayList<>();
        SendAuthCodeTask code = new SendAuthCodeTask(phone, 1, backs::add, (short) 1);
        code.start();
        // Each callback adds one entry to backs, so a size of 1 means the code request has
        // answered and a size of 2 means the registration has answered.
        LocalApi.idleUntil(() -> backs.size() == 1);
        // Registers with the code the local server last sent to this phone and the token returned
        // by the code request.
        UserTask reg = new UserTask(phone, LocalApi.start().lastSmsCode(phone), "学员", "123456",
                code.getToken(), backs::add, (short) 2);
        reg.start();
        LocalApi.idleUntil(() -> backs.size() == 2);
        // Signs in with the user the registration returned, so later tasks and pages run as this
        // account.
        User.me().login(RuntimeEnvironment.getApplication(), reg.getUser());
    }
}
