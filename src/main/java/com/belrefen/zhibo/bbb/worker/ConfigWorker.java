/*
 * prepare copies the info URL and the join's cookies from the state into the task before the
 * request. checkResponse parses the reply into the state and always returns true, so success has
 * to be read from state.ready.
 */
package com.belrefen.zhibo.bbb.worker;

import com.belrefen.util.http.HttpTask;
import com.belrefen.zhibo.bbb.session.LiveController;
import com.belrefen.zhibo.bbb.state.LiveState;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live room: loads the member's room settings from the info URL the config named ("enter", with
 * the join's cookies): {"response": {...}} read by LiveState.INFO_KEYS, the live room's
 * counterpart of InfoLoadTask. Reports back as type 3; state.ready tells whether the user id and
 * token came.
 */
public final class ConfigWorker extends HttpTask {

    private final LiveState state;

    public ConfigWorker(LiveController controller, LiveState state) {
        super(controller, (short) 3);
        this.state = state;
    }

    @Override
    protected Map<String, String> prepare() {
        // Read when the task runs, so the config step must have set infoUrl by then.
        url = state.infoUrl;
        list = state.responseList;
        return null;
    }

    @Override
    protected boolean checkResponse(String reply) {
        // Cleared first, so a null, malformed or response-less reply leaves the room not ready.
        state.ready = false;
        if (reply == null) {
            return true;
        }
        try {
            JSONObject response = new JSONObject(reply).optJSONObject("response");
            if (response != null) {
                String[] values = new String[LiveState.INFO_KEYS.length];
                for (int i = 0; i < values.length; i++) {
                    // optString gives "" for a missing key, which param then treats as absent.
                    values[i] = response.optString(LiveState.INFO_KEYS[i]);
                }
                state.applyInfo(values);
            }
        } catch (JSONException e) {
            // not an info reply: the room stays not ready
        }
        return true;
    }
}
