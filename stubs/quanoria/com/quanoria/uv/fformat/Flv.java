// Stand-in for the streaming client library com.quanoria (an RTMP/FLV client, not served by any registry): the FLV file format.
package com.quanoria.uv.fformat;

import com.quanoria.io.LimitedInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FLV files: a 9-byte header ("FLV", version 1, flags: 4 audio, 1 video, header size), then
 * tags, each an 11-byte header (type, 24-bit size, 24-bit timestamp plus its high byte, stream id
 * 0), the body and a 4-byte trailer holding the size of the tag before it.
 */
public final class Flv {

    private Flv() {
    }

    /** The flags of an FLV header. */
    public static final class Header {
        public final boolean audio;
        public final boolean video;

        public Header(boolean audio, boolean video) {
            this.audio = audio;
            this.video = video;
        }
    }

    /** Hears the tags {@link #readTag} reads. */
    public interface TagProcessor {
        /**
         * The tag's body is read from inputStream (what the processor leaves unread is skipped).
         */
        void onTag(int type, int dataSize, long timestamp, InputStream inputStream) throws IOException;
    }

    /** A {@link TagProcessor} that skips every tag. */
    public static class TagProcessorAdapter implements TagProcessor {
        @Override
        public void onTag(int type, int dataSize, long timestamp, InputStream inputStream) throws IOException {
        }
    }

    /** Reads the file header and the trailer after it; throws when the stream is not FLV. */
    public static Header readHeader(InputStream in) throws IOException {
        byte[] b = readFully(in, 9);
        if (b[0] != 'F' || b[1] != 'L' || b[2] != 'V') {
            throw new IOException("not an FLV stream");
        }
        int headerSize = readInt(b, 5, 4);
        if (headerSize > 9) {
            readFully(in, headerSize - 9);
        }
        readFully(in, 4);
        return new Header((b[4] & 4) != 0, (b[4] & 1) != 0);
    }

    /**
     * Reads one tag and hands it to the processor; false at the end of the stream.
     */
    public static boolean readTag(InputStream in, TagProcessor processor) throws IOException {
        int first = in.read();
        if (first < 0) {
            return false;
        }
        byte[] h = readFully(in, 10);
        int dataSize = readInt(h, 0, 3);
        long timestamp = readInt(h, 3, 3) | ((h[6] & 0xffL) << 24);
        LimitedInputStream body = new LimitedInputStream(in, dataSize);
        processor.onTag(first & 0x1f, dataSize, timestamp, body);
        while (body.available() > 0) {
            if (body.skip(body.available()) <= 0 && body.read() < 0) {
                throw new EOFException("FLV tag cut short");
            }
        }
        readFully(in, 4);
        return true;
    }

    public static void writeHeader(OutputStream out, Header header) throws IOException {
        out.write(new byte[]{'F', 'L', 'V', 1,
                (byte) ((header.audio ? 4 : 0) | (header.video ? 1 : 0)), 0, 0, 0, 9});
        writeInt(out, 0, 4);
    }

    public static void writeTagHeader(OutputStream out, int type, long timestamp, int dataSize) throws IOException {
        out.write(type);
        writeInt(out, dataSize, 3);
        writeInt(out, (int) (timestamp & 0xffffff), 3);
        out.write((int) ((timestamp >> 24) & 0xff));
        writeInt(out, 0, 3);
    }

    public static void writeTagTrailer(OutputStream out, int dataSize) throws IOException {
        writeInt(out, 11 + dataSize, 4);
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int done = 0;
        while (done < n) {
            int r = in.read(b, done, n - done);
            if (r < 0) {
                throw new EOFException("FLV stream cut short");
            }
            done += r;
        }
        return b;
    }

    private static int readInt(byte[] b, int off, int len) {
        int v = 0;
        for (int i = 0; i < len; i++) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return v;
    }

    private static void writeInt(OutputStream out, int v, int len) throws IOException {
        for (int i = len - 1; i >= 0; i--) {
            out.write((v >> (8 * i)) & 0xff);
        }
    }
}
