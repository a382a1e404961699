/*
 * Plays media through android.media.MediaPlayer behind the same Player interface as
 * ExoPlayerManager, as one lazily created shared instance. init creates the MediaPlayer and
 * registers this object for prepared, buffering and completion callbacks. open resets it, sets a
 * data source from the path or from a byte offset in a file, and prepares asynchronously.
 * onPrepared then applies the deferred seek, caches the duration, starts playback and sends signal
 * 1, and onCompletion either releases or stops. release drops the MediaPlayer, so init must run
 * again before open does anything.
 */
package com.belrefen.media.ctrl;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.belrefen.media.adapter.MediaPlayer2;
import com.belrefen.media.adapter.Player;
import com.belrefen.media.adapter.PlayEventListener;
import com.belrefen.media.crypto.MediaServerRunner;

import java.io.FileInputStream;

public final class MediaPlayerManager implements MediaPlayer.OnBufferingUpdateListener
        , MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
        , Player {

    /**
     * Typed as Player, so callers only see the interface.
     */
    private static Player instance;
    private MediaPlayer mediaPlayer;
    private PlayEventListener listener;
    /**
     * 用户延迟跳转
     */
    private int seekPosition;
    /**
     * Cached in onPrepared; open resets it to 0, so getDuration reports 0 while preparing.
     */
    private int duration;
    /**
     * Last percentage from onBufferingUpdate; open does not reset it.
     */
    private int bufferPercent;
    /**
     * Created by open when needed, stopped by release, destroyed and nulled by stop.
     */
    private MediaServerRunner serverRunner;


    public static final Player getInstance() {
        System.err.println("VideoPlayManager :: " + (instance == null));
        if (instance == null)
            instance = new MediaPlayerManager();
        return instance;
    }

    private MediaPlayerManager() {

    }

    private final void notifyListener(short signal) {
        PlayEventListener listener = this.listener;
        if (listener != null)
            listener.onPlayEvent(signal);
    }

    @Override
    public final void stop() {
        // Prints the call stack through a throwaway exception, then tears down in the same order
        // as ExoPlayerManager.stop: release without signal 6, destroy the runner, send signal 5,
        // drop the listener.
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
        }
        release(false);
        if (this.serverRunner != null) {
            this.serverRunner.destroy();
            this.serverRunner = null;
        }
        this.notifyListener((short) 5);
        this.listener = null;
    }

    @Override
    public final void release(boolean removeAll) {
        System.err.println("VideoPlayManager release :: " + removeAll);
        if (removeAll)
            this.notifyListener((short) 6);
        // The player is stopped before release; nulling the field makes the next init create a
        // fresh one.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        if (this.serverRunner != null) {
            this.serverRunner.stop();
        }
    }

    @Override
    public final void seekTo(int msec) {
        System.err.println("JUMPTO :: " + (mediaPlayer != null) + " # " + msec);
        // With no player the seek is dropped and no signal 3 is sent.
        if (mediaPlayer != null) {
            this.mediaPlayer.seekTo(msec);
            this.notifyListener((short) 3);
        }
    }

    @Override
    public final void init(PlayEventListener listener, Context context) {
        this.listener = listener;
        System.err.println("VideoPlayManager init :: " + (listener != null) + " # " + (context != null));
        // The player is created only on the first init after construction or release; later calls
        // only replace the listener.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }
    }

    @Override
    public final void open(MediaPlayer2 player2) {
        duration = 0;

        // Only a newly created runner gets the 384 ms pause; an existing one is reused without
        // waiting.
        if (player2.needsServer(0) && this.serverRunner == null) {
            System.err.println("create MediaServerRunner");
            serverRunner = new MediaServerRunner(player2);
            try {
                Thread.sleep(384);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        player2.preparePath();
        if (player2.path == null)
            return;

        // Without a player the resolved path is ignored.
        if (mediaPlayer != null) {

            System.err.println("resetPlayer :: " + player2.path + " # " + (mediaPlayer != null) + " # " + player2.direct);
			/*
             * 重新打开一个视频时、先将上一次的进度清掉
			 */
            mediaPlayer.reset();
            seekPosition = player2.startPosition;
            try {
                int start = player2.getOffset();
                // A positive offset on a non-direct path plays the file from that byte on:
                // available() of 10000 and an offset of 512 give a 9488-byte range starting at
                // byte 512. A direct path or an offset of 0 passes the path itself.
                if (!player2.direct && start > 0) {
                    FileInputStream fis = new FileInputStream(player2.path);
                    try {
                        mediaPlayer.setDataSource(fis.getFD(), start, fis.available() - start);
                    } finally {
                        // The stream is closed as soon as setDataSource returns; MediaPlayer keeps
                        // its own handle to the descriptor.
                        fis.close();
                    }
                } else {
                    mediaPlayer.setDataSource(player2.path);
                }
                mediaPlayer.setLooping(false);
                // Preparation finishes in onPrepared, which starts playback; until then
                // getDuration reports 0.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                // As on a player error: released, and the listener hears 6.
                release(true);
            }
        }
    }

    @Override
    public final boolean switchDisplay(SurfaceHolder surfaceHolder) {
        // Any exception from setDisplay is logged and reported as false.
        boolean result = false;
        if (mediaPlayer != null) {
            try {
                System.err.println("switchDisplay :: " + (mediaPlayer == null) + " # " + (surfaceHolder == null));
                mediaPlayer.setDisplay(surfaceHolder);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public final void start() {
        if (mediaPlayer != null)
            mediaPlayer.start();
    }

    @Override
    public final void setVolume(@SuppressWarnings("unused") int volume) {
        // 未实现音量设置
    }


    @Override
    public final boolean isPlaying() {
        if (mediaPlayer != null)
            return mediaPlayer.isPlaying();
        return false;
    }

    @Override
    public final boolean pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            this.notifyListener((short) 4);
            return true;
        }
        // Unlike ExoPlayerManager.pause, this returns false when nothing was playing.
        return false;
    }

    @Override
    public Point getVideoSize() {
        // Stays zero by zero when no player exists.
        Point size = new Point();
        if (mediaPlayer != null) {
            size.x = mediaPlayer.getVideoWidth();
            size.y = mediaPlayer.getVideoHeight();
        }
        return size;
    }

    @Override
    public final int getCurrentPosition() {
        System.err.println("VideoPlayManager getCurPosition");
        if (mediaPlayer != null)
            return mediaPlayer.getCurrentPosition();
        return 0;
    }

    @Override
    public final int getDuration() {
        System.err.println("VideoPlayManager getDuration");
        // Returns the duration cached in onPrepared rather than asking the player.
        if (mediaPlayer != null)
            return duration;
        return -1;
    }

    @Override
    public final int getBufferedPercentage() {
        return bufferPercent;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        System.err.println("onPrepared 1 :: " + seekPosition);
        if (mp != null) {
            int seekPos = seekPosition;
            // The deferred seek is issued before start, so the listener receives signal 3 before
            // signal 1.
            if (seekPos > 0) {
                this.seekTo(seekPos);
                seekPosition = 0;
            }
            this.duration = mp.getDuration();
            mp.start();
            this.notifyListener((short) 1);
        }
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        System.err.println("onCompletion :: " + mp.isPlaying() + " # " + duration + " # " + mp.getCurrentPosition());
        // Example with a duration of 60000 ms: stopping at 30000 gives 32000 < 60000, so the
        // player is released with signal 6; at 58500 the sum 60500 is not below the duration, so
        // signal 2 and stop follow. A position of 0 also takes the stop path.
        if (this.getCurrentPosition() > 0 && this.getCurrentPosition() + 2000 < duration)
            this.release(true);
        else {
            this.notifyListener((short) 2);
            this.stop();
        }
    }
}
