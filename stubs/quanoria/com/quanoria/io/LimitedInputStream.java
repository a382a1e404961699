// Stand-in for the streaming client library com.quanoria (an RTMP/FLV client, not served by any registry): a stream cut to a length.
package com.quanoria.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most {@code limit} bytes of the stream under it; {@link #available()} is the number of
 * those bytes not read yet, so a caller can skip what a reader left over.
 */
public final class LimitedInputStream extends InputStream {

    private final InputStream in;
    private int remaining;

    public LimitedInputStream(InputStream in, int limit) {
        this.in = in;
        this.remaining = limit;
    }

    @Override
    public int read() throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int b = in.read();
        if (b >= 0) {
            remaining--;
        } else {
            remaining = 0;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int n = in.read(b, off, Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
        } else {
            remaining = 0;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = in.skip(Math.min(n, remaining));
        remaining -= (int) skipped;
        return skipped;
    }

    @Override
    public int available() {
        return remaining;
    }
}
