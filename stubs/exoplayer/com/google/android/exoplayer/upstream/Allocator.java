// Stand-in for ExoPlayer 1.x's upstream.Allocator (not served by any registry).
package com.google.android.exoplayer.upstream;

/** Hands out buffer memory. */
public interface Allocator {
}
