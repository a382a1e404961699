// Stand-in for the streaming client library com.quanoria (an RTMP/FLV client, not served by any registry): a frame held in memory.
package com.quanoria.uv.stream.support;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.stream.MediaData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A frame whose body is a {@link ByteArray}.
 */
public final class MediaDataByteArray extends MediaData {

    public final ByteArray payload;

    public MediaDataByteArray(int rtime, long timestamp, ByteArray payload) {
        super(rtime, timestamp);
        this.payload = payload;
    }

    @Override
    public int size() {
        return payload.length;
    }

    @Override
    public int tag() {
        return payload.length > 0 ? payload.array[payload.offset] & 0xff : -1;
    }

    @Override
    public void write(OutputStream out, int offset, int length) throws IOException {
        out.write(payload.array, payload.offset + offset, length);
    }

    @Override
    public InputStream read() {
        return new ByteArrayInputStream(payload.array, payload.offset, payload.length);
    }
}
