/*
 * Reads and writes small values in two private preference files and in the app's default
 * preferences. The screen_video file holds one string. login_day_continuously holds the ints
 * live_id, show and leave_status, plus any key passed to the generic int accessors, and
 * clearLoginPrefs empties only that file. Writes use apply, so they reach memory at once and disk
 * later.
 */
package com.belrefen.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/*
 * 连续登陆信息
 * */
public class LoginPrefs
{
	public static void setScreenVideo(Context context,String  videoId) {
		SharedPreferences sp = context .getSharedPreferences("screen_video",Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString("screen_video", videoId);
		editor.apply();
	}
	public static String getScreenVideo(Context context) {
		SharedPreferences sp = context .getSharedPreferences("screen_video",Context.MODE_PRIVATE);
		// Returns an empty string when nothing has been stored.
		return sp.getString("screen_video", "");
	}
	public static void setLiveId(Context context,int interval) {
		SharedPreferences sp = context .getSharedPreferences("login_day_continuously",Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("live_id", interval);
		editor.apply();
	}

	public static int getLiveId(Context context) {
		SharedPreferences sp = context .getSharedPreferences("login_day_continuously",Context.MODE_PRIVATE);
		// An unset int reads as 0, the same as a stored 0, so callers cannot tell the two apart.
		return sp.getInt("live_id", 0);
	}

	public static void setShow(Context context,int interval) {
		SharedPreferences sp = context .getSharedPreferences("login_day_continuously",Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("show", interval);
		editor.apply();
	}

	public static int getShow(Context context) {
		SharedPreferences sp = context .getSharedPreferences("login_day_continuously",Context.MODE_PRIVATE);
		return sp.getInt("show", 0);
	}
	public static void setLeaveStatus(Context context,int interval) {
		SharedPreferences sp = context .getSharedPreferences("login_day_continuously",Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("leave_status", interval);
		editor.apply();
	}

	public static int getLeaveStatus(Context context) {
		SharedPreferences sp = context .getSharedPreferences("login_day_continuously",Context.MODE_PRIVATE);
		return sp.getInt("leave_status", 0);
	}

	public static int getIntPref(Context context, String key)
	{
		SharedPreferences settings = context.getSharedPreferences("login_day_continuously",
				Context.MODE_PRIVATE);
		// Shares the login_day_continuously file with the named accessors, so getIntPref(context,
		// "show") returns the same value as getShow.
		return settings.getInt(key, 0);
	}
	public static void setIntPref(Context context, String key,int value){
		SharedPreferences sharedPreferences = context.getSharedPreferences("login_day_continuously",Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt(key,value).apply();
	}

	public static void clearLoginPrefs(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("login_day_continuously",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Removes every key in login_day_continuously, including those written through setIntPref;
		// screen_video and the default preferences are kept.
		editor.clear();
		editor.apply();
	}

	public static final boolean getDefaultBoolean(Context context, String key, boolean remoConfig)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		// remoConfig is returned only when the key has never been stored in the default
		// preferences.
		return settings.getBoolean(key, remoConfig);
	}

	public static final void setDefaultBoolean(Context context, String key, boolean value)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		settings.edit().putBoolean(key, value).apply();
	}

}
