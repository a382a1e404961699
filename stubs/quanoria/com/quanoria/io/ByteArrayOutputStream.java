// Stand-in for the streaming client library com.quanoria (an RTMP/FLV client, not served by any registry): an output stream over a fixed buffer.
package com.quanoria.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes into a caller's buffer; writing past its end throws. {@link #getWritten()} tells how many
 * bytes went in.
 */
public final class ByteArrayOutputStream extends OutputStream {

    private final byte[] buffer;
    private int written;

    public ByteArrayOutputStream(byte[] buffer) {
        this.buffer = buffer;
    }

    @Override
    public void write(int b) throws IOException {
        if (written >= buffer.length) {
            throw new IOException("buffer full (" + buffer.length + " bytes)");
        }
        buffer[written++] = (byte) b;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (written + len > buffer.length) {
            throw new IOException("buffer full (" + buffer.length + " bytes)");
        }
        System.arraycopy(b, off, buffer, written, len);
        written += len;
    }

    public int getWritten() {
        return written;
    }
}
