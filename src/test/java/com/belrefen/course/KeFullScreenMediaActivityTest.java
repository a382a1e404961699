package com.belrefen.course;

import static com.belrefen.course.subscribe.CourseListFragmentTest.bytes;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;

import com.belrefen.course.subscribe.CourseListFragmentTest;
import com.belrefen.db.GreenDaoUtils;
import com.belrefen.media.PlaylistManager;
import com.belrefen.media.adapter.MediaPlayer2;
import com.belrefen.media.adapter.Player;
import com.belrefen.media.ctrl.MediaPlayerManager;
import com.belrefen.media.ctrl.VideoPlayerCtrl;
import com.belrefen.pay.util.Base64Util;
import com.ixberix.tiku.funds.LocalApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The full-screen course player: key request, the decrypting proxy, play, pause, seek, resume and
 * the next lesson. MediaPlayer is Robolectric's, with 2 s of media for any source.
 */
@RunWith(RobolectricTestRunner.class)
public class KeFullScreenMediaActivityTest {
    /** The last MediaPlayer the app made (after watchMedia). */
    public static ShadowMediaPlayer media;

    @BeforeClass
    public static void server() {
        LocalApi.start();
    }

    @Test
    public void playsPausesSeeksAndResumesAnEncryptedLesson() throws Exception {
        CourseListFragmentTest.newUser();
        ActivityController<KeFullScreenMediaActivity> c = play(tap(101, 0));
        String proxy = VideoPlayerCtrl.getPlayer().path;
        assertEquals(DataSource.toDataSource(proxy), media.getDataSource());
        // the proxy serves the lesson decrypted with the key the server gave
        assertArrayEquals(bytes("cc/plain"), bytes(proxy));

        Activity act = c.get();
        act.findViewById(com.belrefen.media.R.id.btn_play).performClick();
        assertEquals(State.PAUSED, media.getState());
        act.findViewById(com.belrefen.media.R.id.btn_play).performClick();
        assertEquals(State.STARTED, media.getState());
        SeekBar bar = act.findViewById(com.belrefen.media.R.id.sbar_video);
        bar.setProgress(600);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowLooper.shadowMainLooper().idle();
        assertEquals(1200, media.getCurrentPositionRaw());

        // leaving saves the position (VIDEO_PROGRESS); the lesson opens there again
        c.pause().stop().destroy();
        int saved = GreenDaoUtils.getVideoProgressDao(act).load(1011101L).getProgress();
        assertTrue(saved >= 1200);
        play(tap(101, 0));
        assertTrue(media.getCurrentPositionRaw() >= saved);
    }

    @Test
    public void endOfALessonPlaysTheNextOneAndAPaidKeyIsRefused() throws Exception {
        CourseListFragmentTest.loginSeedUser();
        ActivityController<KeFullScreenMediaActivity> c = play(tap(102, 0));
        ShadowMediaPlayer first = media;
        until(() -> media != first && media.getState() == State.STARTED);
        assertEquals(1, PlaylistManager.getInstance().getCurrentIndex());
        assertArrayEquals(bytes("cc/plain"), bytes(VideoPlayerCtrl.getPlayer().path));
        // the end of the list closes the player
        until(() -> c.get().isFinishing());
        c.destroy();

        // the paid lesson's key goes to its buyer only
        Intent paid = tap(102, 1);
        CourseListFragmentTest.newUser();
        media = null;
        ActivityController<KeFullScreenMediaActivity> refused = Robolectric.buildActivity(
                KeFullScreenMediaActivity.class, paid).setup();
        until(() -> refused.get().isFinishing());
        assertEquals("视频播放失败", ShadowToast.getTextOfLatestToast());
        assertTrue(media == null);
    }

    /** A wrong key gives the player bytes that are not the video. */
    @Test
    public void wrongKeyFailsToDecrypt() throws Exception {
        CourseListFragmentTest.newUser();
        Intent in = tap(101, 0);
        PlaylistManager.getInstance().playlist.get(0).cipherTail = Base64Util.encode(
                "00112233445566778899aabbccddeeff|0f1e2d3c4b5a69788796a5b4c3d2e1f0".getBytes());
        play(in);
        byte[] plain = bytes("cc/plain");
        byte[] served = bytes(VideoPlayerCtrl.getPlayer().path);
        assertEquals(plain.length, served.length);
        assertFalse(Arrays.equals(plain, served));
    }

    /** The simple player (MediaPlayerManager) given a file it cannot open: released, and its listener hears 6. */
    @Test
    public void aSourceThatFailsToOpenReleasesThePlayerAndTellsTheListener() throws Exception {
        watchMedia();
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/missing.mp4"),
                new FileNotFoundException("/sdcard/missing.mp4"));
        MediaPlayer2 item = new MediaPlayer2();
        item.init();
        item.setVideoPath("/sdcard/missing.mp4", (byte) 0);
        List<Short> heard = new ArrayList<>();
        Player manager = MediaPlayerManager.getInstance();
        manager.init(heard::add, RuntimeEnvironment.getApplication());
        manager.open(item);
        assertEquals(Arrays.asList((short) 6), heard);
        assertEquals(-1, manager.getDuration()); // no player left
    }

    /** Taps the lesson in the course's catalogue: the player's intent. */
    private static Intent tap(long course, int lesson) throws Exception {
        Activity act = CourseListFragmentTest.openCatalogue(course);
        CourseListFragmentTest.lesson(act, lesson).findViewById(R.id.ke_play_video).performClick();
        return shadowOf(act).getNextStartedActivity();
    }

    /** Opens the player and lets it run until its MediaPlayer plays. */
    private static ActivityController<KeFullScreenMediaActivity> play(Intent in) throws Exception {
        watchMedia();
        ActivityController<KeFullScreenMediaActivity> c = Robolectric.buildActivity(KeFullScreenMediaActivity.class, in).setup();
        until(() -> media != null && media.getState() == State.STARTED);
        return c;
    }

    /** Gives every source 2 s of media and keeps the next MediaPlayer made in media. */
    public static void watchMedia() {
        media = null;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
    }

    /** Lets the media clock run (50 ms a step) until the condition holds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
        }
    }
}
