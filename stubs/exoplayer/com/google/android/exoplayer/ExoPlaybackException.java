// Stand-in for ExoPlayer 1.x's ExoPlaybackException (not served by any registry).
package com.google.android.exoplayer;

/** Thrown, or reported to listeners, when playback fails. */
public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
