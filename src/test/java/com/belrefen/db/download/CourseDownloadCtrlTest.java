/*
 * Drives CourseDownloadCtrl through the screens that use it, against the LocalApi server, checking
 * the stored download record, the lesson and user download rows and the file on disk. Every test
 * works on lesson 1011101 of course 101, the id record reads, so tests that leave a download
 * running wait for it to succeed before ending.
 */
package com.belrefen.db.download;

import static com.belrefen.course.KeFullScreenMediaActivityTest.media;
import static com.belrefen.course.subscribe.CourseListFragmentTest.bytes;
import static com.belrefen.course.subscribe.CourseListFragmentTest.lesson;
import static com.belrefen.course.subscribe.CourseListFragmentTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.belrefen.account.model.User;
import com.belrefen.course.CourseDownloadActivity;
import com.belrefen.course.KeFullScreenMediaActivity;
import com.belrefen.course.KeFullScreenMediaActivityTest;
import com.belrefen.course.R;
import com.belrefen.course.subscribe.CourseListFragmentTest;
import com.belrefen.course.view.CourseCatalogListView;
import com.belrefen.db.GreenDaoUtils;
import com.belrefen.db.fragment.MyDownFragment;
import com.belrefen.db.greendao.DClassHour;
import com.belrefen.db.greendao.GDownloadInfo;
import com.belrefen.db.model.DownloadItem;
import com.belrefen.media.ctrl.VideoPlayerCtrl;
import com.ixberix.tiku.funds.CourseActivity;
import com.ixberix.tiku.funds.LocalApi;
import com.lidroid.xutils.http.HttpHandler.State;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Lesson downloads from the catalogue and the download manager pages (我的下载). */
@RunWith(RobolectricTestRunner.class)
public class CourseDownloadCtrlTest {

    @BeforeClass
    public static void server() {
        LocalApi.start();
    }

    @Test
    public void lessonDownloadsPausesAndResumes() throws Exception {
        CourseListFragmentTest.newUser();
        Activity act = CourseListFragmentTest.openCatalogue(101);
        // The first tap on the status icon starts the download, and the label changes before any
        // progress comes back.
        lesson(act, 0).findViewById(R.id.ke_iv_status).performClick();
        assertEquals("下载中", text(lesson(act, 0), R.id.ke_tv_download_status));
        // a tap before the download has reported back pauses it
        lesson(act, 0).findViewById(R.id.ke_iv_status).performClick();
        assertEquals("未下载", text(lesson(act, 0), R.id.ke_tv_download_status));
        assertEquals(State.CANCELLED.value(), record(act).getState().intValue());

        // A third tap resumes; the test waits for SUCCESS and then compares the file with the
        // server's bytes.
        lesson(act, 0).findViewById(R.id.ke_iv_status).performClick();
        LocalApi.idleUntil(() -> record(act).getState() == State.SUCCESS.value());
        assertEquals("已下载", text(lesson(act, 0), R.id.ke_tv_download_status));
        assertArrayEquals(bytes("video/sw-101-0101"), Files.readAllBytes(new File(record(act).getFileSavePath()).toPath()));
        lesson(act, 0).findViewById(R.id.ke_iv_status).performClick();
        // settle lets the tap's work finish before the toast is read.
        LocalApi.settle();
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        // the server has the course in the user's download log already
        assertEquals(2100, new JSONObject(CourseListFragmentTest.post("Course", "act=synchroDownLog&course_list=101&student_id="
                + User.me().getStudentId() + "&session_id=" + User.me().getSessionId())).getInt("status"));
    }

