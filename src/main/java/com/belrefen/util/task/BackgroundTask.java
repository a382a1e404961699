/*
 * Base for work run on a new thread. start spawns a thread that calls the subclass's onDoing and
 * then onDone. The subclass reports to the TaskCallback through sendEvent, and each report is
 * tagged with the code given at construction.
 */
package com.belrefen.util.task;

/**
 * 后台任务基类
 * 
 */
public abstract class BackgroundTask implements Runnable {
	/**
	 * 任务完成后，返回的入参
	 */
	public static final short RUNBACK_NULL = 0;
	/**
	 * 任务无效，入参为RUNCODE_NULL
	 */
	public static final short RUNCODE_NULL = 0;

	protected short code = RUNCODE_NULL;
	protected TaskCallback callback;
	private boolean _running;

	protected abstract void onDoing();

	/**
	 * 
	 * @param callback
	 *            任务回调，任务完成后，执行回调监听
	 * @param code
	 *            任务完成后，回调函数的入参
	 */
	public BackgroundTask(TaskCallback callback, short code) {
		this.callback = callback;
		this.code = code;
	}

	protected boolean canRun() {
		return true;
	}

	@Override
	public final void run() {
		try {
			onDoing();
		} catch (Exception e) {
			// A thrown exception is reported as event RUNBACK_NULL (0); onDone still runs
			// afterwards.
			sendEvent(RUNBACK_NULL);
		}
		onDone();
		_running = false;
	}

	/**
	 * 任务完成后执行
	 */
	protected void onDone() {
	}

	/**
	 * 回调通知
	 * 
	 * @param event
	 *            回调的入参
	 */
	protected final void sendEvent(short event) {
		if (callback != null) {
			callback.onResult(code, event);
		}
	}

	/**
	 * 启动任务
	 */
	public final void start() {
		// A task that is running, or whose canRun returns false, is not started. _running is
		// cleared after onDone, so a finished task can be started again.
		if (_running || !canRun())
			return;
		_running = true;
		new Thread(this).start();
	}
}
