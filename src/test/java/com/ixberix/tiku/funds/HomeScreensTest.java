/*
 * Tests the home screens against the local API server, with every test starting as a guest.
 * MainActivity is checked for its tabs, the one-time guide overlay, a centre button that asks for
 * a login until one exists, and a subject drawer that reloads home data. HomeActivity is checked
 * for its cached index page, its menu rows and logout on an expired session, and
 * CustomDialogActivity code 37 for the rating prompt. StartPathTest's helpers log in and check
 * which activity a tap started, with the number given beside each target.
 */
package com.ixberix.tiku.funds;

import static com.ixberix.tiku.funds.StartPathTest.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.common.ui.HighLightView;
import com.belrefen.db.UserPreferences;
import com.belrefen.util.loader.HomePageLoader;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The home screens: MainActivity (tabs, centre button, guide, subject drawer), HomeActivity with
 * DrawerMenuFragment, and the rate-the-app prompt (CustomDialogActivity 37).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    @BeforeClass
    public static void server() {
        LocalApi.start();
    }

    @Before
    public void guest() {
        // Logging out first means each test starts as a guest, whatever the previous test left in
        // the shared User.
        User.me().logout(RuntimeEnvironment.getApplication());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void tabsGuideAndCentreButtonWithAndWithoutALogin() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("tab_home");
        assertTrue(home.isVisible());
        // The first home page shows the guide once; its last step points at the centre button.
        LocalApi.idleUntil(() -> !UserPreferences.getIsFirstOpen(main));
        LocalApi.settle();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The guide overlay is the last child added to the decor view.
        HighLightView guide = (HighLightView) decor.getChildAt(decor.getChildCount() - 1);
        // bubbleRect is private, so it is read by reflection to find where each step's bubble is
        // and tap it.
        java.lang.reflect.Field bubbleField = HighLightView.class.getDeclaredField("bubbleRect");
        bubbleField.setAccessible(true);
        for (int step : new int[]{R.id.home_ll_title, R.id.rl_live, R.id.fl_tab_center}) {
            View target = main.findViewById(step);
            int[] at = new int[2];
            target.getLocationInWindow(at);
            RectF bubble = (RectF) bubbleField.get(guide);
            // the target and its bubble are on the first screen, and a tap on the bubble goes on
            assertTrue(at[1] >= 0 && at[1] + target.getHeight() <= decor.getHeight());
            assertTrue(bubble.top >= 0 && bubble.bottom <= decor.getHeight());
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // A down and then an up at the bubble's centre advance the guide. After the third
                // step it removes itself, so its parent becomes null.
                guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bubble.centerX(), bubble.centerY(), 0));
            }
        }
        assertNull(guide.getParent());

        main.findViewById(R.id.rl_op_mine).performClick();
        LocalApi.settle();
        View mine = main.getSupportFragmentManager().findFragmentByTag("tab_mine").getView();
        assertFalse(home.isVisible());
        // As a guest, the mine tab shows the login prompt and a "- -" study time, and every listed
        // row and the centre button open AccountActivity instead of their own page.
        assertEquals("您好，请登录", ((TextView) mine.findViewById(R.id.usernameText)).getText().toString());
        assertEquals("- -", ((TextView) mine.findViewById(R.id.mine_tv_study_time)).getText().toString());
        for (int row : new int[]{R.id.civHead, R.id.tv_slide_record, R.id.tv_exercise_history, R.id.tv_slide_ability,
                R.id.tv_slide_my_download, R.id.tv_look_rank, R.id.tv_slide_setting, R.id.mine_tv_sign_state}) {
            mine.findViewById(row).performClick();
            started(main, AccountActivity.class, 1);
        }
        main.findViewById(R.id.fl_tab_center).performClick();
        started(main, AccountActivity.class, 1);

        StartPathTest.login("13800000000");
        // The pending tab is applied on resume, so a pause and resume after logging in brings the
        // home tab back.
        MainActivity.setPendingTab(0);
        c.pause().resume();
        assertTrue(home.isVisible());
        main.findViewById(R.id.fl_tab_center).performClick();
        // Once logged in, the centre button opens TikuActivity with 1000 instead of asking for a
        // login.
        started(main, TikuActivity.class, 1000);
    }

    @Test
    public void subjectDrawerReloadsHomeWithThePickedSubjectAndOpensTheTools() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView summary = main.findViewById(R.id.home_tv_question_summary);
        // Home data loads in the background. The completion count at the end of the summary shows
        // which subject's data is on screen: 1,286 for the starting subject.
        LocalApi.idleUntil(() -> summary.getText().toString().endsWith("1,286 人完成练习"));
        DrawerLayout drawer = main.findViewById(R.id.main_drawer);
        drawer.openDrawer(GravityCompat.START); // the edge swipe: the home page has no button for it
        slide(drawer);
        ListView subjects = main.findViewById(R.id.home_lv_subjects);
        // Row 2 selects subject 314 and saves its name 股权投资; the drawer closes and home reloads
        // with 432 completions.
        subjects.performItemClick(subjects.getAdapter().getView(2, null, subjects), 2, 2);
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("314", User.me().getSubjectId());
        assertEquals("股权投资", UserPreferences.get(main).getSubjectName());
        LocalApi.idleUntil(() -> summary.getText().toString().endsWith("432 人完成练习"));

        main.findViewById(R.id.home_tv_more_function).performClick();
        LocalApi.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The more-functions link opens the server's static/applist.html page in WebViewActivity.
        assertEquals(LocalApi.start().url() + "static/applist.html",
                started(main, WebViewActivity.class, 0).getStringExtra("url"));
        assertEquals("绑定手机号", ((TextView) main.findViewById(R.id.home_tv_weixin)).getText().toString());
        main.findViewById(R.id.home_tv_weixin).performClick();
        started(main, AccountActivity.class, 19);
        // After update is called with 240, the drawer is found open once its slide has run.
        main.update((short) 240);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Runs the drawer's slide to its end (no frames are drawn here). */
    private static void slide(DrawerLayout drawer) {
        // 1.5 s of looper time in all, which covers the drawer's slide and the 300 ms close delay
        // relied on below.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
            drawer.computeScroll();
        }
    }


    private static String name(Activity a) {
        return ((TextView) a.findViewById(R.id.usernameText)).getText().toString();
    }

    private static Activity prompt(int code) {
        return Robolectric.buildActivity(CustomDialogActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CustomDialogActivity.class).putExtra("KEY", (short) code)).setup().get();
    }

    @Test
    public void drawerHomeCachesTheIndexPageAndItsRowsOpenTheirPages() throws Exception {
        StartPathTest.login("13800000000");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        Activity home = c.get();
        // load returns the cached index page and is null until the first request has stored it.
        LocalApi.idleUntil(() -> HomePageLoader.load(home) != null);
        assertEquals("2024年基金从业资格考试报名开始啦",
                HomePageLoader.load(home).getExam_activity().getData().get(0).getTitle());
        assertEquals("基金学员", name(home));
        ListView menu = home.findViewById(R.id.slideMenuListView);
        // Each menu row is paired with the activity it opens and the number that started expects
        // for that row.
        Object[][] rows = {{TikuActivity.class, 151}, {TikuActivity.class, 203}, {OrderActivity.class, 3},
                {SettingsActivity.class, 1}};
        for (int i = 0; i < rows.length; i++) {
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            started(home, (Class<?>) rows[i][0], (Integer) rows[i][1]);
        }
        home.findViewById(R.id.userInfoLayout).performClick();
        started(home, AccountActivity.class, 16);
        home.findViewById(R.id.slideBottomText).performClick();
        started(home, IndexActivity.class, 6);

        c.recreate(); // the restored menu fragment was not built by newInstance
        Activity again = c.get();
        // After recreation, the drawer is the first child of the content view.
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
        drawer.openDrawer(GravityCompat.START);
        slide(drawer);
        ListView restored = again.findViewById(R.id.slideMenuListView);
        // Row 3 still opens settings, which shows that the restored menu fragment handles clicks.
        restored.performItemClick(restored.getAdapter().getView(3, null, restored), 3, 3);
        started(again, SettingsActivity.class, 1);
        slide(drawer); // past the 300 ms close
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void anExpiredSessionLogsTheDrawerOutSaysWhyAndLoadsTheGuestPage() throws Exception {
        StartPathTest.login("13800000000");
        // The server does not accept this session id, so the home request fails as expired.
        User.me().setSessionId("expired");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LocalApi.idleUntil(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The app logs out, shows a toast with the reason and puts the guest name in the drawer;
        // the guest index page still loads afterwards.
        assertFalse(User.me().isLogin());
        assertEquals("您好，请登录", name(home));
        LocalApi.idleUntil(() -> HomePageLoader.load(home) != null);
    }

    @Test
    public void ratingTheAppIsRecordedAndTheMinePageShowsTheBadge() throws Exception {
        String account = StartPathTest.smsCode("137"); // a new account: the server keeps its rating
        StartPathTest.post("apidea/Members", "act=register&password=123456&username=rater&" + account);
        // Logs in with the 11 characters at index 6 to 16 of the string smsCode returned.
        StartPathTest.login(account.substring(6, 17));
        Activity score = prompt(37);
        score.findViewById(R.id.btn_to_score).performClick();
        // The score button opens the store page for the app's package; the prompt then finishes
        // once its report has been handled.
        assertEquals("market://details?id=com.ixberix.tiku.funds", shadowOf(score).getNextStartedActivity().getDataString());
        LocalApi.idleUntil(score::isFinishing);

        // With -1, the mine page asks the server for the rating state; the server answers 1 and a
        // drawable appears at the end of the name.
        User.me().hadCommectApp = -1;
        MainActivity.setPendingTab(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = main.findViewById(R.id.usernameText);
        LocalApi.idleUntil(() -> name.getCompoundDrawables()[2] != null);
        assertEquals(1, User.me().hadCommectApp);
    }
}
