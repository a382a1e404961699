// Stand-in for ExoPlayer 1.x's audio AudioTrack (not served by any registry): its exceptions.
package com.google.android.exoplayer.audio;

/** The audio output; only its failure types are used. */
public final class AudioTrack {

    private AudioTrack() {
    }

    /** The output could not be set up. */
    public static final class InitializationException extends Exception {

        public InitializationException(String message) {
            super(message);
        }
    }

    /** Writing to the output failed. */
    public static final class WriteException extends Exception {

        public WriteException(String message) {
            super(message);
        }
    }
}
