/*
 * Coordinates a live or playback session. startLoadUrl and startInfoLoad launch loader tasks,
 * onTaskBack reads the flags they leave in LiveState to start the next step, and onResult reacts
 * to session and player events. A session is created once state.ready holds, as a ChatSession for
 * playback or a ListWorker otherwise. The PlayerWorker is started, stopped and retried from
 * onResult. release tears down both and nulls uiHandler, which makes every later callback return
 * early.
 */
package com.belrefen.zhibo.bbb.session;

import com.belrefen.media.event.MediaEvent;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.task.TaskCallback;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.belrefen.zhibo.bbb.worker.ConfigWorker;
import com.belrefen.zhibo.bbb.worker.LiveInfoWorker;
import com.belrefen.zhibo.bbb.worker.ListWorker;
import com.belrefen.zhibo.bbb.worker.LoginWorker;
import com.belrefen.zhibo.bbb.worker.PlayerWorker;
import com.belrefen.zhibo.bbb.worker.ReportWorker;
import com.belrefen.zhibo.bbb.loader.ChatSession;
import com.belrefen.zhibo.bbb.loader.InfoLoadTask;
import com.belrefen.zhibo.bbb.loader.LiveUrlTask;
import com.belrefen.zhibo.bbb.loader.ResponseCheckTask;
import com.belrefen.zhibo.bbb.state.LiveState;
import com.belrefen.zhibo.model.Zhibo;

import java.util.Map;

public final class LiveController implements BackListener, TaskCallback {

	private int retries;
	public UIEventListener uiHandler;
	public LiveState state;
	private BaseSession session;

	public PlayerWorker worker;
	private String liveIdText;

	public LiveController(Zhibo zhibo) {
		state = new LiveState();
		state.nickname = zhibo.nickname;
		// Type 2 marks playback. Live fields are copied only for live rooms, while playback keeps
		// just the id text for LiveUrlTask.
		state.isPlayback = zhibo.type == 2;
		if (!state.isPlayback) {
			state.liveId = zhibo.id + "";
			state.livePwd = zhibo.livePwd;
			state.liveSalt = zhibo.liveSalt;
			state.liveUrl = zhibo.liveConfirm;
			state.liveConfig = zhibo.liveConfig;
			state.livePPT = zhibo.livePPT;
		} else {
			liveIdText = zhibo.id + "";
		}

		retries = 5;
	}

	/**
	 * A true argument closes and drops the worker; false creates one if absent and starts it.
	 */
	private void setStreaming(boolean stop) {
		if (stop) {
			if (worker != null) {
				worker.close();
				worker = null;
			}

		} else {
			if (worker == null) {
				worker = new PlayerWorker(this, state);
			}

			worker.start();
		}
	}

	private void startPlayback() {
		if (state.whiteboard != null && state.whiteboard.enabled) {
			new LiveInfoWorker(this, state.whiteboard).start();
		}
	}

	public void forwardEvent(MediaEvent event) {
		if (worker != null) {
			worker.handleEvent(event);
		}
	}

	public void sendParams(Map<String, String> keyParams) {
		if (session != null) {
			session.sendMessage(keyParams);
		}
	}

	public boolean hasSession() {
		return session != null;
	}

	public void release() {
		if (session != null) {
			session.disconnect();
			session = null;
		}

		if (worker != null) {
			worker.close();
			worker = null;
		}

		if (uiHandler != null) {
			uiHandler = null;
		}

		if (state != null) {
			state.reset();
		}
	}

	public void startLoadUrl() {
		if (state.isPlayback) {
			new LiveUrlTask(this, state, liveIdText).start();
		} else {
			new LoginWorker(this, state).execute();
		}

	}

	public void startInfoLoad() {
		if (state.isPlayback) {
			new InfoLoadTask(this, state).execute();

		} else {
			new ConfigWorker(this, state).execute();
		}
	}

	@Override
	public void onResult(short from, short status) {
		if (uiHandler == null) {
			return;
		}

		switch (status) {
		case 51:
			setStreaming(true);
			// Restarts at most five times, each restart using one retry. After five, the player
			// stays stopped until case 48 resets the budget.
			if (retries > 0) {
				retries--;
				setStreaming(false);
			}
			break;
		case 49:
			setStreaming(true);
			if (retries > 0) {
				retries--;
				// restart only while the session is still connected
				if (session != null && session.isConnected()) {
					// Sleeps on the thread that delivered the result before restarting; the retry
					// was already used even when no restart follows.
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						// nothing
					}
					setStreaming(false);
				}
			}
			break;
		case 16:
			setStreaming(false);
			uiHandler.update((short) 17);
			break;
		case 17:
		case 18:
			break;

		case 48:
			retries = 5;
			uiHandler.update((short) 14);
			break;

		case 19:
		case 33:
		case 34:
			startPlayback();
			break;
		case 35:
			state.whiteboard.clear();
			uiHandler.update((short) 11);
			// The cast holds because case 3 of onTaskBack creates a ChatSession exactly when
			// isPlayback is true.
			if (state.isPlayback) {
				((ChatSession) session).requestAnnotationHistory();
			}
			break;
		case 36:
			uiHandler.update((short) 13);
			break;
		case 37:
		case 38:
			uiHandler.update((short) 10);
			break;
		case 65:
			uiHandler.update((short) 9);
			break;
		case 66:
			uiHandler.update((short) 18);
			break;
		case 67:
			uiHandler.update((short) 19);
			break;
		}
	}

	@Override
	public void onTaskBack(short status) {
		if (uiHandler == null) {
			return;
		}

		switch (status) {
		case 1:
			// Proceeds to reporting only when loaded is set; otherwise it shows update 3, the same
			// fallback used in cases 2 and 4.
			if (state.loaded) {
				new ReportWorker(this, state).execute();
			} else {
				uiHandler.update((short) 3);
			}
			break;
		case 2:
			if (state.memberInfo != null) {
				uiHandler.update((short) 2);
			} else {
				state.loaded = false;
				uiHandler.update((short) 3);
			}
			break;

		case 4:
			if (state.loaded) {
				// loaded reflects the last task that set it, and ResponseCheckTask clears it again
				// in its constructor before checking.
				new ResponseCheckTask(this, state).execute();
			} else {
				uiHandler.update((short) 3);
			}
			break;
		case 3:
			if (state.ready) {
				uiHandler.update((short) 4);
				// The session is made once and reused, so a later case 3 only calls start again.
				if (session == null) {
					session = state.isPlayback ? new ChatSession(this, state)
							: new ListWorker(this, state);
				}

				session.start();
			} else {
				uiHandler.update((short) 5);
			}
			break;
		}
	}
}
