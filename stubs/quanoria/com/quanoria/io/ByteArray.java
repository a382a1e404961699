// Stand-in for the streaming client library com.quanoria (an RTMP/FLV client, not served by any registry): a slice of a byte array.
package com.quanoria.io;

/**
 * A window on a byte array: bytes {@code array[offset] .. array[offset + length - 1]}.
 */
public final class ByteArray {

    public final byte[] array;
    public final int offset;
    public final int length;

    /** A new zero-filled array of the given size. */
    public ByteArray(int size) {
        this(new byte[size], 0, size);
    }

    public ByteArray(byte[] array, int offset, int length) {
        this.array = array;
        this.offset = offset;
        this.length = length;
    }
}
