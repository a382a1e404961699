// Stand-in for ExoPlayer 1.x's AudioCapabilities (not served by any registry).
package com.google.android.exoplayer.audio;

import android.content.Context;

/** The device's audio output capabilities; the platform player handles them itself. */
public final class AudioCapabilities {

    private static final AudioCapabilities DEFAULT = new AudioCapabilities();

    private AudioCapabilities() {
    }

    public static AudioCapabilities getCapabilities(Context context) {
        // The context is ignored here, while the library reads the device's supported encodings
        // from it.
        return DEFAULT;
    }
}