    /** 我的下载: the course's tile, its lessons, play from the file, then delete file and rows. */
    @Test
    public void downloadedLessonPlaysFromItsFileAndDeleteRemovesIt() throws Exception {
        CourseListFragmentTest.newUser();
        Activity cat = CourseListFragmentTest.openCatalogue(101);
        lesson(cat, 0).findViewById(R.id.ke_iv_status).performClick();
        // The download must succeed and settle before the pages are opened, so the record holds
        // the final path.
        LocalApi.idleUntil(() -> record(cat).getState() == State.SUCCESS.value());
        LocalApi.settle();
        String file = record(cat).getFileSavePath();

        // KEY 8 opens the download manager page, whose grid shows one tile per downloaded course;
        // course 101 gives exactly one.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CourseDownloadActivity.class).putExtra("KEY", (short) 8);
        Activity act = Robolectric.buildActivity(CourseDownloadActivity.class, in).setup().get();
        GridView grid = act.findViewById(R.id.gen_empty_data_container);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ke_iv_subject).performClick();
        Activity detail = Robolectric.buildActivity(CourseActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
        View page = detail.getWindow().getDecorView();
        assertEquals("1.1 金融市场概述", text(page, R.id.ke_tv_title));
        assertEquals("已下载", text(page, R.id.ke_tv_download_status));

        // watchMedia must run before the tap so the player the lesson creates is captured in
        // media.
        KeFullScreenMediaActivityTest.watchMedia();
        page.findViewById(R.id.ke_ll_child_choose).performClick();
        Robolectric.buildActivity(KeFullScreenMediaActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        KeFullScreenMediaActivityTest.until(() -> media != null && media.getState() == ShadowMediaPlayer.State.STARTED);
        // The player's source is the downloaded file, yet what it reads matches the plain video,
        // so the stored file is served through the decrypting path.
        assertEquals(file, VideoPlayerCtrl.getPlayer().getSource());
        assertArrayEquals(bytes("cc/plain"), bytes(VideoPlayerCtrl.getPlayer().path));

        // The top-right button enters edit mode; selecting the only lesson gives a count of 1 and
        // flips the select-all button.
        detail.findViewById(R.id.gen_btn_topright).performClick();
        page.findViewById(R.id.ke_ll_child_choose).performClick();
        assertEquals("删除(1)", text(page, R.id.btn_deleted));
        assertEquals("取消全选", text(page, R.id.btn_choose_all));
        // Delete removes file, record and lesson row, and, with no lesson of course 101 left, the
        // user's course row as well.
        detail.findViewById(R.id.btn_deleted).performClick();
        assertFalse(new File(file).exists());
        assertNull(record(cat));
        assertNull(GreenDaoUtils.getDClassHourDao(cat).load(1011101L));
        assertTrue(GreenDaoUtils.getUserDownloadDao(cat).loadAll().isEmpty());
        // nothing left: the page closes
        assertTrue(detail.isFinishing());
    }

    /** A catalogue list view builds its rows (17); a lesson started from its row keeps its stored key. */
    @Test
    public void catalogueRowStartsLessonWithItsStoredKey() throws Exception {
        CourseListFragmentTest.newUser();
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        CourseCatalogListView view = new CourseCatalogListView(act, null);
        MyDownFragment.from = "";
        // The chapter has its child shown, so the adapter holds both rows, chapter first and
        // lesson second.
        DownloadItem chapter = new DownloadItem("第一章", 0, 2);
        chapter.hasChild = chapter.showChild = true;
        DownloadItem hour = new DownloadItem("1.1 金融市场概述", 1, 3);
        hour.type = 1;
        hour.id = 1011101L;
        hour.courseId = 101L;
        hour.fileName = "sewise_sw-101-0101";
        view.getRawDataList().add(chapter);
        view.getRawDataList().add(hour);
        // Tag 17 makes the view build its adapter rows from the raw list.
        view.update((short) 17);
        assertEquals(2, view.getAdapter().getCount());
        assertSame(hour, view.getAdapter().getItem(1));

        // The stored row holds key-1011101 and type 1, with no download yet, so starting the
        // lesson goes through the stored row rather than a resume.
        GreenDaoUtils.getDClassHourDao(act).insertOrReplace(new DClassHour(1011101L, 101L,
                String.valueOf(User.me().getStudentId()), 0L, 0L, State.CANCELLED.value(),
                new JSONObject().put("type", 0).put("name", "1.1 金融市场概述").put("vid", "")
                        .put("sourceId", "sw-101-0101").toString(), "key-1011101", 1));
        // The record written for the download carries the stored key, and the rewritten lesson row
        // keeps it.
        view.getAdapter().getView(1, null, view).findViewById(R.id.btn_download).performClick();
        assertEquals("key-1011101", record(act).getKey());
        assertEquals("key-1011101", GreenDaoUtils.getDClassHourDao(act).load(1011101L).getEncrypt());
        // a row tap once it has a download leaves it as it is
        view.performItemClick(view.getAdapter().getView(1, null, view), 1, 1);
        assertEquals("key-1011101", record(act).getKey());
        // the download finishes before the next test
        LocalApi.idleUntil(() -> record(act).getState() == State.SUCCESS.value());
    }

    /**
     * Loads the download record of lesson 1011101, or null once it has been deleted.
     */
    private static GDownloadInfo record(Activity act) {
        return GreenDaoUtils.getDownloadDao(act).load(1011101L);
    }
}
