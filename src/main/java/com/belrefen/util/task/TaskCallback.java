package com.belrefen.util.task;

/**
 * code identifies which task finished; event is the value that task reported.
 */
public interface TaskCallback {
	/**
	 * 回调函数
	 * 
	 * @param code
	 *            回调区分，和后台任务开启入参过程中code保持一致
	 * @param event
	 *            回调的入参
	 */
	public void onResult(short code, short event);
}
