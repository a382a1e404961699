// Stand-in for ExoPlayer 1.x's extractor.ExtractorSampleSource (not served by any registry).
package com.google.android.exoplayer.extractor;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

import java.io.IOException;

/**
 * The media at a URI (MP4 and the other containers the platform player reads). The player opens
 * getUri() and reports a failure to open it through notifyLoadError.
 */
public final class ExtractorSampleSource implements SampleSource {

    /** Hears load errors. */
    public interface EventListener {

        void onLoadError(int sourceId, IOException e);
    }

    private final Uri uri;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private final int eventSourceId;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator,
                                 int requestedBufferSize, Handler eventHandler,
                                 EventListener eventListener, int eventSourceId) {
        // The data source, allocator and buffer size are dropped; the URI is opened by the
        // platform player, so a user agent set on the data source is never sent.
        this.uri = uri;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.eventSourceId = eventSourceId;
    }

    public Uri getUri() {
        return uri;
    }

    public void notifyLoadError(final IOException e) {
        if (eventListener == null) {
            return;
        }
        Runnable event = new Runnable() {
            @Override
            public void run() {
                eventListener.onLoadError(eventSourceId, e);
            }
        };
        if (eventHandler != null) {
            eventHandler.post(event);
        } else {
            event.run();
        }
    }
}
