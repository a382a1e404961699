/*
 * Plays media through an ExoPlayer 1.x instance behind the Player interface, as one lazily created
 * shared object. init builds the player and an ExoRendererBuilder. open may start a
 * MediaServerRunner, resolves the path, then calls prepare and start. prepare builds fresh
 * renderers, hands them the current surface and prepares the player. Player state changes arrive
 * in onPlayerStateChanged, which applies a deferred seek and sends the listener short signals,
 * while renderer events come back through onGetSignal. release clears playState, the builder and
 * exoPlayer, so init must run again before the next open.
 */
package com.belrefen.media.ctrl;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.belrefen.media.adapter.Player;
import com.belrefen.media.adapter.PlayEventListener;
import com.belrefen.media.adapter.PlayerCallback;
import com.belrefen.media.adapter.MediaPlayer2;
import com.belrefen.media.crypto.MediaServerRunner;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.util.Util;

public final class ExoPlayerManager implements Player, PlayerCallback, ExoPlayer.Listener {

    /**
     * Created on the first getInstance call and reused afterwards; release does not clear it, so
     * the same object is set up again by init.
     */
    private static ExoPlayerManager instance;

    /**
     * 渲染器构建状态：1 空闲，2 构建中，3 已构建
     */
    private int playState;
    /**
     * 上次记录的 playWhenReady
     */
    private boolean playWhenReady;
    /**
     * 上次记录的播放状态
     */
    private int playbackState;
    /**
     * 指示当前是否为从准备状态(2)恢复
     */
    private boolean wasBuffering;
    /**
     * Surface last given by switchDisplay, or null after clearSurface; pushSurface sends whatever
     * is held here, null included.
     */
    private Surface surface;
    private PlayEventListener listener;

    /**
     * Set between init and release; prepare, maybeReportPlayerState and getPlaybackState expect it
     * to be non-null.
     */
    public ExoPlayer exoPlayer;
    /**
     * 用户延迟跳转
     */
    private int seekPosition;

    /**
     * Created by init only when null; its videoSize array is read in onGetSignal.
     */
    private ExoRendererBuilder rendererBuilder;
    /**
     * Filled from the builder on signal 1; getVideoSize hands out copies, so callers cannot change
     * it.
     */
    private Point videoSize = new Point();


    /**
     * Creates the instance on the first call; the printed flag shows whether this call created it.
     */
    public static final ExoPlayerManager getInstance() {
        System.err.println("ExoPlayerManager now :: " + (instance == null));
        if (instance == null)
            instance = new ExoPlayerManager();
        return instance;
    }

    private ExoPlayerManager() {
    }

    /**
     * Reads the field once into a local so the null check and the call see the same reference.
     */
    private final void notifyListener(short signal) {
        PlayEventListener listener = this.listener;
        if (listener != null)
            listener.onPlayEvent(signal);
    }

    /**
     * 将{@link Surface} 绑定到视频渲染器
     *
     * @param blocking 是否以阻塞方式发送
     */
    private final void pushSurface(boolean blocking) {
        System.err.println("pushSurface :: " + blocking);
        // Both the builder's video renderer and the player must exist, or the surface is not sent
        // at all; this is why release clears the surface before it drops either of them.
        ExoRendererBuilder builder = this.rendererBuilder;
        if (builder == null || builder.getVideoRenderer() == null)
            return;
        ExoPlayer exoPlayer = this.exoPlayer;
        if (exoPlayer == null)
            return;
        // Message 1 carries the surface to the video renderer; the blocking form waits until the
        // playback thread has handled it, which clearSurface relies on during release.
        if (blocking)
            exoPlayer.blockingSendMessage(builder.getVideoRenderer(), 1, surface);
        else
            exoPlayer.sendMessage(builder.getVideoRenderer(), 1, surface);
    }

    /**
     * Only caches playWhenReady and the derived playback state in the fields; prepare calls it
     * after setting playState to 2, so the cached state becomes 2.
     */
    private void maybeReportPlayerState() {
        boolean playWhenReady = exoPlayer.getPlayWhenReady();
        System.err.println("maybeReportPlayerState :: " + playWhenReady);
        int playbackState = this.getPlaybackState();
        if (this.playWhenReady != playWhenReady || this.playbackState != playbackState) {
            this.playWhenReady = playWhenReady;
            this.playbackState = playbackState;
        }
    }

    /**
     * 清除所有数据
     */
    @Override
    public final void stop() {
        // Prints the caller's stack through a throwaway exception; nothing is rethrown.
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Order matters: release(false) tears down without signal 6, the runner is then destroyed
        // and nulled so the next open creates a new one, and the listener is dropped only after it
        // has received signal 5.
        this.release(false);
        if (this.serverRunner != null) {
            this.serverRunner.destroy();
            this.serverRunner = null;
        }
        this.notifyListener((short) 5);
        this.listener = null;
    }

