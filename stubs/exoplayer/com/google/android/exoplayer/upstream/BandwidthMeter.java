// Stand-in for ExoPlayer 1.x's upstream.BandwidthMeter (not served by any registry).
package com.google.android.exoplayer.upstream;

/** Estimates bandwidth from transfers. */
public interface BandwidthMeter extends TransferListener {

    /** Hears bandwidth samples. */
    interface EventListener {

        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }
}
