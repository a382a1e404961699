// Stand-in for the streaming client library com.quanoria (an RTMP/FLV client, not served by any registry): base of the stream players.
package com.quanoria.uv.stream.support;

import com.quanoria.uv.stream.IMediaStream;
import com.quanoria.uv.stream.MediaData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays media streams to its listeners: the subclass decides the timing in {@link #play} and
 * reports through the fire methods. Times are ms since the first play.
 */
public abstract class AbstractMediaStreamController {

    /** Hears what a controller plays. */
    public interface IListener {
        void onStart(long time, IMediaStream stream);

        void onStop(long time, IMediaStream stream);

        void onRelease(long time);

        void onAudioData(long time, MediaData data);

        void onVideoData(long time, MediaData data);

        void onException(long time, IMediaStream stream, Exception exception);

        void onTimeout(long time, IMediaStream stream, long idleTime);
    }

    /** An {@link IListener} that ignores everything. */
    public static class ListenerAdapter implements IListener {
        @Override
        public void onStart(long time, IMediaStream stream) {
        }

        @Override
        public void onStop(long time, IMediaStream stream) {
        }

        @Override
        public void onRelease(long time) {
        }

        @Override
        public void onAudioData(long time, MediaData data) {
        }

        @Override
        public void onVideoData(long time, MediaData data) {
        }

        @Override
        public void onException(long time, IMediaStream stream, Exception exception) {
        }

        @Override
        public void onTimeout(long time, IMediaStream stream, long idleTime) {
        }
    }

    private final List<IListener> listeners = new CopyOnWriteArrayList<IListener>();

    /** Plays the stream up to playLimit ms of media (negative: no limit). */
    public abstract void play(IMediaStream stream, long playLimit);

    public void addListener(IListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IListener listener) {
        listeners.remove(listener);
    }

    /** Drops the listeners; the subclass stops its work first. */
    public void release() {
        listeners.clear();
    }

    protected void fireOnStart(long time, IMediaStream stream) {
        for (IListener l : listeners) {
            l.onStart(time, stream);
        }
    }

    protected void fireOnStop(long time, IMediaStream stream) {
        for (IListener l : listeners) {
            l.onStop(time, stream);
        }
    }

    protected void fireOnRelease(long time) {
        for (IListener l : listeners) {
            l.onRelease(time);
        }
    }

    protected void fireOnAudioData(long time, MediaData data) {
        for (IListener l : listeners) {
            l.onAudioData(time, data);
        }
    }

    protected void fireOnVideoData(long time, MediaData data) {
        for (IListener l : listeners) {
            l.onVideoData(time, data);
        }
    }

    protected void fireOnException(long time, IMediaStream stream, Exception exception) {
        for (IListener l : listeners) {
            l.onException(time, stream, exception);
        }
    }

    protected void fireOnTimeout(long time, IMediaStream stream, long idleTime) {
        for (IListener l : listeners) {
            l.onTimeout(time, stream, idleTime);
        }
    }
}
