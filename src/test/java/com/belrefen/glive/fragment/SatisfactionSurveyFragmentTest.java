/*
 * Drives the satisfaction survey page of ZhiboActivity under Robolectric against the local API
 * server. Each test first sets a live id and title on ZhiboDataManager as the watched live. It
 * then opens the page, either directly by its page key or by replaying the intent that the leave
 * dialog's button starts. The rate helper picks a rating, writes a comment and commits. The
 * outcome is read from the latest toast and from whether the activity finishes: a signed-up user
 * gets a success toast and the page closes, while a signed-out user gets a login prompt and the
 * page stays open.
 */
package com.belrefen.glive.fragment;

import static com.belrefen.glive.fragment.GliveFragmentTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belrefen.account.model.User;
import com.belrefen.zhibo.data.ZhiboDataManager;
import com.ixberix.tiku.funds.CustomDialogActivity;
import com.ixberix.tiku.funds.LocalApi;
import com.ixberix.tiku.funds.R;
import com.ixberix.tiku.funds.ZhiboActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The satisfaction survey (ZhiboActivity page 256), reached from the leave dialog of a live. */
@RunWith(RobolectricTestRunner.class)
public class SatisfactionSurveyFragmentTest {

    @BeforeClass
    public static void server() {
        // Started once before any test, because the survey's submit goes to this server.
        LocalApi.start();
    }

    @Before
    public void watchedLive() throws Exception {
        // Runs before each test, ahead of the toast assertions that read only the latest toast.
        GliveFragmentTest.freshToasts();
        // what a tap on today's running live leaves for the survey
        ZhiboDataManager.gliveId = 3001;
        ZhiboDataManager.title = "今日直播：基金法律法规高频考点精讲";
    }

    private static Activity survey() {
        // The page is chosen by a short extra under "KEY". It must be put as a short, because the
        // leave-dialog test reads the same key with getShortExtra.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ZhiboActivity.class).putExtra("KEY", (short) 256);
        return Robolectric.buildActivity(ZhiboActivity.class, it).setup().get();
    }

    /** Picks a rating (its label), writes a comment and sends; the commit button waits for a rating. */
    private static void rate(Activity s, String label) throws Exception {
        View commit = s.findViewById(R.id.btn_commit);
        // The button must start disabled and become enabled only after both the rating tap and the
        // comment, so a page that enables it early fails here.
        assertFalse(commit.isEnabled());
        find(s.getWindow().getDecorView(), label).performClick();
        ((TextView) s.findViewById(R.id.et_other)).setText("讲得清楚，例题再多些");
        assertTrue(commit.isEnabled());
        commit.performClick();
        LocalApi.settle();
    }

    @Test
    public void surveyFromTheLeaveDialogIsSent() throws Exception {
        // Only a signed-up user gets the survey accepted; the signed-out case is covered by the
        // other test.
        GliveFragmentTest.signUp();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), CustomDialogActivity.class).putExtra("KEY", (short) 40);
        Activity dialog = Robolectric.buildActivity(CustomDialogActivity.class, it).setup().get();
        find(dialog.getWindow().getDecorView(), "满意度评价").performClick();
        // The dialog's button starts the survey as a new activity rather than showing it. The
        // started intent is therefore taken from the shadow, its key is checked, and it is
        // replayed into a ZhiboActivity.
        Intent open = shadowOf(dialog).getNextStartedActivity();
        assertEquals(256, open.getShortExtra("KEY", (short) 0));
        Activity s = Robolectric.buildActivity(ZhiboActivity.class, open).setup().get();

        rate(s, "满意");
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
    }

    @Test
    public void surveyRefusedWhenSignedOut() throws Exception {
        // Logged out before the page is built, so the commit is refused and the page must not
        // finish.
        User.me().logout(RuntimeEnvironment.getApplication());
        Activity s = survey();
        rate(s, "一般");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
    }
}