    @Override
    public final void release(boolean removeAll) {
        System.err.println("ExoPlayerManager release :: " + removeAll);
        // Signal 6 goes out before teardown, while the player can still be queried.
        if (removeAll)
            this.notifyListener((short) 6);
        // Clears the surface with a blocking message while the player and builder still exist;
        // this is skipped when already idle (1), as onPlayerError arranges.
        if (playState != 1)
            this.clearSurface();
        // Resetting to idle makes a second release skip clearSurface.
        this.playState = 1;
        ExoPlayer exoPlayer = this.exoPlayer;
        if (exoPlayer != null) {
            exoPlayer.release();
            this.exoPlayer = null;
        }
        // Nulling the builder makes the next init build a new builder and player.
        ExoRendererBuilder builder = this.rendererBuilder;
        if (builder != null) {
            builder.onReleased();
            this.rendererBuilder = null;
        }
        // Here the runner is only stopped, so a later open reuses it; stop destroys it.
        if (this.serverRunner != null)
            this.serverRunner.stop();
    }

    @Override
    public final void onPlayWhenReadyCommitted() {
    }

    @Override
    public final void seekTo(int msec) {
        if (exoPlayer == null) {
            return;
        }
        System.err.println("JUMPTO :: " + msec);
        exoPlayer.seekTo(msec);

        // Signal 3 is sent as soon as the seek is issued, not when it completes.
        this.notifyListener((short) 3);
    }

    @Override
    public final void init(PlayEventListener listener, Context context) {
        this.listener = listener;
        System.err.println("ExoPlayerManager init :: " + (rendererBuilder == null));
        // Player and builder are created together only on the first init after construction or
        // release; later calls just replace the listener.
        if (rendererBuilder == null) {
            String userAgent = Util.getUserAgent(context, "ExoPlayerDemo");
            rendererBuilder = new ExoRendererBuilder(context, userAgent, this);
            // 视频缓冲控制，定义不同状态的最小缓冲时长
            exoPlayer = ExoPlayer.Factory.newInstance(2, 1000, 5000);
            exoPlayer.addListener(this);
            // Both the builder state and the cached playback state start at idle (1).
            playbackState = playState = 1;
        }
    }

    /**
     * Created by open when the media needs it, stopped by release, destroyed and nulled by stop.
     */
    private MediaServerRunner serverRunner;

