/*
 * Runs on the caller's thread and rewrites LiveState in place. state.liveUrl goes in as the API
 * base and comes out as the full signed join URL, and state.liveConfig is filled only when it is
 * empty. The result is then posted to the main looper, so LiveController.onTaskBack(4) runs on the
 * main thread whether or not a URL was built.
 */
package com.belrefen.zhibo.bbb.worker;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrefen.zhibo.bbb.session.LiveController;
import com.belrefen.zhibo.bbb.state.LiveState;
import com.belrefen.zhibo.bbb.state.Sha1Digest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Live room: builds the join URL on the room API's base (state.liveUrl, the course's liveConfirm)
 * from the nickname, room id and password, signed with checksum = SHA-1 of "join", the query and
 * the room's salt. The config URL defaults to the API base's "configXML?a=" as for a playback.
 * Reports back as type 4, like LiveUrlTask, with state.loaded telling whether a URL was built.
 */
public final class LoginWorker {

    private final LiveController controller;
    private final LiveState state;

    public LoginWorker(LiveController controller, LiveState state) {
        this.controller = controller;
        this.state = state;
    }

    public void execute() {
        // Cleared first, so a missing base, room id or password leaves it false for the callback.
        state.loaded = false;
        String base = state.liveUrl;
        if (!TextUtils.isEmpty(base) && !TextUtils.isEmpty(state.liveId) && !TextUtils.isEmpty(state.livePwd)) {
            // A base without a trailing slash gets one, so the join and configXML paths append
            // directly after it.
            if (!base.endsWith("/")) {
                base += "/";
            }
            // Each value is URL-encoded as UTF-8, so a space becomes '+'; a null nickname goes in
            // as empty.
            String query = "fullName=" + encode(state.nickname) + "&meetingID=" + encode(state.liveId)
                    + "&password=" + encode(state.livePwd) + "&redirect=false";
            String salt = state.liveSalt == null ? "" : state.liveSalt;
            // The checksum covers the action name, the exact encoded query and the salt: for query
            // q and salt s it is the hex SHA-1 of "join" + q + s. A null salt is hashed as empty.
            String checksum = new Sha1Digest().digestHex(utf8("join" + query + salt));
            state.liveUrl = base + "join?" + query + "&checksum=" + checksum;
            if (TextUtils.isEmpty(state.liveConfig)) {
                state.liveConfig = base + "configXML?a=";
            }
            state.loaded = true;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                controller.onTaskBack((short) 4);
            }
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] utf8(String value) {
        try {
            return value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
