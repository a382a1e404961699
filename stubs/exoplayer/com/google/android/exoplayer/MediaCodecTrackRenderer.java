// Stand-in for ExoPlayer 1.x's MediaCodecTrackRenderer (not served by any registry).
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

/** A renderer of a decoded track of a sample source, with its event handler and listener. */
public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    /** Hears decoder events. */
    public interface EventListener {

        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
                                  long initializationDurationMs);
    }

    /** Thrown when a decoder cannot be set up. */
    public static class DecoderInitializationException extends Exception {

        public DecoderInitializationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    final SampleSource source;
    final Handler eventHandler;

    MediaCodecTrackRenderer(SampleSource source, Handler eventHandler) {
        this.source = source;
        this.eventHandler = eventHandler;
    }

    /** Posts an event to the renderer's handler (or runs it at once without one). */
    void post(Runnable event) {
        if (eventHandler != null) {
            eventHandler.post(event);
        } else {
            // Without a handler the event runs at once on the calling thread, whereas the
            // library's renderers send no event at all when the handler is null.
            event.run();
        }
    }
}
