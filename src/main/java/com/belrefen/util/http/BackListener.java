/*
 * Callback that receives a short result code when a task returns.
 */
package com.belrefen.util.http;

public interface BackListener {
	/**
	 * 任务返回
	 */
	public void onTaskBack(short code);
}
