// Stand-in for ExoPlayer 1.x's MediaCodecSelector (not served by any registry).
package com.google.android.exoplayer;

/** Selects decoders; the platform MediaPlayer chooses its own, so there is only DEFAULT. */
public final class MediaCodecSelector {

    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();

    private MediaCodecSelector() {
    }
}
