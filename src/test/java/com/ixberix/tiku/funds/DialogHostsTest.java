/*
 * Tests the two dialog host activities. CustomDialogActivity is started with a short code and
 * shows the fragment mapped to that code. CustDialogActivity shows confirm, loading, alert and
 * hint dialogs and reports each event to a DialogCallback, registered with setPendingData after
 * the start call but before the activity is built. The callback folds each report into one
 * integer, code * 10 - type, so a single list comparison checks the events, their order and the
 * dialog type; next() builds whatever the host last started.
 */
package com.ixberix.tiku.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belrefen.util.ui.dialog.DialogCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The dialog hosts: CustomDialogActivity's pages by code, CustDialogActivity's dialogs and results. */
@RunWith(RobolectricTestRunner.class)
public class DialogHostsTest {
    private final List<Integer> results = new ArrayList<>();
    /**
     * Worked examples: shown code -1025 from a type 1 confirm gives -1025*10-1 = -10251, and done
     * code -1024 from a type 2 alert gives -10242.
     */
    private final DialogCallback callback = (code, type, timestamp) -> results.add(code * 10 - type);

    @BeforeClass
    public static void server() {
        LocalApi.start();
    }

    private static Activity host() {
        // A plain Activity hosts the start calls so that the intents they record can be read back
        // through shadowOf.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static <T extends Activity> ActivityController<T> next(Class<T> type, Activity host) {
        // getNextStartedActivity takes the intent off the host's queue, so each start call is
        // matched by exactly one next().
        return Robolectric.buildActivity(type, shadowOf(host).getNextStartedActivity()).setup();
    }

    @Test
    public void customDialogPagesOpenByTheirCodes() throws Exception {
        // Each entry pairs a code with the fragment class expected in android.R.id.content; codes
        // 1 and 20 both lead to SubjectSelectFragment.
        String[] pages = {"1 SubjectSelectFragment", "2 TagDetailFragment", "4 FloatAdFragment",
                "8 QuestionFloatFragment", "18 UpdateVersionFragment", "20 SubjectSelectFragment",
                "32 FreeComboSelectFragment", "33 RegistrationRuleFragment", "34 RegistrationDialogFragment",
                "35 EmblemFragment", "36 CalendarActivityFragment", "37 ScoreFragment", "38 GliveTeacherInfoFragment",
                "40 QuitLiveDialog", "108 HandoverChapterHintFragment"};
        Activity host = host();
        for (String page : pages) {
            CustomDialogActivity.start(host, Short.parseShort(page.split(" ")[0]));
            CustomDialogActivity dialog = next(CustomDialogActivity.class, host).get();
            // The entry itself is the failure message, so a mismatch names the code that failed.
            assertEquals(page, page.split(" ")[1],
                    dialog.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass().getSimpleName());
        }
        // An unknown code such as 99 leaves the dialog activity finishing at once, with nothing to
        // show.
        CustomDialogActivity.start(host, (short) 99);
        assertTrue(next(CustomDialogActivity.class, host).get().isFinishing());
    }

    @Test
    public void confirmDialogReportsShownCancelConfirmAndRelease() {
        Activity host = host();
        CustDialogActivity.showConfirm(host, R.string.gen_hint_auth_wchat, 0);
        // The callback is registered after showConfirm and still receives the shown report, so it
        // is read when the activity is created, not when it is started.
        CustDialogActivity.setPendingData(callback);
        ActivityController<CustDialogActivity> cancel = next(CustDialogActivity.class, host);
        assertEquals("请先授权绑定微信", ((TextView) cancel.get().findViewById(R.id.tv_content)).getText().toString());
        cancel.get().findViewById(R.id.btn_cancel).performClick();
        assertTrue(cancel.get().isFinishing());
        // The released report (-1020) comes only once the activity is destroyed, which is why the
        // whole lifecycle runs before the list is checked.
        cancel.pause().stop().destroy();
        // code * 10 - type: shown -1025, cancel -1023, released -1020 of a confirm (type 1)
        assertEquals(Arrays.asList(-10251, -10231, -10201), results);

        results.clear();
        // A second string resource sets the confirm button's text, here 分享.
        CustDialogActivity.showConfirm(host, R.string.gen_hint_auth_wchat, R.string.gen_txt_share);
        CustDialogActivity.setPendingData(callback);
        CustDialogActivity confirm = next(CustDialogActivity.class, host).get();
        TextView yes = confirm.findViewById(R.id.btn_confirm);
        assertEquals("分享", yes.getText().toString());
        yes.performClick();
        assertTrue(confirm.isFinishing());
        // Confirm reports -1021. No released entry appears yet because this activity is only
        // finishing and has not been destroyed.
        assertEquals(Arrays.asList(-10251, -10211), results);
    }

    @Test
    public void waitingDialogHoldsUntilDismissed() {
        Activity host = host();
        CustDialogActivity.showLoading(host, 0);
        CustDialogActivity waiting = next(CustDialogActivity.class, host).get();
        assertEquals("正在加载…", ((TextView) waiting.findViewById(R.id.tv_content)).getText().toString());
        // Neither back nor a tap on gp_root outside the dialog closes the loading dialog; only the
        // static dismiss() does.
        waiting.onBackPressed();
        waiting.findViewById(R.id.gp_root).performClick();
        assertFalse(waiting.isFinishing());
        CustDialogActivity.dismiss();
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void alertIsDoneAndHintClosesItself() {
        CustDialogActivity.setPendingData(callback);
        // Built straight from an intent with TYPE 2 (alert) and TXT and no host; the pending
        // callback still receives shown and then done.
        CustDialogActivity alert = Robolectric.buildActivity(CustDialogActivity.class,
                new Intent().putExtra("TYPE", (byte) 2).putExtra("TXT", "已提交")).setup().get();
        alert.findViewById(R.id.btn_done).performClick();
        assertTrue(alert.isFinishing());
        assertEquals(Arrays.asList(-10252, -10242), results);

        CustDialogActivity hint = Robolectric.buildActivity(CustDialogActivity.class,
                new Intent().putExtra("TYPE", (byte) 6).putExtra("TXT", "已收藏")).setup().get();
        assertFalse(hint.isFinishing());
        // A TYPE 6 hint closes itself after about two seconds; 2100 ms of looper time is past that
        // timer.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(2100));
        assertTrue(hint.isFinishing());

        // A confirm shown after a hint stays open when the hint's timer fires.
        Activity host = host();
        hint = Robolectric.buildActivity(CustDialogActivity.class,
                new Intent().putExtra("TYPE", (byte) 6).putExtra("TXT", "已收藏")).setup().get();
        CustDialogActivity.showConfirm(host, R.string.gen_hint_auth_wchat, 0);
        CustDialogActivity confirm = next(CustDialogActivity.class, host).get();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(2100));
        assertTrue(hint.isFinishing());
        assertFalse(confirm.isFinishing());
    }
}
