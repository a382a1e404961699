/*
 * Takes a short page code under "KEY" and builds a CourseVideoPlayer when the base activity asks
 * for one, registering itself as the player's listener. Player events come back through onEvent.
 * The periodic save and the missing-file codes are handled here, and the rest go to the base
 * class. Progress is saved on the periodic event, on back, and before the base class pauses the
 * player.
 */
package com.belrefen.course;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belrefen.common.util.ToastUtils;
import com.belrefen.media.PlaylistManager;
import com.belrefen.media.activity.AbsFullScreenMediaActivity;

/**
 * Plays the playlist's lessons, replays or subscription parts full screen in landscape with the
 * course player (CourseVideoPlayer: control panel with the playlist and the download button,
 * keys for encrypted videos, saved progress, next item at the end). Back, or the end of the list,
 * closes it.
 */
public class KeFullScreenMediaActivity extends AbsFullScreenMediaActivity<CourseVideoPlayer> {

    public static void launch(short code, Activity activity) {
        Intent intent = new Intent(activity, KeFullScreenMediaActivity.class);
        intent.putExtra("KEY", code);
        activity.startActivity(intent);
    }

    @Override
    protected CourseVideoPlayer createPlayer(View root) {
        PlaylistManager.getInstance().setState(1);
        CourseVideoPlayer player = new CourseVideoPlayer(root, true, true);
        // Without this listener the player's events would never reach onEvent.
        player.setListener(this);
        return player;
    }

    /**
     * 13 back; 14 the list ended or the video cannot be played; 15 every 5 minutes of playing,
     * when the progress is saved; 907 a downloaded file is missing.
     */
    @Override
    public void onEvent(View view, int code) {
        switch (code) {
            case 15:
                player.saveProgress(false);
                break;
            case 907:
                new ToastUtils(this).showResource(R.string.video_play_fail);
                break;
            default:
                // Codes 13 and 14, and any code not listed above, are left to
                // AbsFullScreenMediaActivity.
                super.onEvent(view, code);
                break;
        }
    }

    /** Leaving the screen saves the progress before the player is released. */
    @Override
    protected void beforePause() {
        player.saveProgress(false);
    }

    @Override
    public void onBackPressed() {
        // Progress is saved before super.onBackPressed, which closes the screen, so the player is
        // still in place when it saves.
        player.saveProgress(false);
        super.onBackPressed();
    }
}
