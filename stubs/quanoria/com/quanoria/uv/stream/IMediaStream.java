// Stand-in for the streaming client library com.quanoria (an RTMP/FLV client, not served by any registry): a source of media frames.
package com.quanoria.uv.stream;

/**
 * A media source read frame by frame: each {@link #retrieve} hands at most one frame (or script
 * notification) to the listener and returns false at the end or after an error.
 */
public interface IMediaStream {

    boolean retrieve(IListener listener);

    void release();

    /** Receives what a stream retrieves. */
    interface IListener {
        void onAudioData(MediaData data);

        void onVideoData(MediaData data);

        void onNotify(Object notification);

        void onEnd(long timestamp);

        void onException(long timestamp, Exception exception);

        void onTimeout(long timestamp, long idleTime);
    }

    /** An {@link IListener} that ignores everything. */
    class ListenerAdapter implements IListener {
        @Override
        public void onAudioData(MediaData data) {
        }

        @Override
        public void onVideoData(MediaData data) {
        }

        @Override
        public void onNotify(Object notification) {
        }

        @Override
        public void onEnd(long timestamp) {
        }

        @Override
        public void onException(long timestamp, Exception exception) {
        }

        @Override
        public void onTimeout(long timestamp, long idleTime) {
        }
    }
}
