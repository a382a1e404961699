// Stand-in for ExoPlayer 1.x's MediaCodecAudioTrackRenderer (not served by any registry).
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.drm.DrmSessionManager;

/** The audio renderer: carries the volume (MSG_SET_VOLUME, a Float from 0 to 1). */
public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    /** Hears audio track events. */
    public interface EventListener extends MediaCodecTrackRenderer.EventListener {

        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);

        void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
    }

    public static final int MSG_SET_VOLUME = 1;

    final int streamType;
    float volume = 1f;

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
                                        DrmSessionManager drmSessionManager,
                                        boolean playClearSamplesWithoutKeys, Handler eventHandler,
                                        EventListener eventListener,
                                        AudioCapabilities audioCapabilities, int streamType) {
        // The DRM manager, playClearSamplesWithoutKeys, the event listener and the audio
        // capabilities are dropped here. The library's renderer uses them, so its audio events
        // never reach this listener.
        super(source, eventHandler);
        this.streamType = streamType;
    }

    /** MSG_SET_VOLUME sets the volume (clipped to 0..1) now and for later playback. */
    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_VOLUME && message instanceof Number) {
            volume = Math.max(0f, Math.min(1f, ((Number) message).floatValue()));
            if (player != null) {
                player.setVolume(volume);
            }
        }
    }
}
