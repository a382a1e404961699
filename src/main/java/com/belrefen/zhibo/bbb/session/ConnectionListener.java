/*
 * Turns connection status events into SessionCallback calls and a closed flag that session loops
 * poll. volatile makes a write from one thread visible to the threads that poll it.
 */
package com.belrefen.zhibo.bbb.session;

import com.quanoria.uv.client.INetConnection;

import java.util.Map;

public final class ConnectionListener extends INetConnection.ListenerAdapter {

	public volatile boolean closed = false;

	private SessionCallback callback;

	public ConnectionListener(SessionCallback cb) {
		callback = cb;
	}

	@Override
	public void onAsyncError(INetConnection connection, String message,
			Exception cause) {
	}

	@Override
	public void onIOError(INetConnection connection, String message) {
	}

	@Override
	public void onNetStatus(INetConnection connection,
			Map<String, Object> info) {
		Object c = info.get("code");
		if ("NetConnection.Connect.Success".equals(c)) {
			if (callback != null) {
				callback.onConnected();
			}
		} else {
			// Any code other than Connect.Success counts as closed, which ends the session's wait
			// loops.
			closed = true;
			if (callback != null) {
				callback.onFailed();
			}
		}
	}

	public final void markClosed() {
		closed = true;
		callback = null;
	}

}
