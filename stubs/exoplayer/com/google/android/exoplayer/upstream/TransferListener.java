// Stand-in for ExoPlayer 1.x's upstream.TransferListener (not served by any registry).
package com.google.android.exoplayer.upstream;

/** Hears data transfers. */
public interface TransferListener {
}
