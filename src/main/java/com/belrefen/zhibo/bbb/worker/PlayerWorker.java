/*
 * Works in three stages on the background task's thread. fetch downloads the whole stream into a
 * cache file, and onDoing opens that file as an FLV stream and hands it to a
 * MediaStreamController. onDoing then polls until close(), the end of the stream or an error. The
 * controller's listener sends the first-play event once, passes audio frames to playAudio, and
 * sets the flags the poll loop watches. The AudioTrack is shared by playAudio, handleEvent and
 * releaseAudio, which take the worker's lock to reach it; the volatile flags let close() and
 * handleEvent work from other threads.
 */
package com.belrefen.zhibo.bbb.worker;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.Log;

import com.belrefen.media.event.MediaEvent;
import com.belrefen.util.http.HttpUtil;
import com.belrefen.util.task.BackgroundTask;
import com.belrefen.util.task.TaskCallback;
import com.belrefen.zhibo.bbb.state.LiveState;
import com.quanoria.uv.stream.IMediaStream;
import com.quanoria.uv.stream.MediaData;
import com.quanoria.uv.stream.support.AbstractMediaStreamController;
import com.quanoria.uv.stream.support.FlvFileMediaStream;
import com.quanoria.uv.stream.support.MediaStreamController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays the room's stream (state.streamUrl, an FLV): fetches it into the cache, then plays it in
 * time through a MediaStreamController, the PCM audio through an AudioTrack. Tells the controller
 * 48 when the first frame plays, 49 when the stream ended (the controller starts it again while
 * the session lasts) and 51 when it could not be fetched or read. {@link #close()} stops it.
 */
public final class PlayerWorker extends BackgroundTask {

    private static final String TAG = "PlayerWorker";
    private static final int[] PCM_RATES = {5512, 11025, 22050, 44100};

    private final LiveState state;
    private volatile boolean closed;
    private volatile boolean ended;
    private volatile boolean failed;
    private volatile boolean playing;
    private volatile boolean muted;
    private AudioTrack audio;

    public PlayerWorker(TaskCallback cb, LiveState state) {
        super(cb, (short) 84);
        this.state = state;
    }

    @Override
    protected void onDoing() {
        // All flags are reset on entry, so the same worker can run again after an earlier stream
        // ended or failed.
        closed = false;
        ended = false;
        failed = false;
        playing = false;
        File file = fetch(state.streamUrl);
        if (file == null) {
            // A close during the download keeps the failure silent.
            if (!closed) {
                sendEvent((short) 51);
            }
            return;
        }
        FlvFileMediaStream stream;
        try {
            stream = new FlvFileMediaStream(file);
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + file, e);
            sendEvent((short) 51);
            return;
        }
        MediaStreamController player = new MediaStreamController(500, 0, 0);
        player.addListener(new AbstractMediaStreamController.ListenerAdapter() {
            @Override
            public void onAudioData(long time, MediaData data) {
                started();
                playAudio(data);
            }

            @Override
            public void onVideoData(long time, MediaData data) {
                started();
            }

            @Override
            public void onStop(long time, IMediaStream s) {
                // Only a stop that names a stream counts as the end; a stop with a null stream
                // leaves the loop waiting.
                if (s != null) {
                    ended = true;
                }
            }

            @Override
            public void onException(long time, IMediaStream s, Exception exception) {
                failed = true;
            }
        });
        player.play(stream, -1);
        // Polls instead of blocking, so close(), an end or an error is seen within about 50 ms. An
        // interrupt also leaves the loop and, unless the worker was closed or failed, is reported
        // as an end (49).
        while (!closed && !ended && !failed) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Everything is released on every path out of the loop, a close included, with the audio
        // track last.
        player.release();
        stream.release();
        releaseAudio();
        if (!closed) {
            sendEvent(failed ? (short) 51 : (short) 49);
        }
    }

    /** Stops the playing; nothing is reported after it. */
    public void close() {
        closed = true;
    }

    /** Events of the media controls: any event toggles the sound on and off. */
    public void handleEvent(MediaEvent event) {
        if (event == null) {
            return;
        }
        // The flag flips even when there is no track yet. playAudio reads it when it creates the
        // track, so a mute before the first frame still takes effect.
        muted = !muted;
        synchronized (this) {
            if (audio != null) {
                audio.setStereoVolume(muted ? 0f : 1f, muted ? 0f : 1f);
            }
        }
    }

    private void started() {
        // Only the first frame, audio or video, sends 48; onDoing resets playing for the next run.
        if (!playing) {
            playing = true;
            sendEvent((short) 48);
        }
    }

    /** Plays an FLV PCM frame (sound format 0 or 3); other formats are not decoded here. */
    private synchronized void playAudio(MediaData data) {
        // The first byte of an FLV audio frame is its header. Bits 7-4 hold the sound format, bits
        // 3-2 the rate index into PCM_RATES, bit 1 the sample size (16-bit when set) and bit 0 the
        // channels (stereo when set). A tag of 0x3F, for example, gives format 3 at 44100 Hz,
        // 16-bit stereo.
        int tag = data.tag();
        int format = tag >> 4;
        // Formats 0 and 3 are the raw PCM ones. A frame under 2 bytes holds only the header and no
        // samples.
        if (closed || (format != 0 && format != 3) || data.size() < 2) {
            return;
        }
        try {
            // The track is built once, from the first frame's header; later frames are written to
            // it as they come.
            if (audio == null) {
                int rate = PCM_RATES[(tag >> 2) & 3];
                int channels = (tag & 1) != 0 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
                int encoding = (tag & 2) != 0 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
                // The minimum buffer for these settings, but never less than 4096 bytes.
                int buffer = Math.max(AudioTrack.getMinBufferSize(rate, channels, encoding), 4096);
                audio = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channels, encoding, buffer,
                        AudioTrack.MODE_STREAM);
                if (muted) {
                    audio.setStereoVolume(0f, 0f);
                }
                audio.play();
            }
            // The header byte is skipped and only the rest is read: a 101-byte frame gives 100
            // bytes of PCM, written as far as read returned.
            byte[] pcm = new byte[data.size() - 1];
            InputStream in = data.read();
            in.skip(1);
            int n = in.read(pcm);
            if (n > 0) {
                audio.write(pcm, 0, n);
            }
        } catch (Exception e) {
            Log.w(TAG, "audio", e);
        }
    }

    private synchronized void releaseAudio() {
        if (audio != null) {
            try {
                audio.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            audio.release();
            audio = null;
        }
    }

    private File fetch(String url) {
        if (TextUtils.isEmpty(url) || state.cacheDir == null) {
            return null;
        }
        byte[] data = HttpUtil.fetchBytesWithCookies(url, null);
        if (data == null) {
            return null;
        }
        // The file name comes from the URL's hash, so one URL always lands on the same file, which
        // each fetch overwrites with a fresh download.
        File file = new File(state.cacheDir, "live-" + Integer.toHexString(url.hashCode()) + ".flv");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            // A failed write yields null, which onDoing reports as 51.
            return null;
        }
    }
}
