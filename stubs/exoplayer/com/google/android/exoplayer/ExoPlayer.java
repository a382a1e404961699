// Stand-in for ExoPlayer 1.x's ExoPlayer (not served by any registry): the player of the called
// members, playing through the platform's android.media.MediaPlayer (ExoPlayerImpl).
package com.google.android.exoplayer;

/**
 * An extensible media player. Renderers are handed to prepare; the source, surface and volume
 * they carry are played by the platform MediaPlayer. Listeners hear state changes on the thread
 * that created the player.
 */
public interface ExoPlayer {

    /** Creates players. */
    final class Factory {

        private Factory() {
        }

        /** The buffer sizes are kept for the API; the platform player buffers by itself. */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            // rendererCount is ignored as well, so prepare accepts any number of renderers, where
            // the library sizes its track arrays from it.
            return new ExoPlayerImpl();
        }
    }

    /** A component that can be sent messages (the renderers). */
    interface ExoPlayerComponent {

        void handleMessage(int messageType, Object message);
    }

    /** Hears the player's state. */
    interface Listener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
    long UNKNOWN_TIME = -1;

    void addListener(Listener listener);

    int getPlaybackState();

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();
}
