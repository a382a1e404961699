/*
 * Feeds taps on Umeng push messages through PushAgent's click handler and reads which activity
 * each tap starts from Robolectric's record of started activities. With no running task, a tap is
 * expected to start the splash screen and leave the message on HomePageManager. Once a task rooted
 * at MainActivity is faked, the extra "t" picks the page and the other extras become that page's
 * intent extras.
 */
package com.ixberix.tiku.funds.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.*;

import com.belrefen.home.adapter.HomePageManager;
import com.ixberix.tiku.funds.JjcyApplication;
import com.ixberix.tiku.funds.MainActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A tapped push: routed by its extra "t" while the app runs, else the app starts and keeps it. */
@RunWith(RobolectricTestRunner.class)
public class PushClickHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String tap(String... extra) {
        UMessage msg = new UMessage();
        // Arguments pair up as key, value, so tap("t", "7") puts t=7; an odd count fails on the
        // missing value.
        for (int i = 0; i < extra.length; i += 2) msg.extra.put(extra[i], extra[i + 1]);
        PushAgent.getInstance(app).getNotificationClickHandler().launchApp(app, msg);
        // Each call takes that start off the queue, so one tap never sees an earlier tap's
        // activity.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName() + " " + next.getExtras();
    }

    @Test
    public void pushesOpenTheirPagesWhileRunningAndStartTheAppOtherwise() {
        JjcyApplication.getInstance().initSdks();
        assertEquals(".SplashScreenActivity null", tap("t", "2", "u", "http://h/a"));
        assertEquals("2", HomePageManager.getInstance().pushMessage.extra.get("t"));

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        // getRunningTasks now lists this task, and that is what makes the app count as running for
        // the later taps.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        assertEquals(".WebViewActivity Bundle[{url=http://h/a}]", tap("t", "2", "u", "http://h/a"));
        assertEquals(".GliveDetailsActivity Bundle[{gliveUrl=http://h/g}]", tap("t", "14", "gliveUrl", "http://h/g"));
        assertEquals(".TikuActivity Bundle[{KEY=182}]", tap("t", "7"));
        assertNull(tap("t", "x"));
        assertNull(tap());
    }
}
