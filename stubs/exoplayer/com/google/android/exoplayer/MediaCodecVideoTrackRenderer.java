// Stand-in for ExoPlayer 1.x's MediaCodecVideoTrackRenderer (not served by any registry).
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

/** The video renderer: carries the surface (MSG_SET_SURFACE) and reports the video size. */
public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    /** Hears video events. */
    public interface EventListener extends MediaCodecTrackRenderer.EventListener {

        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }

    public static final int MSG_SET_SURFACE = 1;

    final Context context;
    private final EventListener eventListener;
    Surface surface;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source,
                                        MediaCodecSelector mediaCodecSelector, int videoScalingMode,
                                        long allowedJoiningTimeMs, Handler eventHandler,
                                        EventListener eventListener, int maxDroppedFrameCountToNotify) {
        // The scaling mode, joining time and dropped-frame threshold are ignored here, so
        // onDroppedFrames is never called.
        super(source, eventHandler);
        this.context = context;
        this.eventListener = eventListener;
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
            if (player != null) {
                player.setSurface(surface);
            }
        }
    }

    void notifyVideoSize(final int width, final int height) {
        if (eventListener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // Here the rotation is always 0 and the pixel ratio always 1, while the library
                // reports the values from the track's media format.
                eventListener.onVideoSizeChanged(width, height, 0, 1f);
            }
        });
    }

    void notifyDrawn() {
        if (eventListener == null) {
            return;
        }
        final Surface drawn = surface;
        post(new Runnable() {
            @Override
            public void run() {
                eventListener.onDrawnToSurface(drawn);
            }
        });
    }
}
