/*
 * Requests the live URL and, when the body has no "<response>" element, stores the collected
 * response list in LiveState and sets loaded. The constructor clears loaded first, so a failed
 * check leaves it false.
 */
package com.belrefen.zhibo.bbb.loader;

import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.HttpTask;
import com.belrefen.zhibo.bbb.state.LiveState;

import java.util.ArrayList;
import java.util.Map;

public final class ResponseCheckTask extends HttpTask {

	private LiveState session;

	public ResponseCheckTask(BackListener l, LiveState sess) {
		super(l, (short) 1);
		session = sess;
		sess.loaded = false;
	}

	@Override
	protected boolean checkResponse(String r) {
		if (r == null) {
			return true;
		}

		if (r.indexOf("<response>") < 0) {
			session.responseList = list;
			session.loaded = true;
		}

		return true;
	}

	@Override
	protected Map<String, String> prepare() {
		url = session.liveUrl;
		list = new ArrayList<>();
		return null;
	}
}
