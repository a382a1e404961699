/*
 * Each opening starts from an empty shared playlist at index 0 with state 1. The subclass or its
 * fragment must therefore fill the playlist before play is tapped, or play signals 15 and
 * onNoVideo runs. Full screen is done in place: the player and its holder grow to the whole
 * window, the content area is hidden, and orientation and the full-screen flag change. Back undoes
 * full screen first. Leaving pauses the player, and onRelease tears it down the same way the
 * full-screen players do.
 */
package com.belrefen.media.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belrefen.common.framework.BaseFragmentActivity;
import com.belrefen.media.MediaPlayerView;
import com.belrefen.media.PlaylistManager;
import com.belrefen.media.R;
import com.belrefen.media.ctrl.VideoPlayerCtrl;
import com.belrefen.util.ui.gesture.CategoryListener;

/**
 * A screen with a small video player on top (MediaPlayerView over the playlist's current item,
 * with a cover and a play button) and a content fragment below. The screen button turns the
 * player full screen in landscape and back. Subclasses give the content fragment and may put a
 * title over the player (initTitleView, adding to fragmentTransaction, committed after it).
 */
public abstract class SmallMediaPlayActivity extends BaseFragmentActivity implements CategoryListener {

    /** The title holder over the player (media_fm_title); hidden until a subclass shows it. */
    protected View titleBar;
    /**
     * Begun and committed inside onCreate, so a subclass can use it only from initTitleView.
     */
    protected FragmentTransaction fragmentTransaction;
    protected MediaPlayerView player;
    private View playerView;
    private View content;
    /**
     * The player's height in small mode, saved on entering full screen and restored on leaving it.
     */
    private int smallHeight;
    private boolean fullScreen;

    public abstract Fragment createContentFragment();

    /** Puts a title over the player; none by default. */
    public void initTitleView() {
    }

    /** Called when play is tapped and the playlist has nothing to play. */
    public void onNoVideo() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_ac_small_player);
        playerView = findViewById(R.id.media_player_root);
        content = findViewById(R.id.media_fl_content);
        titleBar = findViewById(R.id.media_fm_title);
        PlaylistManager.getInstance().playlist = null;
        PlaylistManager.getInstance().setCurrentIndex(0);
        PlaylistManager.getInstance().setState(1);
        player = new MediaPlayerView(playerView, false, false);
        player.setUiListener(this);
        player.setFullScreen(false);
        // Begun before initTitleView so that a subclass's title fragment joins the same commit as
        // the content fragment.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        initTitleView();
        // On recreation the fragment manager restores the content fragment itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.media_fl_content, createContentFragment());
        }
        // Committed here even when nothing was added, so a subclass must not commit it again; a
        // second commit throws.
        fragmentTransaction.commit();
    }

    /** Shows the cover of the video (defRes while it loads). */
    public void setCoverImage(String url, int defRes) {
        player.loadCover(url, defRes);
    }

    /** Leaves the screen: the playback stops. */
    protected void handleBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // In full screen, back returns to the small player instead of leaving the screen.
        if (fullScreen) {
            setFullScreen(false);
        } else {
            handleBack();
        }
    }

    /**
     * 1 screen button, 13 back, 15 nothing to play; 14 (the list ended) leaves the cover shown.
     */
    @Override
    public void onEvent(View view, int code) {
        switch (code) {
            case 1:
                setFullScreen(!fullScreen);
                break;
            case 13:
                onBackPressed();
                break;
            case 15:
                onNoVideo();
                break;
            default:
                break;
        }
    }

    private void setFullScreen(boolean full) {
        fullScreen = full;
        ViewGroup.LayoutParams lp = playerView.getLayoutParams();
        if (full) {
            // Saved before being replaced. The only callers leave full screen after entering it,
            // so the restore below always finds a saved height.
            smallHeight = lp.height;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            lp.height = smallHeight;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        playerView.setLayoutParams(lp);
        // The holder wraps its content in small mode, so it has to grow as well, or the player's
        // MATCH_PARENT would stay limited to the holder's size.
        View holder = (View) playerView.getParent();
        ViewGroup.LayoutParams holderLp = holder.getLayoutParams();
        holderLp.height = full ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.setLayoutParams(holderLp);
        // GONE takes the content out of layout, so the holder can take the whole window.
        content.setVisibility(full ? View.GONE : View.VISIBLE);
        player.setFullScreen(full);
    }

    /** Leaving the screen releases the player; play resumes where it was. */
    @Override
    protected void onPause() {
        super.onPause();
        player.pausePlayback();
    }

    @Override
    protected void onRelease() {
        // This is the same teardown as the full-screen screens. It stops playback, wipes the
        // shared MediaPlayer2, and sets state 0 so that getPlayingPosition gives -1.
        player.stopPlayback();
        VideoPlayerCtrl.getPlayer().init();
        PlaylistManager.getInstance().setState(0);
    }
}
