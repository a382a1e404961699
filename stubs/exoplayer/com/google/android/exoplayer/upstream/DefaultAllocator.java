// Stand-in for ExoPlayer 1.x's upstream.DefaultAllocator (not served by any registry).
package com.google.android.exoplayer.upstream;

/** The buffer allocator; the platform player buffers by itself. */
public final class DefaultAllocator implements Allocator {

    public DefaultAllocator(int individualAllocationSize) {
    }
}
