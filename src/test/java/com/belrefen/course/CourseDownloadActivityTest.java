/*
 * Checks that opening the download screen (page key 8) syncs the signed-in seed user's past
 * courses into PAST_COURSE, and that a second opening the same day syncs nothing. The first open
 * waits until rows appear and checks the single course 103. The table is then emptied, so any
 * repeat sync would show up as new rows.
 */
package com.belrefen.course;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.belrefen.course.subscribe.CourseListFragmentTest;
import com.belrefen.db.GreenDaoUtils;
import com.belrefen.db.greendao.PastCourse;
import com.belrefen.db.greendao.PastCourseDao;
import com.ixberix.tiku.funds.LocalApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Opening 我的下载 syncs the user's past (ended, bought) courses into PAST_COURSE, once a day. */
@RunWith(RobolectricTestRunner.class)
public class CourseDownloadActivityTest {

    @BeforeClass
    public static void server() {
        LocalApi.start();
    }

    @Test
    public void pastCoursesAreSyncedOnceADay() throws Exception {
        CourseListFragmentTest.loginSeedUser();
        PastCourseDao dao = GreenDaoUtils.getPastCourseDao(RuntimeEnvironment.getApplication());
        open();
        LocalApi.idleUntil(() -> !dao.loadAll().isEmpty());
        List<PastCourse> rows = dao.loadAll();
        assertEquals(1, rows.size());
        assertEquals(103L, rows.get(0).getId().longValue());
        assertEquals("2023年基金从业考前冲刺班", rows.get(0).getCourseName());

        dao.deleteAll();
        open();
        // Waiting for a change that must not happen cannot use idleUntil, so settle() lets pending
        // work finish before the emptiness check.
        LocalApi.settle();
        assertTrue(dao.loadAll().isEmpty());
    }

    private static Activity open() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CourseDownloadActivity.class);
        // The screen key 8 is passed as a short, the same type the catalogue tests use for page
        // 275.
        in.putExtra("KEY", (short) 8);
        return Robolectric.buildActivity(CourseDownloadActivity.class, in).setup().get();
    }
}
