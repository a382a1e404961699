// Stand-in for the streaming client library com.quanoria (an RTMP/FLV client, not served by any registry): one audio or video frame.
package com.quanoria.uv.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The body of one FLV/RTMP audio or video message. {@link #rtime} is the time since the previous
 * frame of the same track, {@link #timestamp} the frame's time on its track (both in ms).
 */
public abstract class MediaData {

    public int rtime;
    public long timestamp;

    protected MediaData(int rtime, long timestamp) {
        this.rtime = rtime;
        this.timestamp = timestamp;
    }

    /** The body's size in bytes. */
    public abstract int size();

    /** The body's first byte (the FLV audio or video tag byte), or -1 when it is empty. */
    public abstract int tag();

    /** Writes {@code length} bytes of the body from {@code offset}. */
    public abstract void write(OutputStream out, int offset, int length) throws IOException;

    /** The body as a stream. */
    public abstract InputStream read();

    /** True when {@link #timestamp} is absolute, false when only {@link #rtime} counts. */
    public boolean hasAbsoluteTimestamp() {
        return false;
    }
}
