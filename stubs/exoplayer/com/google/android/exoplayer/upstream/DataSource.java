// Stand-in for ExoPlayer 1.x's upstream.DataSource (not served by any registry).
package com.google.android.exoplayer.upstream;

/** Reads media data; the platform player reads its source itself. */
public interface DataSource {
}
