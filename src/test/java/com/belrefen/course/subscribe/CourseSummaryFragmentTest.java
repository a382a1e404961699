/*
 * Drives the course detail page (CourseDetailsActivity) under Robolectric against the local server
 * started once for the class. Each test first sets the account state through
 * CourseListFragmentTest (a new user, the seeded user, or a logout), then calls open, which seeds
 * CourseCache with a course id and waits until the server has filled in the title. The tests then
 * check the page text, the service tags and the web content; the buy flow for a new buyer, a buyer
 * who owns the course and a logged-out user; and the intro video in the small and full-screen
 * player. open is public and static so other tests can reuse it.
 */
package com.belrefen.course.subscribe;

import static com.belrefen.course.subscribe.CourseListFragmentTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.course.KeFullScreenMediaActivityTest;
import com.belrefen.course.R;
import com.belrefen.course.catalog.CourseCache;
import com.belrefen.course.model.CourseInfo;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.CourseDetailsActivity;
import com.ixberix.tiku.funds.LocalApi;
import com.ixberix.tiku.funds.OrderActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The course detail page (CourseDetailsActivity): the course, its intro video and the buy flow. */
@RunWith(RobolectricTestRunner.class)
public class CourseSummaryFragmentTest {

    @BeforeClass
    public static void server() {
        LocalApi.start();
    }

    /**
     * A fresh user owns nothing, so course 101 is still for sale and its buy button starts the
     * order flow instead of showing the bought state.
     */
    @Test
    public void detailShowsTheCourseAndBuyOpensItsOrder() throws Exception {
        CourseListFragmentTest.newUser();
        CourseDetailsActivity act = open(101);
        View page = act.getWindow().getDecorView();
        assertEquals("系统讲解《基金法律法规、职业道德与业务规范》全部考点，配套章节练习与真题解析。", text(page, R.id.ke_introduction));
        assertEquals("适合人群：首次报考基金从业资格考试、基础薄弱的考生", text(page, R.id.ke_tv_crowd));
        ViewGroup tags = act.findViewById(R.id.ke_special_service_group);
        assertEquals(3, tags.getChildCount());
        assertEquals("直播答疑", ((TextView) tags.getChildAt(0)).getText().toString());
        WebView content = act.findViewById(R.id.ke_wv_details);
        // Only the path suffix is checked, so the assertion holds whatever host and port the local
        // server bound to.
        assertTrue(shadowOf(content).getLastLoadedUrl().endsWith("/static/course_101.html"));

        // The click goes through a server request, so the started activity appears only later;
        // peek waits without taking it off the queue, and the get below consumes it.
        act.findViewById(R.id.ke_tv_buycoursetext).performClick();
        LocalApi.idleUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent order = shadowOf(act).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertTrue(order.getStringExtra("url").contains("/Shopping/index/rid/"));
        // the order is unpaid: the course is still for sale
        TextView buy = open(101).findViewById(R.id.ke_tv_buycoursetext);
        assertEquals("购买课程", buy.getText().toString());
        assertTrue(buy.isEnabled());
    }

    @Test
    public void buyNeedsALoginAndABoughtCourseIsNotSoldAgain() throws Exception {
        // The seeded user already owns course 102, so that page shows the bought label with the
        // button disabled.
        CourseListFragmentTest.loginSeedUser();
        TextView bought = open(102).findViewById(R.id.ke_tv_buycoursetext);
        assertEquals("已购买", bought.getText().toString());
        assertFalse(bought.isEnabled());

        // Logs out before opening 101, so the click below takes the not-logged-in branch and not
        // the order request.
        User.me().logout(bought.getContext());
        CourseDetailsActivity act = open(101);
        act.findViewById(R.id.ke_tv_buycoursetext).performClick();
        // Lets the click's pending work finish before the dialog fragment is looked up.
        LocalApi.settle();
        // The dialog is taken as the first child fragment of the fragment in media_fl_content, so
        // it must be the only child fragment there at this point.
        ConfirmDialog dialog = (ConfirmDialog) act.getSupportFragmentManager().findFragmentById(R.id.media_fl_content)
                .getChildFragmentManager().getFragments().get(0);
        assertEquals("您还没有登录，请先登录", text(dialog.getView(), R.id.tv_content));
        // Confirming the dialog sends the user to the login screen (AccountActivity).
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    /** The small player (MediaPlayerView) plays the course's intro, small or full screen. */
    @Test
    public void introVideoPlaysInTheSmallPlayer() throws Exception {
        CourseListFragmentTest.newUser();
        CourseDetailsActivity act = open(101);
        // Must run before the play tap so the player created by the tap is captured in the static
        // media field.
        KeFullScreenMediaActivityTest.watchMedia();
        act.findViewById(R.id.iv_play).performClick();
        KeFullScreenMediaActivityTest.until(() -> media() != null && media().getState() == ShadowMediaPlayer.State.STARTED);
        // The intro is streamed from the server at video/sw-101-intro, built from the same server
        // URL the test uses.
        assertEquals(DataSource.toDataSource(LocalApi.start().url() + "video/sw-101-intro"), media().getDataSource());
        assertEquals(View.GONE, act.findViewById(R.id.iv_banner).getVisibility());
        // The screen button switches to landscape and hides media_fl_content, leaving only the
        // player visible.
        act.findViewById(R.id.btn_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
        assertEquals(View.GONE, act.findViewById(R.id.media_fl_content).getVisibility());
        // In full screen, back returns to portrait and keeps the activity open instead of
        // finishing it.
        act.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
        assertFalse(act.isFinishing());
    }

    /**
     * Reads the static field on every call, so the polling lambda sees the player once it has been
     * assigned.
     */
    private static ShadowMediaPlayer media() {
        return KeFullScreenMediaActivityTest.media;
    }

    /** The detail page of the course, once the server has answered. */
    public static CourseDetailsActivity open(long courseId) throws Exception {
        // The activity reads its course from CourseCache, so the id must be set before the
        // activity is built; every other field comes from the server.
        CourseInfo info = new CourseInfo();
        info.setId(courseId);
        CourseCache.getInstance().setCourseInfo(info);
        CourseDetailsActivity act = Robolectric.buildActivity(CourseDetailsActivity.class).setup().get();
        // A non-empty title is the sign that the server's answer has been bound to the views.
        LocalApi.idleUntil(() -> ((TextView) act.findViewById(R.id.ke_ctitle)).getText().length() > 0);
        return act;
    }
}
