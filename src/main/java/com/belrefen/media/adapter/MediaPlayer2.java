/*
 * Holds public state that the controllers read and write directly, plus three private fields.
 * setVideoPath picks the media and clears the resume state and path. preparePath then builds path,
 * for encrypted media once the decrypting server has published its port through setServerPort. The
 * server reads the key and IV from position and seeking as each request arrives. A listener feeds
 * recordEvent, clearEvent turns an early release into the next startPosition, and init wipes
 * everything except serverPort.
 */
package com.belrefen.media.adapter;

/**
 * The media every controller shares (VideoPlayerCtrl.getPlayer()): the source set with
 * setVideoPath, whether it is encrypted and with which key and IV, where the next open starts, and
 * the last pause or release, so that a controller can resume it. An encrypted source is opened
 * through the local decrypting server (MediaServerRunner), whose URL preparePath puts in path.
 */
public final class MediaPlayer2 {

    /** 0 nothing to resume, 1 paused, 2 released before its end (resuming opens it again). */
    public int state;
    /** Position (ms) at the last pause or release. */
    public int savedPosition;
    /** Position (ms) the next open starts from. */
    public int startPosition;
    /** What the player opens, set by preparePath: the source, or the decrypting server's URL. */
    public String path;
    /** true when path is opened as it is, false when it needs the local file offset. */
    public boolean direct;
    /** 1 when the simple player (MediaPlayerView) set the source, else 0. */
    public int mediaPlayer;
    /** The AES key (hex) of an encrypted source. */
    public String position;
    /** The CBC IV (32 hex characters) of an encrypted source. */
    public String seeking;

    private String source;
    private boolean encrypted;
    /**
     * 0 means no server is listening; neither init nor setVideoPath touches it, so a running
     * server stays usable across sources.
     */
    private int serverPort;

    public void init() {
        state = 0;
        savedPosition = 0;
        startPosition = 0;
        path = null;
        direct = true;
        mediaPlayer = 0;
        position = null;
        seeking = null;
        source = null;
        encrypted = false;
    }

    /**
     * Sets the media to open next: a URL or a local file; enc 1 marks it encrypted with the key and
     * IV in position and seeking. startPosition is kept, so set it before or after.
     */
    public void setVideoPath(String url, byte enc) {
        source = url;
        encrypted = enc == 1;
        // state goes back to 0 so that a new source is never taken for a resumable one, and path
        // is cleared so preparePath must run again.
        state = 0;
        mediaPlayer = 0;
        path = null;
        direct = true;
    }

    public String getSource() {
        return source;
    }

    /**
     * Whether the player has to open the media through the decrypting server. player names the
     * engine asking (0 the platform MediaPlayer, 1 ExoPlayer); both need it for encrypted media.
     */
    public boolean needsServer(int player) {
        // The engine passed in does not change the answer; only the encrypted flag and a set
        // source count.
        return encrypted && source != null;
    }

    /** Called by the decrypting server when it listens (port) or stops (0). */
    public void setServerPort(int port) {
        serverPort = port;
    }

    /**
     * Puts the URL to open in path: the source itself, or for encrypted media the running
     * decrypting server's URL (null while no server runs).
     */
    public void preparePath() {
        if (source == null) {
            path = null;
        } else if (encrypted) {
            path = serverPort > 0 ? "http://127.0.0.1:" + serverPort + "/media.mp4" : null;
        } else {
            path = source;
        }
        direct = true;
    }

    /** Byte offset of the media inside a local file; every source here starts at 0. */
    public int getOffset() {
        return 0;
    }

    /** true when there is a paused or released media to resume rather than a new one to open. */
    public boolean start() {
        // A source that was paused (state 1) or released early (state 2) gives true; after
        // setVideoPath, init or clearEvent the state is 0 and the answer is false.
        return state != 0 && source != null;
    }

    /** Keeps a pause (4) or an early release (6) so that the controller can resume it. */
    public void recordEvent(short event) {
        // Other events (1, 2, 3, 5) leave state unchanged.
        if (event == 4) {
            state = 1;
        } else if (event == 6) {
            state = 2;
        }
    }

    /** Forgets the kept event; a released media opens again where it was. */
    public void clearEvent() {
        // For example, a release at 42000 ms (state 2, savedPosition 42000) makes the next open
        // start at 42000; after a pause, state 1, startPosition stays as it was.
        if (state == 2 && savedPosition > 0) {
            startPosition = savedPosition;
        }
        state = 0;
    }
}
