/*
 * A singleton that holds app-wide flags and starts version checks. Per-slot timestamps limit how
 * often tasks may rerun. setContext should run before startTask or startDefaultTask; otherwise
 * VersionCheck receives a null context.
 */
package com.belrefen.util;

import android.app.Activity;
import android.content.Context;

import com.belrefen.home.fragment.UpdateVersionFragment;
import com.belrefen.home.request.VersionCheck;
import com.belrefen.util.http.BackListener;

/**
 * 用户状态管理器，管理与用户行为相关的异步任务
 */
public class AppStateManager {
	public boolean active;

	public boolean hasPendingRefresh = false;

	private static AppStateManager instance;
	/** 版本更新对象 */
	public VersionCheck worker;

	/** 各任务上次执行时间 */
	private long[] timestamps = new long[5];

	private Context appContext;

	public String title, subtitle, content;
	public int type, level;
	public boolean pending;

	public static AppStateManager getInstance() {
		if (instance == null) {
			synchronized (AppStateManager.class) {
				instance = new AppStateManager();
			}
		}
		return instance;
	}

	private AppStateManager() {
		// Slots 0 to 2 start at construction time, so their first checkInterval waits 15 minutes;
		// slots 3 and 4 start at 0 and pass on the first check.
		timestamps[0] = System.currentTimeMillis();
		timestamps[1] = timestamps[2] = timestamps[0];
	}

	public final AppStateManager setContext( Context ctx ){
		// Storing only the application context keeps a passed Activity from being held by this
		// long-lived singleton.
		appContext = ctx == null ? null : ctx.getApplicationContext();
		return instance;
	}

	public final void setTimestamp(int id, boolean reset) {
		if (reset) {
			timestamps[id] = System.currentTimeMillis();
		} else {
			timestamps[id] = 0;
		}
	}

	public void onActivityDestroyed(Activity act) {
		hasPendingRefresh = false;
		UpdateVersionFragment.showUpdateDialog(act);
	}

	public void startTask(BackListener dest, short taskId) {
		worker = new VersionCheck(dest, taskId , appContext );
		worker.start();
	}

	public final boolean checkInterval(int task) {
		long now = System.currentTimeMillis();
		// The window is 900,000 ms. A pass records now, so the next pass needs another full
		// window; setTimestamp with reset false forces the next pass. Ids outside 0 to 4 throw
		// ArrayIndexOutOfBoundsException.
		if (now - timestamps[task] > (1000 * 60 * 15)) {
			timestamps[task] = now;
			return true;
		}
		return false;
	}

    public void startDefaultTask() {
        worker = new VersionCheck( null, (short)0, appContext);
        worker.start();
    }
}
