/*
 * Runs as an HttpTask with task type 2. prepare points it at the config URL and the state's
 * response list, and checkResponse parses the reply into LiveState. It relies on LoginWorker
 * having run first, because the info URL reuses the query of state.liveUrl, which by then is the
 * signed join URL. checkResponse returns true on every path, so success is read from
 * state.memberInfo and not from the result.
 */
package com.belrefen.zhibo.bbb.worker;

import android.text.TextUtils;

import com.belrefen.util.http.HttpTask;
import com.belrefen.zhibo.bbb.session.LiveController;
import com.belrefen.zhibo.bbb.state.LiveState;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * After the join: loads the room config (state.liveConfig, a time appended as cache breaker) with
 * the join's cookies. Its data names the room application (application.uri, the session's server),
 * the member info URL (application.host; the join query is passed on to it) and the slides
 * (presentation.uri, used when the course gave none). The values go to state.memberInfo, which
 * stays null when the config could not be read. Reports back as type 2.
 */
public final class ReportWorker extends HttpTask {

    private final LiveState state;

    public ReportWorker(LiveController controller, LiveState state) {
        super(controller, (short) 2);
        this.state = state;
    }

    @Override
    protected Map<String, String> prepare() {
        // The current time in ms goes right after the config's trailing "a=", so each load gets
        // its own URL.
        url = state.liveConfig + System.currentTimeMillis();
        list = state.responseList;
        return null;
    }

    @Override
    protected boolean checkResponse(String reply) {
        // Cleared first, so every early return leaves it null.
        state.memberInfo = null;
        if (reply == null) {
            return true;
        }
        try {
            JSONObject data = new JSONObject(reply).optJSONObject("data");
            JSONObject app = data == null ? null : data.optJSONObject("application");
            // Both application.uri and application.host must be non-empty; otherwise nothing is
            // stored.
            if (app == null || TextUtils.isEmpty(app.optString("uri")) || TextUtils.isEmpty(app.optString("host"))) {
                return true;
            }
            Map<String, String> info = new HashMap<String, String>();
            info.put("uri", app.optString("uri"));
            info.put("host", app.optString("host"));
            state.serverUri = info.get("uri");
            // The info URL is the host plus everything from the join URL's '?'. A join URL of
            // base/join?fullName=A&... gives host?fullName=A&...; with no '?' or no join URL, the
            // host stands alone.
            int query = state.liveUrl == null ? -1 : state.liveUrl.indexOf('?');
            state.infoUrl = info.get("host") + (query < 0 ? "" : state.liveUrl.substring(query));
            JSONObject presentation = data.optJSONObject("presentation");
            if (presentation != null) {
                info.put("presentation", presentation.optString("uri"));
                // A slide URL the course already gave wins over the config's.
                if (TextUtils.isEmpty(state.livePPT)) {
                    state.livePPT = presentation.optString("uri");
                }
            }
            // Set last, so a non-null memberInfo means serverUri and infoUrl were set too.
            state.memberInfo = info;
        } catch (JSONException e) {
            // not a config: memberInfo stays null and the load fails
        }
        return true;
    }
}
