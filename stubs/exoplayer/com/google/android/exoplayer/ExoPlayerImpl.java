// Stand-in for ExoPlayer 1.x's ExoPlayerImpl (not served by any registry): plays the media of the
// prepared renderers through the platform's android.media.MediaPlayer.
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * prepare finds the source URI, surface and volume in the renderers and opens the URI in a
 * MediaPlayer: STATE_PREPARING until it is prepared, then STATE_READY (playing while
 * playWhenReady), STATE_ENDED at the end, STATE_IDLE after stop or an error. Listeners hear every
 * change on the thread that created the player.
 */
final class ExoPlayerImpl implements ExoPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnInfoListener {

    private final Handler eventHandler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<Listener>();
    private MediaPlayer mediaPlayer;
    private MediaCodecVideoTrackRenderer videoRenderer;
    private ExtractorSampleSource source;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean prepared;
    private long pendingSeekMs = -1;
    private int bufferedPercentage;
    private boolean localSource;

    ExoPlayerImpl() {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        eventHandler = new Handler(looper);
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        closePlayer();
        videoRenderer = null;
        source = null;
        float volume = 1f;
        Context context = null;
        for (TrackRenderer r : renderers) {
            r.onAttached(this);
            if (r instanceof MediaCodecTrackRenderer
                    && ((MediaCodecTrackRenderer) r).source instanceof ExtractorSampleSource) {
                source = (ExtractorSampleSource) ((MediaCodecTrackRenderer) r).source;
            }
            if (r instanceof MediaCodecVideoTrackRenderer) {
                videoRenderer = (MediaCodecVideoTrackRenderer) r;
                context = videoRenderer.context;
            } else if (r instanceof MediaCodecAudioTrackRenderer) {
                volume = ((MediaCodecAudioTrackRenderer) r).volume;
            }
        }
        setState(STATE_PREPARING);
        if (source == null || source.getUri() == null) {
            // Only a renderer whose source is an ExtractorSampleSource with a URI can be played
            // here; any other setup ends in this error, while the library plays any sample source.
            fail(new ExoPlaybackException("no source to play"));
            return;
        }
        Uri uri = source.getUri();
        String scheme = uri.getScheme();
        localSource = scheme == null || "file".equals(scheme);
        MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
        mp.setOnBufferingUpdateListener(this);
        mp.setOnVideoSizeChangedListener(this);
        mp.setOnInfoListener(this);
        try {
            if (context != null) {
                mp.setDataSource(context, uri);
            } else {
                mp.setDataSource(scheme == null ? uri.getPath() : uri.toString());
            }
            if (videoRenderer != null && videoRenderer.surface != null) {
                mp.setSurface(videoRenderer.surface);
            }
            mp.setVolume(volume, volume);
            mp.prepareAsync();
        } catch (IOException e) {
            source.notifyLoadError(e);
            fail(new ExoPlaybackException(e));
        } catch (RuntimeException e) {
            fail(new ExoPlaybackException(e));
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
                if (videoRenderer != null) {
                    videoRenderer.notifyDrawn();
                }
            } else {
                mediaPlayer.pause();
            }
        }
        notifyState();
        // This is posted at once, not after a playback thread has applied the change as the
        // library does.
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : listeners) {
                    l.onPlayWhenReadyCommitted();
                }
            }
        });
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
            if (playbackState == STATE_ENDED) {
                setState(STATE_READY);
                if (playWhenReady) {
                    mediaPlayer.start();
                }
            }
        } else {
            pendingSeekMs = positionMs;
        }
    }

    @Override
    public void stop() {
        closePlayer();
        if (playbackState != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    @Override
    public void release() {
        closePlayer();
        playbackState = STATE_IDLE;
        listeners.clear();
        eventHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        // handleMessage runs at once on the caller's thread, where the library queues the message
        // to its playback thread.
        target.handleMessage(messageType, message);
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        // This also runs inline on the caller's thread, where the library hands the message to its
        // playback thread and waits for it.
        target.handleMessage(messageType, message);
    }

    @Override
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : UNKNOWN_TIME;
    }

    @Override
    public long getCurrentPosition() {
        if (prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return pendingSeekMs > 0 ? pendingSeekMs : 0;
    }

    @Override
    public int getBufferedPercentage() {
        if (!prepared) {
            return 0;
        }
        // A local file reports 100 once prepared, while the library derives the percentage from
        // the buffered position and the duration.
        return localSource ? 100 : bufferedPercentage;
    }

    void setSurface(Surface surface) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setSurface(surface);
            } catch (RuntimeException e) {
                // the surface went away; a new one comes with the next message
            }
        }
    }

    void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        if (pendingSeekMs > 0) {
            mp.seekTo((int) pendingSeekMs);
        }
        pendingSeekMs = -1;
        if (videoRenderer != null && mp.getVideoWidth() > 0) {
            videoRenderer.notifyVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
        }
        setState(STATE_READY);
        if (playWhenReady) {
            mp.start();
            if (videoRenderer != null) {
                videoRenderer.notifyDrawn();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == mediaPlayer) {
            setState(STATE_ENDED);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer) {
            if (source != null) {
                source.notifyLoadError(new IOException("media player error " + what + "/" + extra));
            }
            closePlayer();
            fail(new ExoPlaybackException("media player error " + what + "/" + extra));
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferedPercentage = percent;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (videoRenderer != null && width > 0 && height > 0) {
            videoRenderer.notifyVideoSize(width, height);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && playbackState == STATE_READY) {
            setState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && playbackState == STATE_BUFFERING) {
            setState(STATE_READY);
        }
        return false;
    }

    private void closePlayer() {
        prepared = false;
        bufferedPercentage = 0;
        if (mediaPlayer != null) {
            MediaPlayer mp = mediaPlayer;
            mediaPlayer = null;
            try {
                mp.reset();
            } catch (RuntimeException e) {
                // released or in an error state already
            }
            mp.release();
        }
    }

    private void fail(final ExoPlaybackException error) {
        playbackState = STATE_IDLE;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : listeners) {
                    l.onPlayerError(error);
                }
            }
        });
        notifyState();
    }

    private void setState(int state) {
        playbackState = state;
        notifyState();
    }

    private void notifyState() {
        final boolean pwr = playWhenReady;
        final int state = playbackState;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : listeners) {
                    l.onPlayerStateChanged(pwr, state);
                }
            }
        });
    }
}
