/*
 * Opens the course catalogue (page 275) against the local server and checks what a user can do
 * with each lesson. Unlocked lessons open the player. Locked ones show the lock and a dialog. A
 * signed-out user is sent to sign in. The static helpers are shared with the player and download
 * tests: newUser and loginSeedUser sign someone in through the server's member API, openCatalogue
 * seeds CourseCache and waits for the adapter, lesson reads a first-chapter row, and post and
 * bytes call the server directly.
 */
package com.belrefen.course.subscribe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.course.KeFullScreenMediaActivity;
import com.belrefen.course.R;
import com.belrefen.course.catalog.CourseCache;
import com.belrefen.course.model.CourseInfo;
import com.belrefen.db.GreenDaoUtils;
import com.belrefen.media.MediaItem;
import com.belrefen.media.PlaylistManager;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.CourseActivity;
import com.ixberix.tiku.funds.LocalApi;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The course catalogue (CourseActivity page 275): sections, lessons, locks and play. */
@RunWith(RobolectricTestRunner.class)
public class CourseListFragmentTest {

    @BeforeClass
    public static void server() {
        LocalApi.start();
    }

    @Test
    public void catalogueListsLessonsAndPlaysATrialOne() throws Exception {
        newUser();
        Activity act = openCatalogue(101);
        // The expandable list uses the id gen_empty_data_container; its groups are chapters and
        // its children are lessons.
        ExpandableListView list = act.findViewById(R.id.gen_empty_data_container);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        assertEquals(2, a.getGroupCount());
        assertEquals("第一章 金融市场、资产管理与投资基金", text(a.getGroupView(0, false, null, list), R.id.ke_tv_name));
        // Rows are built straight from the adapter, so they can be read and clicked without layout
        // or scrolling.
        View trial = a.getChildView(0, 0, false, null, list);
        assertEquals("1.1 金融市场概述", text(trial, R.id.ke_tv_name));

        trial.findViewById(R.id.ke_play_video).performClick();
        assertEquals(KeFullScreenMediaActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // the locked lessons are left out of the playlist
        List<MediaItem> items = PlaylistManager.getInstance().playlist;
        assertEquals(1, items.size());
        // The only item is the trial lesson, whose server path ends in sw-101-0101.
        assertTrue(items.get(0).path.endsWith("/video/sw-101-0101"));
    }

    /** A lesson of a course not bought stays locked: no player, no download, the dialog instead. */
    @Test
    public void lockedLessonStaysLocked() throws Exception {
        newUser();
        CourseActivity act = openCatalogue(101);
        View locked = lesson(act, 1);
        assertEquals(R.drawable.ke_locked,
                shadowOf(((ImageView) locked.findViewById(R.id.ke_iv_status)).getDrawable()).getCreatedFromResId());
        locked.findViewById(R.id.ke_play_video).performClick();
        locked.findViewById(R.id.ke_iv_status).performClick();
        // Lets any request the taps might have started finish before asserting that nothing
        // happened.
        LocalApi.settle();
        assertNull(shadowOf(act).getNextStartedActivity());
        // A null row shows that no download was recorded under this lesson's key.
        assertNull(GreenDaoUtils.getDownloadDao(act).load(1011102L));
        // The dialog is a child fragment of the catalogue's first fragment, so it is reached
        // through two fragment managers.
        ConfirmDialog dialog = (ConfirmDialog) act.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(0);
        assertEquals("该课程暂未开通，开通后即可学习", text(dialog.getView(), R.id.tv_content));
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        assertEquals("在线咨询暂不可用", ShadowToast.getTextOfLatestToast());

        // the course's buyer has it open
        loginSeedUser();
        // Course 102 is owned by the seed user, so lesson 1 plays, both lessons enter the
        // playlist, and the second is current.
        act = openCatalogue(102);
        lesson(act, 1).findViewById(R.id.ke_play_video).performClick();
        assertEquals(KeFullScreenMediaActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, PlaylistManager.getInstance().playlist.size());
        assertEquals(1, PlaylistManager.getInstance().getCurrentIndex());
        // signed out, play asks for the login
        User.me().logout(act);
        lesson(act, 0).findViewById(R.id.ke_play_video).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    /** Page 275 for the course, once its catalogue has answered. */
    public static CourseActivity openCatalogue(long courseId) throws Exception {
        CourseInfo info = new CourseInfo();
        info.setId(courseId);
        // The catalogue takes its course from CourseCache, so the id must be set before the
        // activity is built.
        CourseCache.getInstance().setCourseInfo(info);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class).putExtra("KEY", (short) 275);
        CourseActivity act = Robolectric.buildActivity(CourseActivity.class, in).setup().get();
        ExpandableListView list = act.findViewById(R.id.gen_empty_data_container);
        // Returns only once the adapter exists, so callers can read rows straight away.
        LocalApi.idleUntil(() -> list.getExpandableListAdapter() != null);
        return act;
    }

    /** The row of the first chapter's lesson, as the list draws it. */
    public static View lesson(Activity catalogue, int index) {
        ExpandableListView list = catalogue.findViewById(R.id.gen_empty_data_container);
        return list.getExpandableListAdapter().getChildView(0, index, false, null, list);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Registers a fresh phone on the server and signs it in. */
    public static void newUser() throws Exception {
        // 139 followed by eight digits from the clock, e.g. nanoTime 1234567890123456 gives
        // 1234567890123 µs, mod 100000000 is 67890123, so the phone is 13967890123; a new number
        // each call avoids registering the same phone twice.
        String phone = "139" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
        post("Members", "act=sendSmsCode&type=1&phone=" + phone);
        // The server records the SMS code it issued, so the test reads it back instead of
        // receiving a message.
        String code = LocalApi.start().lastSmsCode(phone);
        signIn(post("Members", "act=register&password=123456&phone=" + phone + "&code=" + code));
    }

    /** The seed user, who has bought courses 102 and 103. */
    public static void loginSeedUser() throws Exception {
        signIn(post("Members", "act=login&phone=13800000000&password=123456"));
    }

    private static void signIn(String reply) throws Exception {
        // The user is built from the reply's data object, then the project id is set to 38 for the
        // catalogue requests.
        User.me().login(RuntimeEnvironment.getApplication(), new User(new JSONObject(reply).getJSONObject("data")));
        User.me().setProjectId("38");
    }

    /** A form POST to apidea/module; its reply. */
    public static String post(String module, String body) throws Exception {
        // setDoOutput makes this a POST, with the form string written as the request body.
        URLConnection c = new URL(LocalApi.start().url() + "apidea/" + module).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(bytes(c), StandardCharsets.UTF_8);
    }

    /** What the URL serves ("cc/plain" on the server is the plain video). */
    public static byte[] bytes(String url) throws Exception {
        // Relative paths such as cc/plain are resolved against the server's base URL, while
        // absolute ones, such as the proxy URL, are used as given.
        return bytes(new URL(url.startsWith("http") ? url : LocalApi.start().url() + url).openConnection());
    }

    private static byte[] bytes(URLConnection c) throws Exception {
        // Try-with-resources closes the stream even when the read fails.
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
