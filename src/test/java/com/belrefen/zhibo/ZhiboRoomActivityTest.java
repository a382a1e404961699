/*
 * Drives the live room the way a user reaches it: sign up, open course 502's detail page, tap its
 * bottom bar, then build ZhiboRoomActivity from the intent that tap recorded. The local API server
 * supplies the room's opening chat line and echoes a sent message back as a broadcast, so each
 * check polls the main looper with LocalApi.idleUntil instead of asserting at once.
 */
package com.belrefen.zhibo;

import static com.belrefen.glive.fragment.GliveFragmentTest.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrefen.glive.fragment.GliveFragmentTest;
import com.belrefen.zhibo.ui.CourseDetailFragmentTest;
import com.ixberix.tiku.funds.LocalApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app's live room, entered from a running live course against the local live-room server. */
@RunWith(RobolectricTestRunner.class)
public class ZhiboRoomActivityTest {

    @BeforeClass
    public static void server() {
        // Has to run before any app class reads the API host, because LocalApi publishes the
        // server URL only on its first call.
        LocalApi.start();
    }

    @Test
    public void enteredRoomShowsTheChatAndSendsToIt() throws Exception {
        GliveFragmentTest.signUp();
        Activity detail = CourseDetailFragmentTest.detail(502);
        detail.findViewById(R.id.zb_bottom_layout).performClick();
        // The room is built from the intent the detail page started, so it gets exactly the extras
        // the detail page put there for live 502.
        ActivityController<ZhiboRoomActivity> room =
                Robolectric.buildActivity(ZhiboRoomActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        final View screen = room.get().getWindow().getDecorView();
        try {
            LocalApi.idleUntil(() -> find(screen, "王晓明：同学们好，今天讲基金合同与运作。") != null);
            assertEquals("基金法律法规：基金合同与运作",
                    ((TextView) room.get().findViewById(R.id.zb_room_status)).getText().toString());

            ((EditText) room.get().findViewById(R.id.zb_room_input)).setText("老师，第二页看不清");
            room.get().findViewById(R.id.zb_room_send).performClick();
            // the line comes back from the room's broadcast, not from the screen itself
            LocalApi.idleUntil(() -> find(screen, "学员：老师，第二页看不清") != null);
            // Sending empties the input box; this is checked only after the echoed line has
            // arrived.
            assertEquals("", ((EditText) room.get().findViewById(R.id.zb_room_input)).getText().toString());
        } finally {
            // Runs even when a wait times out, so the room's lifecycle always ends before the next
            // test.
            room.pause().stop().destroy();
        }
    }
}
