package com.belrefen.media.ctrl;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import com.belrefen.media.adapter.PlayerCallback;
import com.google.a.a.c.f;
import com.google.a.a.e.e_2;
import com.google.a.a.e.g;
import com.google.a.a.f.h;
import com.google.a.a.f.i;
import com.google.a.a.f.k;

import java.io.IOException;

/**
 * Builds one video and one audio renderer over a shared sample source and forwards callbacks to
 * PlayerCallback as short signals. Signal 1 is a size change, 4 is the IOException callback, and 2
 * and 3 come from several callbacks.
 */
public final class ExoRendererBuilder implements f.a_2, com.google.a.a.e.a_2,
        e_2.a_2, com.google.a.a.f.d_2.a_2 {

    public float pixelRatio;
    /**
     * 视频宽、高与旋转角度
     */
    public int videoSize[];
    private final Context context;
    private String userAgent;
    private PlayerCallback listener;
    private e_2 videoRenderer;
    private com.google.a.a.e.c_2 audioRenderer;

    public ExoRendererBuilder(Context context, String userAgent,
                              PlayerCallback listener) {
        // Holds the application context, so the builder does not keep an Activity alive.
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
        this.listener = listener;
        // Four slots; only 0 to 2 are written, and index 3 stays 0.
        videoSize = new int[4];
    }

    public final void onReleased() {

    }

    /**
     * No effect before buildRenderers has run. The percent is passed through unchanged.
     */
    public final void setVolume(int percent) {
        com.google.a.a.e.c_2 audioRenderer = this.audioRenderer;
        if (audioRenderer != null)
            audioRenderer.b(percent);
    }

    private final void notifyListener(short sign) {
        PlayerCallback listener = this.listener;
        if (listener != null)
            listener.onGetSignal(sign);
    }

    /**
     * new Handler() needs a Looper on the calling thread, and callbacks arrive on that thread.
     * Each call replaces both renderers with fresh ones.
     */
    public final g[] buildRenderers(Uri uri) {
        System.err.println("RendererGroup buildRenderers ::\n" + uri.toString());
        Handler mainHandler = new Handler();
        h allocator = new h(
                65536);
        i bandwidthMeter = new i(mainHandler, null);
        k dataSourceFactory = new k(
                context, bandwidthMeter, userAgent);
        // 65536 * 256 = 16777216, 256 times the value given to the allocator.
        f sampleSource = new f(uri,
                dataSourceFactory, allocator, 65536
                * 256, mainHandler, this, 0);

        videoRenderer = new e_2(context, sampleSource,
                com.google.a.a.e_2.a, 1, 5000, mainHandler,
                this, 50);
        audioRenderer = new com.google.a.a.e.c_2(sampleSource,
                com.google.a.a.e_2.a, null, true, mainHandler, this,
                com.google.a.a.a.a_2.a(context),
                3);

        // Never null. Video comes first, matching getVideoRenderer.
        return new g[]{videoRenderer,
                audioRenderer};
    }

    public final g getVideoRenderer() {
        return this.videoRenderer;
    }

    @Override
    public final void a(int trackType,
                        long totalBytesLoaded) {

    }

    @Override
    public final void b(int elapsedSec,
                        long bytes,
                        long bitrateEstimate) {
        System.err.println("onBandwidthSample");
    }

    @Override
    public final void a(int trackType,
                        long startTimeMs,
                        long endTimeMs) {
        notifyListener((short) 3);
    }

    @Override
    public final void a(int sourceId,
                        IOException e) {
        notifyListener((short) 4);
    }

    @Override
    public final void a(int width,
                        int height,
                        int unappliedRotationDegrees,
                        float pixelWidthHeightRatio) {
        int[] videoSize = this.videoSize;

        // Signal 1 makes the player manager copy indices 0 and 1.
        videoSize[0] = width;
        videoSize[1] = height;
        videoSize[2] = unappliedRotationDegrees;
        this.pixelRatio = pixelWidthHeightRatio;
        notifyListener((short) 1);
    }

    @Override
    public final void a(Surface surface) {
        System.err.println("onDrawnToSurface");
    }

    @Override
    public final void a(com.google.a.a.a.c_2 e) {
        notifyListener((short) 3);
    }

    @Override
    public final void a(com.google.a.a.e.b_2 e) {
        notifyListener((short) 2);
    }

    @Override
    public final void a(String audioTrackName,
                        long audioTrackSize,
                        long elapsedSinceLastFeedMs) {
        notifyListener((short) 2);
    }

    @Override
    public final void a(MediaCodec.CryptoException e) {

    }

    @Override
    public final void a(com.google.a.a.a.b_2.c_2 info) {
        notifyListener((short) 3);
    }
}
