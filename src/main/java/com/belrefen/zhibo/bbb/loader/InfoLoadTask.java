/*
 * Fetches the info URL kept in LiveState and copies the fields of the JSON "response" object into
 * it through applyInfo.
 */
package com.belrefen.zhibo.bbb.loader;

import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.HttpTask;
import com.belrefen.zhibo.bbb.state.LiveState;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class InfoLoadTask extends HttpTask {

	private LiveState session;

	public InfoLoadTask(BackListener l, LiveState sess) {
		super(l, (short) 3);
		session = sess;
	}

	@Override
	protected boolean checkResponse(String r) throws JSONException {
		if (r == null) {
			return true;
		}

		JSONObject obj = new JSONObject(r);
		obj = obj.optJSONObject("response");

		if (obj != null) {
			int length = LiveState.INFO_KEYS.length;
			String[] params = new String[length];
			// Builds values in INFO_KEYS order; optString yields an empty string for absent keys,
			// so params always has one entry per key.
			for (int i = 0; i < length; i++) {
				params[i] = obj.optString(LiveState.INFO_KEYS[i]);
			}

			session.applyInfo(params);
		}

		return true;
	}

	@Override
	protected Map<String, String> prepare() {
		url = session.infoUrl;
		list = session.responseList;
		return null;
	}

}
