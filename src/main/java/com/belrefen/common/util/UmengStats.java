/*
 * Sends analytics events through MobclickAgent. Each event carries a time entry with the current
 * hour as two digits and a version entry with the app version name. The type helpers put the given
 * string under type and go through reportEvent, while the value helpers go through
 * reportEventValue with an integer.
 */
package com.belrefen.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.ArrayMap;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UmengStats {

	/**
	 * for Sprint event
	 * 
	 * @param context
	 * @param type
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public final static void reportSprint(Context context, String type) {
		// android.util.ArrayMap exists only from API 19, which is why these methods are marked for
		// KitKat.
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("type", type);
		reportEvent(context, "Sprint", map);
	}

	/**
	 * for event with integer value
	 * 
	 * @param context
	 * @param eventName
	 * @param value
	 */
	public final static void reportEventWithValue(Context context, String eventName, int value) {
		reportEventValue(context, eventName, null, value);
	}



	/**
	 * for event with string value
	 * 
	 * @param context
	 * @param eventName
	 * @param stringType
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public final static void reportEventWithType(Context context, String eventName, String stringType) {
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("type", stringType);
		reportEvent(context, eventName, map);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public final static void reportEvent(Context context, String eventName, Map<String, String> map) {
		if (map == null)
			map = new ArrayMap<String, String>();
		// Seconds are passed because formatTime multiplies by 1000; at 14:05 device time this
		// stores 14. These puts overwrite any time or version key the caller supplied, and a
		// caller's map is changed in place.
		map.put("time", AppUtils.formatTime(System.currentTimeMillis() / 1000, "HH").toString());
		map.put("version", AppUtils.getVersionName(context));
		MobclickAgent.onEvent(context, eventName, map);
	}

	/**
	 * simple event can report
	 * 
	 * @param context
	 * @param eventName
	 *            event name
	 */
	public final static void reportSimpleEvent(Context context, String eventName) {
		reportEvent(context, eventName, null);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public final static void reportEventValue(Context context, String eventName, Map<String, String> map, int value) {
		if (map == null)
			map = new ArrayMap<String, String>();
		map.put("time", AppUtils.formatTime(System.currentTimeMillis() / 1000, "HH").toString());
		map.put("version", AppUtils.getVersionName(context));
		MobclickAgent.onEventValue(context, eventName, map, value);
	}


	@TargetApi(Build.VERSION_CODES.KITKAT)
	public final static void reportAccountStats(Context context, String type) {
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("type", type);
		reportEvent(context, "AccountStats", map);
	}
}
