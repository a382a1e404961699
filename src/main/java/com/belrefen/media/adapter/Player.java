/*
 * Signals come back only through the PlayEventListener given to init. The same listener therefore
 * hears 5 from stop and 6 from release(true), and it can pass pauses and early releases to
 * MediaPlayer2.recordEvent.
 */
package com.belrefen.media.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.SurfaceHolder;

/**
 * One playback engine (the platform MediaPlayer or ExoPlayer) as the video controllers drive it:
 * init with a listener, open the shared {@link MediaPlayer2}'s media, show it on a surface, and
 * play, pause, seek, release or stop it. Positions and durations are in milliseconds.
 */
public interface Player {

    void init(PlayEventListener listener, Context context);

    void open(MediaPlayer2 player2);

    /** Shows the video on the holder's surface; false when it could not (yet). */
    boolean switchDisplay(SurfaceHolder holder);

    void start();

    /** true when it was playing and is paused now. */
    boolean pause();

    void seekTo(int msec);

    /** Frees the engine; true tells the listener first (signal 6). */
    void release(boolean removeAll);

    /** Frees the engine and its decrypting server, then tells the listener (signal 5). */
    void stop();

    void setVolume(int volume);

    boolean isPlaying();

    /**
     * The video's width and height, held in the Point's x and y.
     */
    Point getVideoSize();

    int getCurrentPosition();

    int getDuration();

    int getBufferedPercentage();
}
