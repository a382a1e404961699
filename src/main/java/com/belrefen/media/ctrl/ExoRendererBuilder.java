/*
 * Builds the video and audio track renderers for one URI, which ExoPlayerManager hands to
 * ExoPlayer; both read from a single ExtractorSampleSource that loads through
 * DefaultUriDataSource. The last built renderers are kept, so the manager can send the surface to
 * the video one and setVolume can reach the audio one. Library events become short signals for the
 * PlayerCallback: 1 after a video size change, 2 on decoder initialization or its failure, 3 on
 * audio track problems and 4 on a load error.
 */
package com.belrefen.media.ctrl;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import com.belrefen.media.adapter.PlayerCallback;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;

public final class ExoRendererBuilder implements ExtractorSampleSource.EventListener, MediaCodecAudioTrackRenderer.EventListener,
        MediaCodecVideoTrackRenderer.EventListener, BandwidthMeter.EventListener {

    /**
     * Set together with videoSize on each size change.
     */
    public float pixelRatio;
    /**
     * 视频宽、高与旋转角度
     */
    public int videoSize[];
    /**
     * Holds the application context of the constructor argument, not the argument itself.
     */
    private final Context context;
    private String userAgent;
    private PlayerCallback listener;
    /**
     * Null until the first buildRenderers call and replaced by each later call; pushSurface checks
     * it before sending.
     */
    private MediaCodecVideoTrackRenderer videoRenderer;
    private MediaCodecAudioTrackRenderer audioRenderer;

    public ExoRendererBuilder(Context context, String userAgent,
                              PlayerCallback listener) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
        this.listener = listener;
        // Index 0 holds the width, 1 the height and 2 the unapplied rotation.
        videoSize = new int[4];
    }

    public final void onReleased() {

    }

    /**
     * Divides by 100 for the renderer's gain, so 50 becomes 0.5f; before the first build there is
     * no audio renderer and the call does nothing.
     */
    public final void setVolume(int percent) {
        MediaCodecAudioTrackRenderer audioRenderer = this.audioRenderer;
        if (audioRenderer != null)
            audioRenderer.handleMessage(MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, percent / 100f);
    }

    private final void notifyListener(short sign) {
        PlayerCallback listener = this.listener;
        if (listener != null)
            listener.onGetSignal(sign);
    }

    public final TrackRenderer[] buildRenderers(Uri uri) {
        System.err.println("RendererGroup buildRenderers ::\n" + uri.toString());
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the listener callbacks are delivered there.
        Handler mainHandler = new Handler();
        // Buffer segments are 65536 bytes, and the sample source below may use 65536 × 256 =
        // 16,777,216 bytes (16 MiB) in total.
        DefaultAllocator allocator = new DefaultAllocator(
                65536);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, null);
        DefaultUriDataSource dataSourceFactory = new DefaultUriDataSource(
                context, bandwidthMeter, userAgent);
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri,
                dataSourceFactory, allocator, 65536
                * 256, mainHandler, this, 0);

        // The video renderer allows joining for up to 5000 ms and reports dropped frames every 50;
        // it shares the sample source with the audio renderer.
        videoRenderer = new MediaCodecVideoTrackRenderer(context, sampleSource,
                MediaCodecSelector.DEFAULT, 1, 5000, mainHandler,
                this, 50);
        audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
                MediaCodecSelector.DEFAULT, null, true, mainHandler, this,
                AudioCapabilities.getCapabilities(context),
                3);

        // Two renderers, video first, match the renderer count ExoPlayerManager gives ExoPlayer.
        return new TrackRenderer[]{videoRenderer,
                audioRenderer};
    }

    public final TrackRenderer getVideoRenderer() {
        return this.videoRenderer;
    }

    @Override
    public final void onDroppedFrames(int trackType,
                        long totalBytesLoaded) {

    }

    @Override
    public final void onBandwidthSample(int elapsedSec,
                        long bytes,
                        long bitrateEstimate) {
        System.err.println("onBandwidthSample");
    }

    @Override
    public final void onAudioTrackUnderrun(int trackType,
                        long startTimeMs,
                        long endTimeMs) {
        // Audio underrun, initialization errors and write errors all map to signal 3, so the
        // listener cannot tell them apart.
        notifyListener((short) 3);
    }

    @Override
    public final void onLoadError(int sourceId,
                        IOException e) {
        // Load errors are only signalled (4); ExoPlayerManager.onGetSignal does not act on this
        // signal.
        notifyListener((short) 4);
    }

    @Override
    public final void onVideoSizeChanged(int width,
                        int height,
                        int unappliedRotationDegrees,
                        float pixelWidthHeightRatio) {
        // Writes into the array the manager reads, before signalling 1, so onGetSignal sees the
        // new values.
        int[] videoSize = this.videoSize;

        videoSize[0] = width;
        videoSize[1] = height;
        videoSize[2] = unappliedRotationDegrees;
        this.pixelRatio = pixelWidthHeightRatio;
        notifyListener((short) 1);
    }

    @Override
    public final void onDrawnToSurface(Surface surface) {
        System.err.println("onDrawnToSurface");
    }

    @Override
    public final void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        notifyListener((short) 3);
    }

    @Override
    public final void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        // Decoder initialization failure and success both send signal 2.
        notifyListener((short) 2);
    }

    @Override
    public final void onDecoderInitialized(String audioTrackName,
                        long audioTrackSize,
                        long elapsedSinceLastFeedMs) {
        notifyListener((short) 2);
    }

    @Override
    public final void onCryptoError(MediaCodec.CryptoException e) {

    }

    @Override
    public final void onAudioTrackWriteError(AudioTrack.WriteException info) {
        notifyListener((short) 3);
    }
}
