/*
 * A two-slot rate gate. checkInterval passes and restarts the slot's window once more than
 * 3,600,000 ms (task 0) or 1,800,000 ms (any other task) has passed since the last recorded time.
 * setTimestamp with reset false forces the next check to pass, and ids other than 0 and 1 throw.
 */
package com.belrefen.util;

import com.belrefen.util.http.BackListener;

public class TaskTimeGate implements BackListener {

	private static TaskTimeGate instance;
	private long[] lastTimes = new long[2];
	public boolean flag = false;

	public static TaskTimeGate getInstance() {
		if (instance == null) {
			synchronized (TaskTimeGate.class) {
				instance = new TaskTimeGate();
			}
		}
		return instance;
	}

	private TaskTimeGate() {
		lastTimes[0] = System.currentTimeMillis();
		lastTimes[1] = lastTimes[0];
	}

	public final void setTimestamp(int id, boolean reset) {
		if (reset) {
			lastTimes[id] = System.currentTimeMillis();
		} else {
			lastTimes[id] = 0;
		}
	}

	public final boolean checkInterval(int task) {
		long duration = 1000 * 60 * 60;
		if (task != 0) {
			duration /= 2;
		}

		long now = System.currentTimeMillis();
		if (now - lastTimes[task] > duration) {
			lastTimes[task] = now;
			return true;
		}

		return false;
	}

	@Override
	public void onTaskBack(short taskID) {
	}
}
