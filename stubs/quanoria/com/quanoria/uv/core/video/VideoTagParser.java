// Stand-in for the streaming client library com.quanoria (an RTMP/FLV client, not served by any registry): reads the FLV video tag byte.
package com.quanoria.uv.core.video;

/**
 * The FLV video tag byte: frame type in the high nibble (1 key frame, 2 inter frame, ... 5 info
 * or command frame), codec id in the low nibble (2 Sorenson H.263, ... 7 AVC).
 */
public final class VideoTagParser {

    private VideoTagParser() {
    }

    public static int getCodec(int tag) {
        return tag & 0x0f;
    }

    public static int getFrameType(int tag) {
        return (tag >> 4) & 0x0f;
    }
}
