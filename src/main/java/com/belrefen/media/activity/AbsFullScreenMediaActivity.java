/*
 * Lifecycle callbacks drive the player. onCreate fixes landscape and full screen before inflating,
 * then asks the subclass for its player. onPause marks the screen paused, lets the subclass act,
 * then pauses playback. onResume reopens only media that was released before its end. onRelease
 * stops the player, wipes the shared MediaPlayer2 and marks the playlist as no longer shown.
 */
package com.belrefen.media.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.belrefen.common.framework.BaseFragmentActivity;
import com.belrefen.media.R;
import com.belrefen.media.ctrl.VideoPlayerCtrl;
import com.belrefen.media.PlaylistManager;
import com.belrefen.util.ui.gesture.CategoryListener;

/**
 * What the two full-screen players share: landscape and full screen on media_ac_full_screen, the
 * player made by createPlayer on media_player_root; 13 back closes the screen, and so does 14
 * (playback stopped) unless the screen is only paused; leaving the screen releases the player,
 * coming back opens the video where it was.
 */
public abstract class AbsFullScreenMediaActivity<P extends VideoPlayerCtrl> extends BaseFragmentActivity
        implements CategoryListener {

    protected P player;
    private boolean paused;

    /** The player on the layout's media_player_root, with this screen as its listener. */
    protected abstract P createPlayer(View root);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.media_ac_full_screen);
        // createPlayer runs after setContentView because it needs the inflated media_player_root.
        player = createPlayer(findViewById(R.id.media_player_root));
    }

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
            default:
                break;
        }
    }

    /** Called on leaving the screen, before the player is released. */
    protected void beforePause() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // paused is set before beforePause and pausePlayback, so any 14 signalled while pausing
        // finds it true and leaves the screen open.
        paused = true;
        beforePause();
        player.pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // State 2 is MediaPlayer2's "released before its end"; media that was merely paused (state
        // 1) is not reopened here.
        if (VideoPlayerCtrl.getPlayer().state == 2) {
            player.resumeMedia();
        }
    }

    @Override
    protected void onRelease() {
        player.stopPlayback();
        VideoPlayerCtrl.getPlayer().init();
        // State 0 makes getPlayingPosition return -1 for every screen that reads the shared
        // playlist.
        PlaylistManager.getInstance().setState(0);
    }
}
