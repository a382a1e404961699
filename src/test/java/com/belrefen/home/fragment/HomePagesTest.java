/*
 * Robolectric tests that drive MainActivity against a local API server started once for the class,
 * each test starting from a logged-in user whose first-open flag is already false. Most tests
 * build the activity through home(), which returns once the question summary shows the seeded
 * count. They then click views and check the next started activity, toasts, preferences or the
 * pages those activities are given. Tests that stop the server keep its port and restart it in a
 * finally block. The version test publishes the old version again and clears the pending flags, so
 * later tests see the seeded server state.
 */
package com.belrefen.home.fragment;

import static com.ixberix.tiku.funds.StartPathTest.find;
import static com.ixberix.tiku.funds.StartPathTest.get;
import static com.ixberix.tiku.funds.StartPathTest.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.course.CourseDownloadActivity;
import com.belrefen.db.UserPreferences;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.util.AppStateManager;
import com.ixberix.apiserver.HomeActs;
import com.ixberix.tiku.funds.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home page (HomeFragment) and the "mine" page (HomeMineFragment) in MainActivity, logged in. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {
    /**
     * Runs once before any test of the class, so every request the activities make has a server to
     * reach.
     */
    @BeforeClass
    public static void server() {
        LocalApi.start();
    }

    /**
     * Runs before each test, so every MainActivity is built for a logged-in user with the
     * first-open flag already saved as false.
     */
    @Before
    public void loggedIn() throws Exception {
        StartPathTest.login("13800000000");
        UserPreferences.saveIsFirstOpen(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Reads the home page's question summary. home() and the subject switch use how it ends to
     * tell which subject's home data has arrived.
     */
    private static String summary(Activity a) {
        return ((TextView) a.findViewById(R.id.home_tv_question_summary)).getText().toString();
    }

    /**
     * Builds and sets up a fresh MainActivity and returns only after the summary ends with the
     * first subject's count of 1,286, so callers can click home views that depend on that data.
     */
    private static MainActivity home() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalApi.idleUntil(() -> summary(main).endsWith("今日已有 1,286 人完成练习"));
        return main;
    }

    @Test
    public void seedHomeSwitchesSubjectAndOpensTodaysPaper() throws Exception {
        MainActivity main = home();
        assertTrue(((TextView) main.findViewById(R.id.tv_center_marquee)).getText().toString()
                .startsWith("2024年基金从业资格考试报名开始啦"));
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.rv_home_course)).getAdapter().getItemCount());
        LocalApi.idleUntil(() -> !"nil".equals(UserPreferences.getInvitationCode(main)));
        // performClick() returns true only when the live view has a click listener. The click is
        // therefore retried inside the condition until it is both handled and has started an
        // activity.
        LocalApi.idleUntil(() -> main.findViewById(R.id.rl_live).performClick() // once advert 22 came
                && shadowOf(main).peekNextStartedActivity() != null);
        // The live page url is the server's base url plus the seeded live id and an android source
        // parameter.
        assertTrue(started(main, WebViewActivity.class, 0).getStringExtra("url").startsWith(
                LocalApi.start().url() + "static/home_live.html?live_id=1&source_from=android"));
        main.findViewById(R.id.iv_sign).performClick();
        started(main, OptionActivity.class, 581);
        GridView entrances = main.findViewById(R.id.home_entrance_grid);
        // performItemClick needs a row view, so the adapter builds the first entrance's view and
        // that view is clicked. The started url is then fetched with get(), and its page title is
        // checked.
        entrances.performItemClick(entrances.getAdapter().getView(0, null, entrances), 0, 0);
        assertTrue(get(started(main, WebViewActivity.class, 0).getStringExtra("url")).contains("<title>基金商城</title>"));

        // The middle top tab is the securities subject. Clicking it stores subject 211 at once,
        // but its home data arrives later, hence the wait for the 986 count before the summary is
        // clicked.
        TextView securities = main.findViewById(R.id.tv_top_tab_middle);
        assertEquals("证券", securities.getText().toString());
        securities.performClick();
        assertEquals("211", UserPreferences.get(main).getSubjectId());
        LocalApi.idleUntil(() -> summary(main).endsWith("今日已有 986 人完成练习"));
        main.findViewById(R.id.home_tv_question_summary).performClick();
        LocalApi.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        started(main, TikuActivity.class, 103);
        // The started question page must have put five questions into the shared TikuSession
        // instance.
        assertEquals(5, TikuSession.getInstance().questions.size());
    }

    @Test
    public void missionGridOpensTheSimulatedExamsAndTheLatestYearsRealPapersTabs() throws Exception {
        MainActivity main = home();
        GridView missions = main.findViewById(R.id.home_mission_grid);
        for (int item = 2; item <= 3; item++) { // 2 simulated exams (tab 1), 3 latest years' real papers (tab 0)
            missions.performItemClick(missions.getAdapter().getView(item, null, missions), item, item);
            // tab_index is 3 - item: item 2 gives tab 1 and item 3 gives tab 0, matching the
            // mapping noted on the loop.
            assertEquals(3 - item, started(main, TikuActivity.class, 3).getIntExtra("tab_index", -1));
        }
    }

    @Test
    public void dailyMissionOpensNothingWhenItsPaperFailsOrBeforeTheHomeData() throws Exception {
        MainActivity main = home();
        // stop() returns the port, so the finally block can bring the server back on the same port
        // for later tests.
        int port = LocalApi.stop();
        try {
            main.findViewById(R.id.home_tv_question_summary).performClick();
            // Waits for whichever comes first, a toast or a started activity, so a wrongly started
            // activity also ends the wait. The asserts then require the network-error toast and no
            // activity.
            LocalApi.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                    || shadowOf(main).peekNextStartedActivity() != null);
            assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());

            // A second MainActivity built while the server is down has no home data, so its
            // summary click must start nothing either.
            MainActivity early = Robolectric.buildActivity(MainActivity.class).setup().get();
            LocalApi.settle(); // its home request failed: no home data
            early.findViewById(R.id.home_tv_question_summary).performClick();
            // Settled again after the click, so anything the click set off has run before the
            // check.
            LocalApi.settle();
            assertNull(shadowOf(early).getNextStartedActivity());
        } finally {
            LocalApi.restart(port);
        }
    }

    @Test
    public void todaysMissionOnTheTikuIndexStaysWhenItsPaperFails() throws Exception {
        MainActivity main = home();
        // The centre tab starts the question bank index. That index is then built from the very
        // intent that was started, so its clicks run in the page the user would see.
        main.findViewById(R.id.fl_tab_center).performClick();
        TikuActivity index = Robolectric.buildActivity(TikuActivity.class,
                started(main, TikuActivity.class, 1000)).setup().get();
        int port = LocalApi.stop();
        try {
            index.findViewById(R.id.tv_today_mission).performClick(); // update 1047
            LocalApi.settle(); // the same toast as the test above may be held back, so none is waited for
            // The index must stay open and start nothing when today's mission paper cannot be
            // fetched.
            assertFalse(index.isFinishing());
            assertNull(shadowOf(index).getNextStartedActivity());
        } finally {
            LocalApi.restart(port);
        }
    }

    @Test
    public void newsFeedLoadsTheNextPageAtTheBottomAndOpensAnArticle() throws Exception {
        MainActivity main = home();
        // The first NewsListFragment among the main activity's fragments is taken as the all-news
        // list.
        NewsListFragment all = (NewsListFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NewsListFragment).findFirst().get();
        RecyclerView list = all.getView().findViewById(R.id.recycler_view);
        // The first page holds 8 items. Scrolling the outer scroll view far past its bottom must
        // append the next page, bringing the count to 10.
        LocalApi.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8);
        assertEquals("2035", ((TextView) list.findViewHolderForAdapterPosition(0).itemView // 2000 + 35 reads
                .findViewById(R.id.home_tv_toutiao_num_item)).getText().toString());
        main.findViewById(R.id.sv).scrollTo(0, 100000);
        LocalApi.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(get(started(main, WebViewActivity.class, 0).getStringExtra("url")).contains("<title>基金从业资讯</title>"));
    }

    @Test
    public void expiredSessionLogsOutWithTheForcedLogoutNotice() throws Exception {
        // Set before the activity is built, so its first requests carry the expired session. The
        // wait needs both the logout and a shown dialog fragment.
        User.me().setSessionId("expired");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalApi.idleUntil(() -> !User.me().isLogin() && main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DialogFragment));
        DialogFragment notice = (DialogFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).findFirst().get();
        View window = notice.getDialog().getWindow().getDecorView();
        assertTrue(find(window, "您的账号已在其他设备登录，请重新登录") != null);
        // Confirming the forced-logout notice must start AccountActivity.
        find(window, "确定").performClick();
        started(main, AccountActivity.class, 1);
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // Publishing version 99 makes the server offer an update newer than the app. The finally
        // block publishes 1 again and clears both AppStateManager flags, so no offer leaks into
        // later tests.
        HomeActs.publishVersion(LocalApi.start(), 99, 1);
        try {
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            LocalApi.idleUntil(() -> AppStateManager.getInstance().pending);
            c.pause().resume(); // the offer comes on the next resume of a page, if not already
            // The offer is built from the intent MainActivity started, so its buttons run in a
            // real CustomDialogActivity.
            Activity offer = Robolectric.buildActivity(CustomDialogActivity.class,
                    started(c.get(), CustomDialogActivity.class, 18)).setup().get();
            offer.findViewById(R.id.tv_to_update).performClick();
            LocalApi.idleUntil(() -> find(offer.getWindow().getDecorView(), "立即安装") != null);
            // Install permission is granted just before the click. The started intent must then
            // carry the Android package-archive MIME type.
            shadowOf(offer.getPackageManager()).setCanRequestPackageInstalls(true);
            find(offer.getWindow().getDecorView(), "立即安装").performClick();
            assertEquals("application/vnd.android.package-archive", shadowOf(offer).getNextStartedActivity().getType());
        } finally {
            HomeActs.publishVersion(LocalApi.start(), 1, 1);
            AppStateManager.getInstance().hasPendingRefresh = AppStateManager.getInstance().pending = false;
        }
    }

    @Test
    public void minePageShowsTheAccountsNumbersAndEachRowOpensItsPage() throws Exception {
        // The pending tab is set before the build, so the activity opens on the mine page, which
        // is then found by its fragment tag.
        MainActivity.setPendingTab(1);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        View page = main.getSupportFragmentManager().findFragmentByTag("tab_mine").getView();
        TextView beat = page.findViewById(R.id.mine_tv_ko_people_num);
        TextView done = page.findViewById(R.id.mine_tv_do_problems_num);
        TextView time = page.findViewById(R.id.mine_tv_study_time);
        // The three figures come from requests. The wait therefore needs a percent sign on the
        // beat ratio and only digits and commas on the other two.
        LocalApi.idleUntil(() -> beat.getText().toString().endsWith("%") && done.getText().toString().matches("[0-9,]+")
                && time.getText().toString().matches("[0-9,]+"));
        assertEquals("基金学员", ((TextView) page.findViewById(R.id.usernameText)).getText().toString());

        // Each row holds a view id, the activity class its click must start and the number passed
        // to started(). The loop clicks each view in turn and checks what it started.
        Object[][] rows = {{R.id.civHead, AccountActivity.class, 16}, {R.id.tv_slide_record, TikuActivity.class, 151},
                {R.id.tv_exercise_history, TikuActivity.class, 204}, {R.id.tv_slide_ability, TikuActivity.class, 152},
                {R.id.tv_slide_my_download, CourseDownloadActivity.class, 8}, {R.id.tv_look_rank, AccountActivity.class, 22},
                {R.id.tv_slide_setting, SettingsActivity.class, 1}, {R.id.mine_tv_sign_state, OptionActivity.class, 581}};
        for (Object[] row : rows) {
            page.findViewById((Integer) row[0]).performClick();
            started(main, (Class<?>) row[1], (Integer) row[2]);
        }
        page.findViewById(R.id.tv_share_app).performClick();
        String invite = get(started(main, WebViewActivity.class, 0).getStringExtra("url"));
        assertTrue(invite.contains("<title>邀请好友</title>"));
        // The invite page must carry a share button calling window.android.jjEventShare with any
        // first argument and 1 as the second; (?s) lets .* span the page's line breaks.
        assertTrue(invite.matches("(?s).*<button onclick=\"window\\.android\\.jjEventShare\\([^,]+, 1\\)\">.*"));

        // a new account with 60300 s (1005 minutes) of study: the lower group keeps its zeros
        String account = StartPathTest.smsCode("135");
        StartPathTest.post("apidea/Members", "act=register&password=123456&username=padded&" + account);
        // substring(6, 17) takes the eleven characters from index 6 of the registration parameters
        // as the number to log in with.
        StartPathTest.login(account.substring(6, 17));
        long now = System.currentTimeMillis();
        // The record starts at now minus its 60,300,000 ms duration, so start, end and duration
        // agree.
        StartPathTest.post("apidea/DoTime", "act=syncStudentDoTime&student_id=" + User.me().getStudentId() + "&session_id="
                + User.me().getSessionId() + "&records=[{\"type\":1,\"start\":" + (now - 60300000) + ",\"end\":" + now
                + ",\"duration\":60300000}]");
        // Pausing and resuming the mine page brings in the new account's figures. The wait ends on
        // the first comma, and the text must then be exactly 1,005.
        c.pause().resume();
        LocalApi.idleUntil(() -> time.getText().toString().contains(","));
        assertEquals("1,005", time.getText().toString());
    }

    @Test
    public void minePageLogsAnExpiredSessionOutAndOpensTheLoginPageOnce() throws Exception {
        User.me().setSessionId("expired");
        MainActivity.setPendingTab(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalApi.idleUntil(() -> !User.me().isLogin());
        // After the logout, settling lets the remaining requests made with the expired session
        // finish, so every login page they start gets counted.
        LocalApi.settle();
        int logins = 0;
        // Drains every started intent and counts those for AccountActivity. Several mine-page
        // requests carry the expired session, yet the login page must be started exactly once.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            logins += AccountActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, logins);
    }
}
