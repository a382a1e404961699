/*
 * Loaders and workers on other threads write these fields in turn while the screen reads them,
 * which is why loaded, ready, streamUrl and whiteboard are volatile. applyInfo stores the member
 * info and sets ready, and param reads it by INFO_KEYS index. getServerUrl and openWhiteboard
 * build on fields that earlier steps must already have set. reset keeps the course's id, password,
 * salt, URLs, nickname, cache directory and playback flag.
 */
package com.belrefen.zhibo.bbb.state;

import android.text.TextUtils;

import org.apache.http.cookie.Cookie;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What one visit to a live room has learned so far: the join URL and its cookies, the room's
 * config (server, info and slide URLs), the member info of the "enter" reply, the stream, the
 * whiteboard and the chat lines. The loaders and workers fill it in turn; {@link #reset()} clears
 * it for the next visit.
 */
public final class LiveState {

    /**
     * Keys of the "enter" reply's response object, in the order {@link #param(int)} gives them:
     * 0 user name, 4 external user id, 5 internal user id, 7 voice bridge, 8 role, 9 room,
     * 10 auth token.
     */
    public static final String[] INFO_KEYS = {"fullname", "confname", "meetingID", "externMeetingID",
            "externUserID", "internalUserID", "conference", "voicebridge", "role", "room", "authToken"};

    /** The join URL is known (and, after the join check, accepted). */
    public volatile boolean loaded;
    /** The member info is in: the session can connect. */
    public volatile boolean ready;
    public boolean isPlayback;

    public String liveId;
    public String livePwd;
    public String liveSalt;
    /** The join URL (for a live room: first the platform's API base, then the URL built on it). */
    public String liveUrl;
    /** The room config's URL; its reply names the server and the info URL. */
    public String liveConfig;
    /** Base URL of the slide images. */
    public String livePPT;
    /** The "enter" URL that gives the member info. */
    public String infoUrl;
    /** The room application's URL from the config; the room is appended to it. */
    public String serverUri;
    /** The FLV stream the room plays. */
    public volatile String streamUrl;
    public String nickname;
    /** Where slides and the stream are cached. */
    public String cacheDir;

    /** Cookies of the join, sent again with the config and info requests. */
    public List<Cookie> responseList;
    /** The room config's values (server, info, slides, whiteboard). */
    public Map<String, String> memberInfo;

    public volatile Whiteboard whiteboard;

    /** Chat lines, oldest first, as "name：text". */
    public final List<String> messages = new CopyOnWriteArrayList<String>();

    /**
     * Replaced as a whole by applyInfo or reset, never changed in place.
     */
    private String[] info;

    /** Takes the member info (one value per INFO_KEYS entry); ready once user id and token came. */
    public void applyInfo(String[] values) {
        info = values;
        // For example, a reply with a user id but an empty token leaves ready false.
        ready = !TextUtils.isEmpty(param(5)) && !TextUtils.isEmpty(param(10));
    }

    /** The member info value at INFO_KEYS index i, or "" when there is none. */
    public String param(int i) {
        // Read once, so a concurrent applyInfo or reset cannot swap the array between the checks
        // and the read.
        String[] values = info;
        // param(11) and param(-1) give "", as does a missing entry.
        return values == null || i < 0 || i >= values.length || values[i] == null ? "" : values[i];
    }

    /** The room connection's URL: the config's application URL and the room. */
    public String getServerUrl() {
        return serverUri + "/" + param(9);
    }

    /** Makes the whiteboard for the room's slides (enabled) and returns it. */
    public Whiteboard openWhiteboard(String whiteboardId) {
        // Reads cacheDir and livePPT as they are now, so both must be set before the first slide
        // arrives.
        Whiteboard board = new Whiteboard(cacheDir, livePPT);
        board.whiteboardId = whiteboardId;
        board.enabled = true;
        // Replaces any earlier board; code that still holds the old one keeps the old object.
        whiteboard = board;
        return board;
    }

    public void reset() {
        loaded = false;
        ready = false;
        info = null;
        responseList = null;
        memberInfo = null;
        infoUrl = null;
        serverUri = null;
        streamUrl = null;
        whiteboard = null;
        messages.clear();
    }
}
