/*
 * Shared base for sessions run as background tasks, holding the listener, connection, state and
 * command names that subclasses set up.
 */
package com.belrefen.zhibo.bbb.session;

import com.belrefen.util.task.BackgroundTask;
import com.belrefen.util.task.TaskCallback;
import com.belrefen.zhibo.bbb.state.LiveState;
import com.quanoria.uv.client.NetConnection;

public abstract class BaseSession extends BackgroundTask implements
		SessionCallback {

	protected ConnectionListener listener;
	protected NetConnection connection;
	protected LiveState state;
	protected String[] commands;

	public BaseSession(TaskCallback cb, short type) {
		super(cb, type);
	}

	@Override
	public void onConnected() {
	}

	@Override
	public final void onFailed() {

	}

	/**
	 * True only while both objects exist, the connection reports connected and the listener has
	 * not been closed.
	 */
	public final boolean isConnected() {
		return listener != null && connection != null
				&& connection.connected() && !listener.closed;
	}

	public abstract void disconnect();

	public abstract void sendMessage(Object content);
}
