/*
 * Prepares the shared playlist for the simple player, then leaves the rest to the base screen.
 * createPlayer consumes the type 1 flag: it resets type to 0 and, when PlayInfoHolder holds a
 * live, replaces the playlist with one item built from it, starting at index 0. Otherwise the
 * playlist and index set by the opener are played as they are. Event 15 shows a toast and closes;
 * other codes go to the base class.
 */
package com.belrefen.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.belrefen.common.util.ToastUtils;
import com.belrefen.media.MediaItem;
import com.belrefen.media.MediaPlayerView;
import com.belrefen.media.PlaylistManager;
import com.belrefen.media.R;
import com.belrefen.util.play.PlayInfoHolder;
import com.belrefen.zhibo.model.Zhibo;

import java.util.ArrayList;

/**
 * Plays the playlist full screen in landscape with the simple player (MediaPlayerView): a
 * question's video (TikuActivity) or, when the playlist type is 1, the live replay left in
 * PlayInfoHolder (ZhiboActivity), whose key comes from getSewiseKey with its live id. Back, or the
 * end of the list, closes it.
 */
public class FullScreenMediaActivity extends AbsFullScreenMediaActivity<MediaPlayerView> {

    public static void start(short code, Activity activity) {
        Intent intent = new Intent(activity, FullScreenMediaActivity.class);
        // The code travels in the KEY extra as a short, so it has to be read back with the short
        // getter.
        intent.putExtra("KEY", code);
        activity.startActivity(intent);
    }

    @Override
    protected MediaPlayerView createPlayer(View root) {
        PlaylistManager playlist = PlaylistManager.getInstance();
        if (playlist.type == 1) {
            // type is reset before the replay is read, so a later opening plays the playlist as
            // given unless type 1 is set again.
            playlist.type = 0;
            Zhibo replay = PlayInfoHolder.getInstance().getZhibo();
            if (replay != null) {
                playlist.playlist = new ArrayList<MediaItem>();
                playlist.playlist.add(replayItem(replay));
                playlist.setCurrentIndex(0);
            }
        }
        // State 1 is set even when no replay was found and the playlist stays as the opener left
        // it; getPlayingPosition reports the index while this screen lives.
        playlist.setState(1);
        MediaPlayerView player = new MediaPlayerView(root, true, true);
        player.setUiListener(this);
        player.setFullScreen(true);
        return player;
    }

    /** The replay as the simple player plays it: its sewise source, keyed by its live id. */
    private static MediaItem replayItem(Zhibo replay) {
        MediaItem item = new MediaItem();
        item.setType(1);
        item.setTitle(replay.title);
        item.setPlayUrl(replay.getSourceId());
        item.setRemoteUrl(replay.vid);
        item.setDownloaded(!TextUtils.isEmpty(replay.getSourceId()));
        item.setIndex(replay.getEncyptType());
        // The live id is cast to int, so an id beyond int range wraps.
        item.setTotalDuration((int) replay.id);
        return item;
    }

    /**
     * 13 back closes the screen, and so does 14 (playback stopped) unless the screen is only
     * paused; 15 there is nothing to play.
     */
    @Override
    public void onEvent(View view, int code) {
        switch (code) {
            case 15:
                new ToastUtils(this).showResource(R.string.media_hint_no_video);
                finish();
                break;
            default:
                super.onEvent(view, code);
                break;
        }
    }
}
