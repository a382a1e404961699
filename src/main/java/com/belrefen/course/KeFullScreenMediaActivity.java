package com.belrefen.course;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.belrefen.common.framework.BaseFragmentActivity;
import com.belrefen.common.util.ToastUtils;
import com.belrefen.media.PlaylistManager;
import com.belrefen.media.ctrl.VideoPlayerCtrl;
import com.belrefen.util.ui.gesture.CategoryListener;

/**
 * Plays the playlist's lessons, replays or subscription parts full screen in landscape with the
 * course player (CourseVideoPlayer: control panel with the playlist and the download button,
 * keys for encrypted videos, saved progress, next item at the end). Back, or the end of the list,
 * closes it.
 */
public class KeFullScreenMediaActivity extends BaseFragmentActivity implements CategoryListener {

    private CourseVideoPlayer player;
    private boolean paused;

    public static void launch(short code, Activity activity) {
        Intent intent = new Intent(activity, KeFullScreenMediaActivity.class);
        intent.putExtra("KEY", code);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.media_ac_full_screen);
        PlaylistManager.getInstance().setState(1);
        player = new CourseVideoPlayer(findViewById(R.id.media_player_root), true, true);
        player.setListener(this);
    }

    /**
     * 13 back; 14 the list ended or the video cannot be played; 15 every 5 minutes of playing,
     * when the progress is saved; 907 a downloaded file is missing.
     */
    @Override
    public void onEvent(View view, int code) {
        switch (code) {
            case 13:
                finish();
                break;
            case 14:
                if (!paused) {
                    finish();
                }
                break;
            case 15:
                player.saveProgress(false);
                break;
            case 907:
                new ToastUtils(this).showResource(R.string.video_play_fail);
                break;
            default:
                break;
        }
    }

    /** Leaving the screen saves the progress and releases the player; coming back resumes. */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        player.saveProgress(false);
        player.pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (VideoPlayerCtrl.getPlayer().state == 2) {
            player.resumeMedia();
        }
    }

    @Override
    public void onBackPressed() {
        player.saveProgress(false);
        super.onBackPressed();
    }

    @Override
    protected void onRelease() {
        player.stopPlayback();
        VideoPlayerCtrl.getPlayer().init();
        PlaylistManager.getInstance().setState(0);
    }
}
