// Stand-in for ExoPlayer 1.x's upstream.DefaultBandwidthMeter (not served by any registry).
package com.google.android.exoplayer.upstream;

import android.os.Handler;

/** The bandwidth meter; the platform player measures nothing it reports, so no samples come. */
public final class DefaultBandwidthMeter implements BandwidthMeter {

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    }
}
