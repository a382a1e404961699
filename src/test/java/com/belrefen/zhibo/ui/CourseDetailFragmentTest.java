/*
 * Tests the live-course pages of ZhiboActivity, each picked by a short "KEY" extra, against the
 * local API server. Every test pins the subject to 210, clears the cached subject list and logs
 * out; the @After puts back the subject id and list saved beforehand, since both are static state
 * that other test classes also read. Pages are built through open, which settles the looper so
 * their server requests have answered before any assertion. detail sets the shared
 * ZhiboDataManager's currentZhibo first, because page(3) passes no id in its intent.
 */
package com.belrefen.zhibo.ui;

import static com.belrefen.glive.fragment.GliveFragmentTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.account.model.Subject;
import com.belrefen.account.model.User;
import com.belrefen.account.task.LoginTask;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.glive.fragment.GliveFragmentTest;
import com.belrefen.util.play.PlayInfoHolder;
import com.belrefen.zhibo.R;
import com.belrefen.zhibo.data.ZhiboDataManager;
import com.belrefen.zhibo.model.Zhibo;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.LocalApi;
import com.ixberix.tiku.funds.OrderActivity;
import com.ixberix.tiku.funds.WebViewActivity;
import com.ixberix.tiku.funds.ZhiboActivity;
import com.belrefen.media.activity.FullScreenMediaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Live courses: a subject's list (page 1), my lives (page 5) and a course's detail (page 3). */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailFragmentTest {

    @BeforeClass
    public static void server() {
        LocalApi.start();
    }

    /**
     * Saved by subject() and restored by subjectBack(), so the shared User and DensityUtil values
     * are the same after each test as before it.
     */
    private String subjectBefore;
    private List<Subject> subjectsBefore;

    @After
    public void subjectBack() {
        User.me().setSubjectId(subjectBefore);
        DensityUtil.subjectList = subjectsBefore;
    }

    @Before
    public void subject() throws Exception {
        GliveFragmentTest.freshToasts();
        subjectsBefore = DensityUtil.subjectList;
        // With the cached list nulled, the page has to fetch subjects from the server instead of
        // reusing a list another test left.
        DensityUtil.subjectList = null;
        subjectBefore = User.me().getSubjectId();
        User.me().setSubjectId("210");
        // Every test starts signed out; tests that need an account call signUp themselves.
        User.me().logout(RuntimeEnvironment.getApplication());
    }

    private static Activity page(int key) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), ZhiboActivity.class).putExtra("KEY", (short) key));
    }

    private static Activity open(Intent it) throws Exception {
        Activity a = Robolectric.buildActivity(ZhiboActivity.class, it).setup().get();
        // settle runs 25 rounds of a 20 ms sleep and a looper idle, about half a second, so the
        // page's requests can return and post their results.
        LocalApi.settle();
        return a;
    }

    /** The detail page of a live, as a tap on its row in a list opens it. */
    public static Activity detail(long id) throws Exception {
        Zhibo tapped = new Zhibo();
        tapped.id = id;
        // The detail page's only source for which live to load is this singleton field, so it must
        // be set before the activity is built.
        ZhiboDataManager.getInstance().currentZhibo = tapped;
        return page(3);
    }

    private static Intent bottom(Activity detail) throws Exception {
        // The bar's action depends on the live's state and on the login. The returned intent is
        // null when the tap started no activity, for example when it only showed a toast.
        detail.findViewById(R.id.zb_bottom_layout).performClick();
        LocalApi.settle();
        return shadowOf(detail).getNextStartedActivity();
    }

    private static String action(Activity detail) {
        return ((TextView) detail.findViewById(R.id.zb_oprate_text)).getText().toString();
    }

    @Test
    public void subjectListFiltersReplaysAndOpensTheDetail() throws Exception {
        Activity list = page(1);
        ListView rows = (ListView) list.findViewById(com.belrefen.common.R.id.gen_empty_data_container);
        // Subject 210 has six lives on the server. Ticking the playback box filters the list down
        // to the single replay.
        assertEquals(6, rows.getAdapter().getCount());
        ((CheckBox) list.findViewById(R.id.zb_playback_checkbox)).setChecked(true);
        LocalApi.settle();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("观看回放", ((TextView) rows.getChildAt(0).findViewById(R.id.zb_item_state)).getText().toString());

        // A row click starts the detail as a new activity, and open builds it from that recorded
        // intent.
        shadowOf(rows).performItemClick(0);
        Activity detail = open(shadowOf(list).getNextStartedActivity());
        assertNotNull(find(detail.getWindow().getDecorView(), "基金法律法规：基金监管（回放）"));
        assertEquals("观看回放", action(detail));
    }

    @Test
    public void subjectWithoutLivesShowsTheNoLiveImage() throws Exception {
        User.me().setSubjectId("999");
        Activity list = page(1);
        // Subject 999 has no lives, so the page shows a toast and the empty layout, whose first
        // child is the no-live image.
        assertEquals("暂无直播", ShadowToast.getTextOfLatestToast());
        ViewGroup empty = (ViewGroup) list.findViewById(com.belrefen.common.R.id.gen_empty_layout);
        assertTrue(empty.isShown());
        assertTrue(empty.getChildAt(0) instanceof ImageView && empty.getChildAt(0).isShown());
    }

    @Test
    public void replayPlaysTheLessonsVideo() throws Exception {
        // Live 503 is a replay. The bar starts the full-screen player and stores the live in
        // PlayInfoHolder, whose vid comes from the server as vid-503-replay.
        Intent play = bottom(detail(503));
        assertEquals(FullScreenMediaActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("vid-503-replay", PlayInfoHolder.getInstance().getZhibo().vid);
    }

    @Test
    public void bookingShowsInMyLivesAndIsNotTakenTwice() throws Exception {
        GliveFragmentTest.signUp();
        Activity detail = detail(509);
        // Live 509 is bookable. The first tap books it and the bar changes to 已预约; a second tap is
        // refused with a toast instead of booking twice.
        assertEquals("立即预约", action(detail));
        bottom(detail);
        assertEquals("预约成功，开播前将提醒您", ShadowToast.getTextOfLatestToast());
        assertEquals("已预约", action(detail));
        bottom(detail);
        assertEquals("您已预约过该直播", ShadowToast.getTextOfLatestToast());

        // Page 5, my lives, now lists the booked live 509 with its booked state.
        Activity mine = page(5);
        assertNotNull(find(mine.getWindow().getDecorView(), "证券投资基金基础知识：基金业绩评价"));
        assertNotNull(find(mine.getWindow().getDecorView(), "已预约"));
    }

    @Test
    public void buyingOpensTheUnpaidOrderAndTheLiveStaysLocked() throws Exception {
        GliveFragmentTest.signUp();
        Activity detail = detail(501);
        assertEquals("立即购买", action(detail));
        // Live 501 is paid. The tap opens OrderActivity at an order URL; reopening the detail
        // still offers buying at ￥49.0 because the order stays unpaid.
        Intent pay = bottom(detail);
        assertEquals(OrderActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("url").contains("/v/m.php/"));

        Activity again = detail(501);
        assertEquals("立即购买", action(again));
        assertEquals("￥49.0", price(again));

        // the demo account bought the VIP live: its bar offers what a tap does, booking
        List<Short> backs = new ArrayList<>();
        // Logs in as the demo account directly through LoginTask. Its callback appends a short
        // code to backs, and the wait ends as soon as any code arrives.
        LoginTask login = new LoginTask("13800000000", "123456", "", backs::add, (short) 1);
        login.start();
        LocalApi.idleUntil(() -> !backs.isEmpty());
        // The user the task fetched becomes the current user, so detail 508 is rendered with that
        // account's purchases.
        User.me().login(RuntimeEnvironment.getApplication(), login.getUser());
        Activity bought = detail(508);
        assertEquals("立即预约", action(bought));
        assertEquals("￥29.0", price(bought));
    }

    private static String price(Activity detail) {
        return ((TextView) detail.findViewById(R.id.zb_price_text)).getText().toString();
    }

    @Test
    public void webRoomEndedLiveAndSignedOutPaths() throws Exception {
        GliveFragmentTest.signUp();
        // Live 505 is running as a web room, so the bar opens WebViewActivity at the applaying
        // page with live_id=505 in the query.
        Intent web = bottom(detail(505));
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("zhibo/index/applaying/?"));
        assertTrue(web.getStringExtra("url").contains("live_id=505"));

        // Live 507 only leads to a toast saying online consulting is unavailable.
        bottom(detail(507));
        assertEquals("在线咨询暂不可用", ShadowToast.getTextOfLatestToast());

        User.me().logout(RuntimeEnvironment.getApplication());
        // When signed out, both the booking tap and the my-lives page send the user to
        // AccountActivity instead.
        Intent login = bottom(detail(509));
        assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
        Activity mine = page(5);
        assertEquals(AccountActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }
}
