/*
 * Logs debug and info messages with a tag naming the calling class, method and line, read from a
 * fixed depth of the current thread's stack. Each message goes through LogFormatter and then to an
 * installed LogCallback, or else to android.util.Log.
 */
package com.belrefen.common.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger
{
	public static interface LogCallback
	{
		void debug(String tag, String msg);

		void info(String tag, String msg);
	}

	public static String tagPrefix = "";
	public static boolean enabled = true;

	public static LogCallback callback;

	/**
	 * Set once from enabled when the class loads, so changing enabled later does not switch
	 * logging.
	 */
	private final static boolean debugEnabled = enabled;
	private final static boolean verboseEnabled = enabled;
	private final static boolean infoEnabled = enabled;
	private final static boolean warnEnabled = enabled;
	private final static boolean errorEnabled = enabled;
	private final static boolean traceEnabled = enabled;

	public static StackTraceElement callerElement()
	{
		// Index 4 is taken as the frame that called debug or info, so this only names the right
		// caller at exactly that call depth.
		return Thread.currentThread().getStackTrace()[4];
	}

	private static String formatCaller(StackTraceElement ste)
	{
		String className = ste.getClassName();
		className = className.substring(className.lastIndexOf(".") + 1);
		String tag = String.format("%s.%s(L:%d)", className, ste.getMethodName(), ste.getLineNumber());

		if (!TextUtils.isEmpty(tagPrefix))
		{
			tag = tagPrefix + ":" + tag;
		}
		return tag;
	}

	public static void debug(String msg)
	{
		logDebug(callerElement(), msg);
	}
	

	public static void info(String msg)
	{
		logInfo(callerElement(), msg);


	}

	private static void logDebug(StackTraceElement caller, String msg)
	{
		if (!debugEnabled)
		{
			return;
		}
		String tag = formatCaller(caller);
		msg = LogFormatter.format(msg);
		if (null != callback)
		{
			callback.debug(tag, msg);
		}
		else
		{
			Log.d(tag, msg);
		}
	}
	private static void logInfo(StackTraceElement caller, String msg)
	{
		if (!infoEnabled)
		{
			return;
		}
		String tag = formatCaller(caller);
		msg = LogFormatter.format(msg);
		int len = msg.length();
		if (null != callback)
		{
			callback.info(tag, msg);
		}
		else
		{
				// Log.i truncates long messages, so print in 2048-character chunks
				while(msg.length() > 2048){
					String log = msg.substring(0, 2048);
					msg = msg.replace(log, "");
					Log.i(tag, log);
				}
				Log.i(tag, msg);
		}
	}
}
