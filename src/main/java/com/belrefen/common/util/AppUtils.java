/*
 * Static Android helpers for dp conversion, view measuring, date formatting, query strings, hiding
 * the keyboard, cancelling tasks, network, package and device queries, and string checks such as
 * phone numbers and MD5. The methods are independent, except that formatTime(long) delegates to
 * the two-argument form and cancelAll delegates to cancelTask. Time arguments are seconds, not
 * milliseconds.
 */
package com.belrefen.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.InputMethodManager;

import com.belrefen.util.http.BaseTask;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

	/**
	 * 将dp转换为与之相等的px单位,进行了四舍五入<br>
	 * <br>
	 * 调用Resources.getDisplayMetrics().density来完成<br>
	 * 
	 * @param dpValue
	 *            dp值
	 * @return 相等px值
	 */
	public static int dpToPx(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds a non-negative result to the nearest pixel: 3 dp
		// at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * ((float) context.getResources().getDisplayMetrics().density) + 0.5f);
	}

	public static String formatTime(long time) {
		// time is in seconds and is shown as year-month-day hour:minute in the device time zone.
		return formatTime(time, "yyyy-MM-dd HH:mm");
	}


	/**
	 * 测量view
	 * 
	 * @param view
	 * @return 测量完成的宽高信息
	 */
	@SuppressWarnings("SuspiciousNameCombination")
	public static Point measureView(View view) {
		// UNSPECIFIED in both directions lets the view report its natural size, with no limit from
		// a parent.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int h = view.getMeasuredHeight();
		int w = view.getMeasuredWidth();
		return new Point(w, h);
	}


	/**
	 * 拼装http字符串
	 * 
	 * @param params
	 *            参数列表
	 * @return http请求字符串
	 */
	public final static String buildQueryString(Map<String, String> params) {
		// Each pair is followed by '&' and the last character is then cut, which removes the
		// trailing '&' or, for a null or empty map, the '?' itself: {a=1, b=2} gives ?a=1&b=2 in
		// map order, and an empty map gives "".
		StringBuffer setOutUl = new StringBuffer();
		setOutUl.append('?');
		if (params != null && params.size() > 0) {
			for (String key : params.keySet()) {
				setOutUl.append(key);
				setOutUl.append('=');
				setOutUl.append(params.get(key));
				setOutUl.append('&');
			}
		}
		return setOutUl.substring(0, setOutUl.length() - 1).toString();
	}


	public final static void hideSoftInput(Activity a) {
		if (a == null) {
			return;
		}
		InputMethodManager im = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (im.isActive()) {
			// peekDecorView does not create the decor, so a window not yet set up yields null and
			// the keyboard is left alone.
			View v = a.getWindow().peekDecorView();
			if (v != null)
				im.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public final static void cancelTask(BaseTask task) {
		// A null or already-cancelled task is skipped; otherwise stop runs before cancel.
		if (task == null || task.isCancelled())
			return;
		task.stop();
		task.cancel();
	}

	/**
	 * 尝试取消所有的task，内部会判断是否是{@link BaseTask}
	 * 
	 * @param recepits
	 *            为null时直接return
	 */
	public final static void cancelAll(Object... recepits) {
		if (recepits == null)
			return;
		for (Object o : recepits) {
			// instanceof is false for null and for other types, so those entries are ignored.
			if (o instanceof BaseTask) {
				cancelTask((BaseTask) o);
			}
		}
	}

	/**
	 * 检查网络状态
	 * 
	 * @return true 有网
	 */
	public final static boolean isNetworkConnected(Context context) {
		if (context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Needs an active network that is both available and CONNECTED; a missing context or
		// service counts as offline.
		return null != networkInfo && networkInfo.isAvailable() && networkInfo.getState() == NetworkInfo.State.CONNECTED;
	}
	public static int getVersionCode(Context ctx) {
		// Any failure, including a missing package, leaves the result at 0.
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = ctx.getPackageManager().
					getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}
	/**
	 * 判断某个应用是否安装
	 *
	 * @param context
	 * @param packageName
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {

		if (context != null) {
			List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
			List<String> packageNames = new ArrayList<>();
			for (int i = 0; i < packageInfos.size(); i++) {
				packageNames.add(packageInfos.get(i).packageName);
			}
			return packageNames.contains(packageName);
		} else
			return false;
	}

	/**
	 * 判断是否是手机号
	 *
	 * @param tel
	 */
	public static boolean isPhoneNumber(String tel) {
		if (TextUtils.isEmpty(tel))
			return false;
		// Accepts exactly eleven digits starting with 1; spaces, a plus sign or a country prefix
		// make it fail.
		Pattern pattern = Pattern.compile("^1[0-9]{10}$");
		Matcher matcher = pattern.matcher(tel);
		return matcher.matches();
	}
	/**
	 * 获取版本名称
	 * @param ctx
	 */
	public static String getVersionName(Context ctx) {
		String versionName="";
		try {
			// 获取软件版本名，对应AndroidManifest.xml下android:versionName
			 versionName = ctx.getPackageManager().
					getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return versionName;
	}
	/**
	 * 判断字符串是否为空或者'null',字符串前后没有空格
	 *
	 * @param str
	 */
	public static boolean isNullOrEmpty(String str) {
		if (str == null)
			return true;
		str = str.trim();
		// After trimming, " null " counts as empty but "NULL" does not, since the comparison is
		// case-sensitive.
		boolean result = "null".equals(str) || (str.length() == 0);
		return result;
	}
	public final static String md5(String ss) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(ss.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			// The process exits with status -1 when no MD5 provider exists.
			System.exit(-1);
		} catch (Exception e) {
		}
		// Each byte is masked to 0-255 and written as two lowercase hex digits, with a zero before
		// values below 16, so the result has 32 characters; 0x0a becomes 0a.
		byte[] b = digest.digest();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			if (Integer.toHexString(0xFF & b[i]).length() == 1)
				buf.append('0');
			buf.append(Integer.toHexString(0xFF & b[i]));
		}
		return buf.toString();
	}

	/**
	 * 当前是否横屏
	 * 
	 * @param a
	 */
	public final static boolean isLandscape(Activity a) {
		// Uses the current configuration, so the actual screen state is checked.
		return a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}


	/**
	 * 当前界面是否可见
	 * @param context
	 * @param packageName
	 */
	public static boolean isAppForeground(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 100 running tasks and returns true if any task's base activity is in the
		// package, not only the front task.
		List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(100);
		if(taskInfo.size() <= 0){
			return false;
		}else {
			for (ActivityManager.RunningTaskInfo running : taskInfo) {
				ComponentName componentName = running.baseActivity;
				if (componentName.getPackageName().equals(packageName))
					return true;
			}
			return false;
		}
	}


	public final static Point getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Point p = new Point();
		p.set(dm.widthPixels, dm.heightPixels);
		return p;
	}
	/**判断字符串是否是数字
	 */
	public static boolean isDigits(String ss) {
		// The * allows zero digits, so an empty string returns true; any non-digit character
		// returns false.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(ss);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}
	@SuppressLint("SimpleDateFormat")
	public final static String formatTime(long time, String format) {
		SimpleDateFormat df = new SimpleDateFormat(format);
		// Multiplies by 1000 because callers pass seconds; SimpleDateFormat uses the device's
		// default time zone and locale.
		return df.format(time * 1000);
	}

	/**
	 * 获取设备唯一id
	 *
	 * @param ctx
	 */
	public final static String getDeviceId(Context ctx) {
		//deviceID
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			// Returns an empty string when there is no telephony service, READ_PHONE_STATE is not
			// granted, or the id is empty.
			if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			    return "";
			}

			if(TextUtils.isEmpty(tm.getDeviceId())){
				return "";
			}else {
				return tm.getDeviceId();
			}
		}
		return "";
	}

}
