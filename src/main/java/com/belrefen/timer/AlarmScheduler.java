/*
 * Runs a repeating java.util.Timer that broadcasts an intent, first at the next reminder time of
 * day and then once per period. millisUntilReminder converts reminderTime and the wall clock into
 * milliseconds since midnight to get the first delay. schedule replaces the timer field on each
 * call, and cancel stops only the most recent one.
 */
package com.belrefen.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.belrefen.common.util.LogFlags;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Broadcasts "android.belrefen.alarm.action" every day at reminderTime, or every hour when debug
 * logging is on.
 */
public class AlarmScheduler {

	Timer timer;

	private AlarmManager alarmManager = null;

	private PendingIntent pendingIntent = null;

	/**
	 * 一天的毫秒数
	 * */
	public final long dayMillis = 1000 * 60 * 60 * 24;

	public final long hourMillis = 1000 * 60 * 60;

	/**
	 * 提醒时间点
	 */
	public final String reminderTime = "20:00";

	private static AlarmScheduler instance;

	public static AlarmScheduler getInstance() {
		if (instance == null) {
			instance = new AlarmScheduler();
		}
		return instance;
	}

	/**
	 * 计算当前时间到下一个提醒时间点的时间间隔
	 * 
	 * @return 下一次提醒时间与当前时间的时间差
	 */
	public long millisUntilReminder(Context context) {

		// Expects the form HH:MM: the hour is the text before the colon and the minute is the text
		// from after the colon to index 5, so "20:00" gives 20 and 0.
		int hour = Integer.valueOf(reminderTime.substring(0,
				reminderTime.indexOf(":")));

		int minute = Integer.valueOf(reminderTime.substring(
				reminderTime.indexOf(":") + 1, 5));

		Time t = new Time();
		t.setToNow();
		int h = t.hour;
		int m = t.minute;
		int s = t.second;
		long nowmillis = h * 60 * 60 * 1000 + m * 60 * 1000 + s * 1000;
		long assignmillis = hour * 60 * 60 * 1000 + minute * 60 * 1000;

		// At 21:30:00 with a 20:00 target, now is 77,400,000 and the target is 72,000,000. The
		// daily period returns 72,000,000 + 86,400,000 - 77,400,000 = 81,000,000, while the hourly
		// debug window has already passed, so the result is 0 and the timer fires at once.
		if (nowmillis > assignmillis) {
			if (assignmillis
					+ (LogFlags.DEBUG ? hourMillis : dayMillis) < nowmillis) {
				return 0;
			} else {
				return assignmillis
						+ (LogFlags.DEBUG ? hourMillis : dayMillis)
						- nowmillis;
			}
		} else {
			return assignmillis - nowmillis;
		}
	}

	public void cancel() {
		if (timer != null) {
			timer.cancel();
		}
	}

	public void schedule(final Context context) {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Intent alarm = new Intent("android.belrefen.alarm.action");
				context.sendBroadcast(alarm);
			}
		}, millisUntilReminder(context),
				LogFlags.DEBUG ? getInstance().hourMillis : getInstance().dayMillis);
	}
}
