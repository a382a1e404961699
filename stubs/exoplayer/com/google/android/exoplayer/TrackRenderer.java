// Stand-in for ExoPlayer 1.x's TrackRenderer (not served by any registry).
package com.google.android.exoplayer;

/**
 * Renders one track. Here a renderer carries what the platform MediaPlayer needs (the source, the
 * surface, the volume) and hands it to the player it was prepared with.
 */
public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    /** The player this renderer was prepared with, or null. */
    ExoPlayerImpl player;

    /** Called when the player takes this renderer in prepare. */
    void onAttached(ExoPlayerImpl player) {
        this.player = player;
    }

    @Override
    public void handleMessage(int messageType, Object message) {
    }
}