    @Override
    public final void open(MediaPlayer2 player2) {
        // Unlike MediaPlayerManager, the 384 ms pause happens on every open that needs the server,
        // even when the runner already exists.
        if (player2.needsServer(1)) {
            if (serverRunner == null) {
                System.err.println("create MediaServerRunner");
                serverRunner = new MediaServerRunner(player2);
            }
            try {
                Thread.sleep(384);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // preparePath fills player2.path; with a null path, or after release has nulled the
        // player, nothing is prepared or started.
        player2.preparePath();
        if (player2.path != null && exoPlayer != null) {
            // The start position becomes a deferred seek, and wasBuffering is cleared so that
            // onPlayerStateChanged applies the seek and sends signal 1 only after this prepare
            // passes through the preparing state.
            seekPosition = player2.startPosition;
            wasBuffering = false;
            this.prepare(Uri.parse(player2.path));
            this.start();
        }
    }

    /**
     * Requires init to have run, since rendererBuilder and exoPlayer are used without checks.
     */
    public final void prepare(Uri videoUri) {
        // A player that already holds renderers (3) is stopped before new ones are built.
        if (playState == 3) {
            exoPlayer.stop();
        }
        rendererBuilder.onReleased();
        // While building, playState 2 makes getPlaybackState report preparing whatever the player
        // says.
        playState = 2;
        this.maybeReportPlayerState();
        TrackRenderer[] renderers = rendererBuilder.buildRenderers(videoUri);
        // Only with renderers is the surface pushed, non-blocking so prepare does not wait, and
        // the state marked built (3); otherwise playState stays 2.
        if (renderers != null) {
            this.pushSurface(false);
            exoPlayer.prepare(renderers);
            playState = 3;
        }
        System.err.println("prepare end :: " + playState);
    }

    @Override
    public final void onGetSignal(short sign) {
        System.err.println("onGetSignal :: " + sign);

        // Only signal 1, sent after a video size change, is handled; the other signals the builder
        // sends (2, 3, 4) are ignored here.
        switch (sign) {
            case 1:

                // 数组前三项分别为videoWidth,videoHeight,videoUnappliedRotation
                int[] videoSize = this.rendererBuilder.videoSize;
                // Only width and height are copied; the rotation at index 2 stays in the builder.
                this.videoSize.x = videoSize[0];
                this.videoSize.y = videoSize[1];
                break;

            default:
                break;
        }
    }

    // 播放器出错
    @Override
    public final void onPlayerError(ExoPlaybackException error) {
        // Back to idle, so the release below skips clearSurface; release sends signal 6.
        playState = 1;
        this.release(true);
    }

    // 播放器状态变化
    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int state) {
        System.err.println("onPlayerStateChanged :: " + playWhenReady + " # " + state);
        // The callback's arguments are only logged; the switch uses getPlaybackState, which can
        // report 2 while the player itself is still idle.
        this.maybeReportPlayerState();
        switch (this.getPlaybackState()) {
            case 2://准备中
                wasBuffering = true;
                break;

            case 4://准备就绪
                int seekPos;
                // Ready is acted on once per open, and only after a preparing state has been seen,
                // so later ready states after a pause or seek send nothing.
                if (!wasBuffering)
                    break;
                wasBuffering = false;
                // The deferred seek runs before signal 1, so the listener receives signal 3 first.
                if ((seekPos = seekPosition) > 0) {
                    this.seekTo(seekPos);
                    seekPosition = 0;
                }
                this.notifyListener((short) 1);
                break;

            case 5://播放结束
                // Example with a duration of 60000 ms: ending at 58500 gives 59500 < 60000, so the
                // player is released with signal 6; ending at 59200 gives 60200, so signal 2 is
                // sent and stop follows with signal 5.
                int dur = this.getDuration();
                int curPosition = this.getCurrentPosition();
                //未播放到结尾即结束时释放播放器
                if (curPosition + 1000 < dur) {
                    this.release(true);
                } else {
                    this.notifyListener((short) 2);
                    this.stop();
                }
                break;
            default:
                System.err.println("getPlaybackState :: " + this.getPlaybackState());
                break;
        }
    }

    @Override
    public final boolean switchDisplay(SurfaceHolder holder) {
        // Surfaces are compared by reference, so a holder returning the same Surface sends
        // nothing; the result tells whether the held surface is usable.
        if (holder.getSurface() != surface) {
            surface = holder.getSurface();
            this.pushSurface(false);
        }
        return surface != null && surface.isValid();
    }

    @Override
    public final void start() {
        if (exoPlayer != null)
            exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public final void setVolume(final int volume) {
        ExoRendererBuilder builder = this.rendererBuilder;
        if (builder != null) {
            builder.setVolume(volume);
        }
    }

    @Override
    public final boolean isPlaying() {
        // Reports the play-when-ready flag, so it is true while buffering as well as while
        // playing.
        if (exoPlayer != null)
            return exoPlayer.getPlayWhenReady();
        return false;
    }

    @Override
    public final boolean pause() {
        // Signal 4 is sent only when playback was requested; the result is true either way.
        if (isPlaying()) {
            exoPlayer.setPlayWhenReady(false);
            this.notifyListener((short) 4);
            return true;
        }
        return true;
    }

    @Override
    public final Point getVideoSize() {
        // Returns a copy, so callers cannot change the stored size.
        return new Point(videoSize);
    }

    @Override
    public final int getCurrentPosition() {
        if (exoPlayer == null)
            return 0;
        // Positions and durations are millisecond longs narrowed to int.
        return (int) exoPlayer.getCurrentPosition();
    }

    @Override
    public final int getDuration() {
        // Returns -1 when no player exists.
        if (exoPlayer == null)
            return -1;
        return (int) exoPlayer.getDuration();
    }

    @Override
    public final int getBufferedPercentage() {
        if (this.exoPlayer == null)
            return 0;
        return exoPlayer.getBufferedPercentage();
    }

    /**
     * Merges builder state with player state: playState 2 gives 2, and built renderers (3) with
     * the player still idle (1) also give 2; otherwise the player's own state is returned, for
     * example 4 when ready.
     */
    public int getPlaybackState() {
        if (playState == 2) {
            return 2;
        }
        int playerState = exoPlayer.getPlaybackState();
        if (playState == 3 && playerState == 1) {
            // 渲染器已构建但播放器仍处于空闲状态，视为准备中
            return 2;
        }
        return playerState;
    }

    /**
     * 清除渲染层surface
     */
    public final void clearSurface() {
        // Nulls the surface first so that the blocking push detaches the renderer from the old
        // one.
        this.surface = null;
        this.pushSurface(true);
    }
}
