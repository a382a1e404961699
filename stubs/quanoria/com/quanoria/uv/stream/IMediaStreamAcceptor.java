// Stand-in for the streaming client library com.quanoria (an RTMP/FLV client, not served by any registry): a sink of media frames.
package com.quanoria.uv.stream;

/**
 * Takes the frames and notifications of a stream (a recorder, a player); {@link #release()} ends
 * it.
 */
public interface IMediaStreamAcceptor {

    void onAudioData(MediaData data);

    void onVideoData(MediaData data);

    void onNotify(Object notification);

    void release();
}
