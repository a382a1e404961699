// Stand-in for ExoPlayer 1.x's SampleSource (not served by any registry).
package com.google.android.exoplayer;

/** A source of media samples; here it only names the media the player opens. */
public interface SampleSource {
}
