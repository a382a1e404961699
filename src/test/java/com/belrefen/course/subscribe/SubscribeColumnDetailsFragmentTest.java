/*
 * Tests subscription columns through CourseActivity pages: page 20 is the column list, showing all
 * columns or only the user's own depending on CourseCache.showAllSubscribe, and page 276 is one
 * column. The main test goes from the list into column 501. There it subscribes and unsubscribes,
 * checking the subscriber count and the user's own list, reads the comments tab, shares, downloads
 * a part, and plays a part full screen from its decrypted file. A second test checks that a new
 * user's own list is empty and that subscribing while logged out leads to login. list is the
 * shared helper that builds page 20 and waits for its answer.
 */
package com.belrefen.course.subscribe;

import static com.belrefen.course.KeFullScreenMediaActivityTest.media;
import static com.belrefen.course.subscribe.CourseListFragmentTest.bytes;
import static com.belrefen.course.subscribe.CourseListFragmentTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.course.KeFullScreenMediaActivity;
import com.belrefen.course.KeFullScreenMediaActivityTest;
import com.belrefen.course.R;
import com.belrefen.course.catalog.CourseCache;
import com.belrefen.db.GreenDaoUtils;
import com.belrefen.db.greendao.UserDownload;
import com.belrefen.media.PlaylistManager;
import com.belrefen.media.ctrl.VideoPlayerCtrl;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.CourseActivity;
import com.ixberix.tiku.funds.LocalApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Subscription columns: the list (page 20), a column (page 276), subscribe, comments, share, play. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeColumnDetailsFragmentTest {

    @BeforeClass
    public static void server() {
        LocalApi.start();
    }

    @Test
    public void columnIsSubscribedCommentedSharedAndPlayed() throws Exception {
        CourseListFragmentTest.newUser();
        // The adapter count includes the spacer in row 0, so 2 real columns give a count of 3.
        ListView all = list(true);
        assertEquals(2, all.getAdapter().getCount() - 1);
        // Position 1 is the first real column, because position 0 is the spacer.
        View row = all.getAdapter().getView(1, null, all);
        assertEquals("基金从业每日一练", text(row, R.id.my_subscribe_item_title));
        row.findViewById(R.id.my_subscribe_item_rl).performClick();
        // Tapping the row starts the column page with the column id in subscribe_id.
        Intent next = shadowOf((Activity) all.getContext()).getNextStartedActivity();
        assertEquals(501, next.getIntExtra("subscribe_id", 0));

        // The column page is built from the exact intent the list produced, so its extras are the
        // ones the list sends.
        Activity col = Robolectric.buildActivity(CourseActivity.class, next).setup().get();
        View page = col.getWindow().getDecorView();
        TextView btn = col.findViewById(R.id.subscribe_column_details_subscribe_btn);
        // An empty button label means the column's details have not arrived yet.
        LocalApi.idleUntil(() -> btn.getText().length() > 0);
        assertEquals("基金从业每日一练", text(page, R.id.subscribe_column_details_title));
        assertEquals("订阅", btn.getText().toString());
        // Parses the count from the label by removing its suffix; for example, "12人已订阅" gives 12.
        // The asserts below then expect 13 after subscribing and 12 again after unsubscribing.
        int people = Integer.parseInt(text(page, R.id.subscribe_column_details_people_num).replace("人已订阅", ""));
        btn.performClick();
        // The label changes only once the server has accepted the subscription, so the toast and
        // the count are checked after that point.
        LocalApi.idleUntil(() -> btn.getText().toString().equals("取消订阅"));
        assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
        assertEquals((people + 1) + "人已订阅", text(page, R.id.subscribe_column_details_people_num));
        // A new page 20 built in own-columns mode now lists the just-subscribed column at position
        // 1.
        ListView mine = list(false);
        assertEquals("基金从业每日一练", text(mine.getAdapter().getView(1, null, mine), R.id.my_subscribe_item_title));
        // A second tap on the same button unsubscribes, and the count returns to its starting
        // value.
        btn.performClick();
        LocalApi.idleUntil(() -> btn.getText().toString().equals("订阅"));
        assertEquals(people + "人已订阅", text(page, R.id.subscribe_column_details_people_num));

        RadioGroup tabs = col.findViewById(R.id.subscribe_column_details_radiogroup);
        // The second tab shows comments; the wait ends when both comments from the server are in
        // the adapter.
        tabs.getChildAt(1).performClick();
        ListView lv = col.findViewById(R.id.subscribe_column_details_lv);
        LocalApi.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        assertEquals("基金新人", text(lv.getAdapter().getView(0, null, lv), R.id.subscribe_comment_item_name));

        col.findViewById(R.id.gen_btn_topright).performClick();
        // Picks the first entry of the share chooser dialog; the toast confirms the share round
        // trip.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        LocalApi.settle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // a part plays full screen: its key (getSewiseKey on TkCourse), then the decrypted video
        tabs.getChildAt(0).performClick();
        // a part downloads under its column (USER_DOWNLOAD type 7)
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.subscribe_dateils_item_status).performClick();
        // The tap above creates exactly one download row, so the first row loaded is the one for
        // this part, stored under the column's id.
        UserDownload kept = GreenDaoUtils.getUserDownloadDao(col).loadAll().get(0);
        assertEquals(501, kept.getCourseId().intValue());
        assertEquals(7, kept.getType().intValue());
        // Tapping part 1 opens the full-screen player with the whole column queued, which is three
        // parts.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.subscribe_dateils_item_rl).performClick();
        Intent play = shadowOf(col).getNextStartedActivity();
        assertEquals(KeFullScreenMediaActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(3, PlaylistManager.getInstance().playlist.size());
        // Must come before the player activity is built so its media player is captured.
        KeFullScreenMediaActivityTest.watchMedia();
        Robolectric.buildActivity(KeFullScreenMediaActivity.class, play).setup();
        KeFullScreenMediaActivityTest.until(() -> media != null && media.getState() == ShadowMediaPlayer.State.STARTED);
        // The player's file must decrypt to the same bytes as the server's cc/plain sample.
        assertArrayEquals(bytes("cc/plain"), bytes(VideoPlayerCtrl.getPlayer().path));
    }

    @Test
    public void subscribingNeedsALoginAndMineStartsEmpty() throws Exception {
        // A new user has no subscriptions, so the own list holds only the spacer row.
        CourseListFragmentTest.newUser();
        ListView mine = list(false);
        assertEquals(1, mine.getAdapter().getCount());

        User.me().logout(mine.getContext());
        // Builds column 502 directly with page 276 and the column id, without going through the
        // list.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class)
                .putExtra("KEY", (short) 276).putExtra("subscribe_id", 502);
        Activity col = Robolectric.buildActivity(CourseActivity.class, in).setup().get();
        TextView btn = col.findViewById(R.id.subscribe_column_details_subscribe_btn);
        LocalApi.idleUntil(() -> btn.getText().length() > 0);
        // While logged out, the tap opens the login screen and the label stays unchanged, because
        // no subscription was made.
        btn.performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(col).getNextStartedActivity().getComponent().getClassName());
        assertEquals("订阅", btn.getText().toString());
    }

    /** Page 20 with all columns or the user's own, once the list has answered (row 0 is a spacer). */
    private static ListView list(boolean all) throws Exception {
        // The flag is read when page 20 loads, so it must be set before the activity is built.
        CourseCache.getInstance().showAllSubscribe = all;
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class).putExtra("KEY", (short) 20);
        Activity act = Robolectric.buildActivity(CourseActivity.class, in).setup().get();
        ListView lv = act.findViewById(R.id.gen_empty_data_container);
        View empty = act.findViewById(R.id.gen_empty_layout);
        // Waits for either real rows or the empty layout, so an empty own list ends the wait
        // instead of hanging.
        LocalApi.idleUntil(() -> lv.getAdapter().getCount() > 1 || empty.getVisibility() == View.VISIBLE);
        return lv;
    }
}
