/*
 * Shows centred short toasts on the main thread and drops a repeat of the same resource or text
 * shown less than 2000 ms ago. The last id, text, show time and toast are static, so the repeat
 * check spans all instances. Each show call only records the value and posts a task. The task
 * reads the static value when it runs, so a later call made before then replaces what is shown.
 */
package com.belrefen.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
	private Context context;
	private final Handler handler;

	private static int lastResId;
	private static String lastText;
	private static long lastShownTime;
	private static Toast toast;

	public ToastUtils(Context context) {
		this.context = context.getApplicationContext();
		this.handler = new Handler(Looper.getMainLooper());
	}

	public void showResource(int resId) {
		if (resId == lastResId && System.currentTimeMillis() - lastShownTime < 2000)
			return;
		if (toast != null)
			toast.cancel();
		lastResId = resId;
		handler.removeCallbacks(showResourceTask);
		handler.post(showResourceTask);
	}

	public void showText(String text) {
		if (TextUtils.isEmpty(text))
			return;
		if (text.equals(lastText) && System.currentTimeMillis() - lastShownTime < 2000)
			return;
		lastText = text;
		// Removing before posting keeps at most one pending text task per instance.
		handler.removeCallbacks(showTextTask);
		handler.post(showTextTask);
	}

	private Runnable showResourceTask = new Runnable() {
		public void run() {
			toast = Toast.makeText(context, lastResId, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			lastShownTime = System.currentTimeMillis();
		}
	};

	private Runnable showTextTask = new Runnable() {
		public void run() {
			toast = Toast.makeText(context, lastText, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			lastShownTime = System.currentTimeMillis();
		}
	};


}
