/*
 * Runs a chat and whiteboard connection as a background task. onDoing opens a NetConnection to the
 * state's server URL and polls every 31 ms until it connects or the ConnectionListener reports
 * closed. It then sends validateToken and blocks until closed, after which it tears everything
 * down. Closing comes either from disconnect or from the listener seeing any non-success net
 * status. sendMessage and requestAnnotationHistory make remote calls on the same connection while
 * onDoing waits.
 */
package com.belrefen.zhibo.bbb.loader;

import com.quanoria.uv.Responder;
import com.quanoria.uv.client.ISharedObject;
import com.quanoria.uv.client.NetConnection;

import com.belrefen.util.task.TaskCallback;
import com.belrefen.zhibo.bbb.session.BaseSession;
import com.belrefen.zhibo.bbb.session.ConnectionListener;
import com.belrefen.zhibo.bbb.state.LiveState;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChatSession extends BaseSession implements Responder,
		ISharedObject.IListener {
	/**
	 * Command names handed to the base class through the commands field in the constructor.
	 */
	private static final String[] COMMANDS = { "PresentationCursorUpdateCommand",
			"goToSlideCallback", "getPresentationInfoReply",
			"sharePresentationCallback",
			"ChatReceivePublicMessageCommand",
			"ChatRequestMessageHistoryReply",
			// session
			"joinMeetingReply",
			// annotation
			"WhiteboardNewAnnotationCommand", "WhiteboardClearCommand",
			"WhiteboardUndoCommand",
			"WhiteboardRequestAnnotationHistoryReply" };

	private boolean validated;

	public ChatSession(TaskCallback cb, LiveState st) {
		super(cb, (short) 81);
		state = st;
		commands = COMMANDS;

		validated = false;
	}

	private void sendValidateToken() {
		Map<String, Object> paraMap = new LinkedHashMap<String, Object>();
		paraMap.put("userId", state.param(5));
		paraMap.put("authToken", state.param(10));
		// The LinkedHashMap keeps userId ahead of authToken in the map that is sent.
		connection.call("validateToken", this, paraMap);
	}

	@Override
	public void onAsyncError(ISharedObject object, String message,
			Exception cause) {
	}

	@Override
	public void onDoing() {
		// The listener is created before connecting, so disconnect has a flag to set even while
		// the connect attempt is still pending.
		listener = new ConnectionListener(this);
		connection = new NetConnection();
		connection.addEventListener(listener);
		connection.client(this);

		String roomUrl = state.getServerUrl();

		connection.connect(roomUrl,
				state.param(0),
				state.param(8),
				state.param(9),
				state.param(7), false,
				state.param(4),
				state.param(5), false, true);

		while (!connection.connected() && !listener.closed) {
			try {
				Thread.sleep(31);
			} catch (Exception e) {
			}
		}

		// Skips validation when the connect failed or disconnect was called during the first wait.
		if (!listener.closed) {
			sendValidateToken();
		}

		while (!listener.closed) {
			try {
				Thread.sleep(31);
			} catch (Exception e) {
			}
		}

		connection.close();
		connection = null;
		// disconnect also clears the listener's callback, so net status events that arrive late no
		// longer reach this session.
		disconnect();
		listener = null;
		state = null;
		sendEvent((short) 17);
		callback = null;
	}

	@Override
	public void disconnect() {
		if (null != listener) {
			listener.markClosed();
		}
	}

	@Override
	public void sendMessage(Object content) {
		// connection is null before onDoing runs and after its teardown, and messages sent then
		// are dropped.
		if (null == connection) {
			return;
		}

		connection.call("chat.sendPublicMessage", null, content);
	}

	@Override
	public void onNetStatus(ISharedObject object,
			Map<String, Object> info) {
	}

	@Override
	public void onResult(Object returnValue) {
	}

	@Override
	public void onStatus(Map<String, Object> status) {
	}

	@Override
	public void onSync(final ISharedObject object,
			List<ISharedObject.Change> changes) {
	}

	public void requestAnnotationHistory() {
		Map<String, Object> paraMap = new LinkedHashMap<String, Object>();
		paraMap.put("whiteboardId", state.whiteboard.whiteboardId);
		connection.call("whiteboard.requestAnnotationHistory", this, paraMap);
	}
}
