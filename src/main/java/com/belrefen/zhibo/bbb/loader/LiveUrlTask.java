/*
 * Asks the API for a playback join URL and derives from it the nickname, config URL and live URL
 * stored in LiveState. parseResult maps the reply's status first, and only a mapped 1 leads to
 * parsing. loaded is set last, after the other fields.
 */
package com.belrefen.zhibo.bbb.loader;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;
import com.belrefen.zhibo.bbb.state.LiveState;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LiveUrlTask extends BaseTask {

	private LiveState session;

	public int status;
	private final String version = "1";

	private String liveId;

	public LiveUrlTask(BackListener l, LiveState sess, String liveId) {
		super(l, (short) 4);
		session = sess;
		this.liveId = liveId;
		// Cleared here so a true left over from an earlier load cannot survive; parseResult sets
		// it again only after the whole URL has been parsed.
		sess.loaded = false;
	}

	@Override
	protected Map<String, String> getParams() {
		url = ApiUrls.tkZhiboUrl;
		HashMap<String, String> params = new HashMap<String, String>();
		ApiUrls.fillFundParams(params, "bbbLiveUrl");
		params.put("live_id", liveId);
		params.put("play_version", version);
		params.put("nickname", User.me().getNickname());
		return params;
	}

	/**
	 * Collapses server status codes into four values: 2100 gives 1, 2101 gives 4 and 104 gives 2.
	 * Any other code, including 0 from a missing status, gives 3.
	 */
	protected void mapStatus(int status) {
		int st;
		switch (status) {
		case 999:
		case 104:
		case 105:
			st = 2;
			break;
		case 2100:
		case 1100:
		case 2200:
		case 2300:
			st = 1;
			break;
		case 2101:
		case 2301:
		case 1101:
			st = 4;
			break;
		default:
			st = 3;
			break;
		}

		this.status = st;
	}

	@Override
	protected void parseResult(String r) throws JSONException {
		if (r == null)
			return;

		JSONObject obj = new JSONObject(r);
		mapStatus(obj.optInt("status"));

		if (status == 1) {
			obj = obj.optJSONObject("data");

			if (obj != null) {
				obj = obj.optJSONObject("returnList");
			} else {
				return;
			}

			if (obj == null) {
				return;
			}

			String url = obj.optString("live_url");
			if (url == null) {
				return;
			}

			// get nick name
			int pos = url.indexOf("fullName");
			pos += "fullName".length() + 1;
			int endPos = url.indexOf('&', pos);
			// Takes the text between "fullName=" and the next '&', so for
			// "a/b/join?fullName=Bob&k=1" the nickname is "Bob".
			session.nickname = url.substring(pos, endPos);

			// get live config url
			endPos = url.indexOf('?');
			endPos = url.lastIndexOf('/', endPos);
			// Keeps everything up to the last '/' before the query, so the same example gives
			// "a/b/configXML?a=".
			StringBuilder sb = new StringBuilder(url.substring(0, endPos + 1));
			sb.append("configXML");
			sb.append('?');
			sb.append("a=");

			session.liveConfig = sb.toString();

			session.liveUrl = url;
			session.loaded = true;

			return;
		} else {
			return;
		}
	}
}
