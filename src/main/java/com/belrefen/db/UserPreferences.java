/*
 * Static helpers store the signed-in user's profile, tokens and assorted UI flags in the private
 * "user" SharedPreferences file, and install-level flags and integers in a separate "installInfo"
 * file. save writes a whole User and get rebuilds one. Passing null to save logs out by wiping the
 * "user" file except the last phone number, which also erases every flag the other helpers keep
 * there, while "installInfo" survives. Methods using commit block and report success; those using
 * apply write in the background. Many methods fall back to a default for a null context, but
 * several require a non-null one.
 */
package com.belrefen.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.belrefen.account.model.User;
import com.belrefen.common.R;

public final class UserPreferences {

	/**
	 * Name of the file every method uses except the "installInfo" ones; renaming it leaves earlier
	 * data behind in the old file.
	 */
	private final static String USER_PREFERENCE_NAME = "user";

	public final static String URL_STATUS = "url_status";
	public final static String LOGIN_DATE = "login_date";

	private UserPreferences() {
	}

	/**
	 * Returns null only for a null context, otherwise a new User every time. Profile fields are
	 * read only when "memberid" exists, so a logged-out store yields a User holding just subject,
	 * project, binding and token fields.
	 */
	public static User get(Context context) {
		if (context == null) {
			return null;
		}
		SharedPreferences sp = context.getSharedPreferences(
				USER_PREFERENCE_NAME, Context.MODE_PRIVATE);

		User user = new User();
		if (sp.contains("memberid")) {
			user.setCity(sp.getString("city", ""));
			user.setMembersId(sp.getInt("memberid", 0));
			user.setSessionId(sp.getString("sessionid", ""));
			user.setStudentId(sp.getInt("studentId", 0));
			user.setUid(sp.getInt("uid", 0));
			user.setImg(sp.getString("img", ""));
			user.setEmail(sp.getString("email", ""));
			user.setNickname(sp.getString("nickname", ""));
			user.setPhone(sp.getString("phone", ""));
			user.setAvatarModifyTime(sp.getLong("avatarModifyTime", 0));
			user.doSubject = sp.getString("doSubject", "");
			// -1 is the value for a missing key, so it can be told apart from a stored 0.
			user.hadCommectApp = sp.getInt("hadCommectApp", -1);
			user.setHasPhone(sp.getBoolean("hasPhone", false));
			user.setStudentFlag(sp.getString("studentFlag", ""));
		}
		// Read whether or not a member is stored; after save(null) only "phone" remains, so these
		// come back as defaults such as subjectId "210", projectId "38" and bindStatus 0.
		user.setSheQunStudentId(sp.getString("sheQunStudentId", ""));
		user.setBindStatus(sp.getInt("bindStatus", 0));
		user.setSubjectId(sp.getString("subjectId", "210"));
		user.setAccesstoken(sp.getString("accesstoken", ""));
		user.setRefreshtoken(sp.getString("refreshtoken", ""));
		user.setSubjectName(sp.getString("subjectName", context
				.getResources().getString(R.string.gen_default_subject_name)));
		user.setProjectId(sp.getString("projectId", "38"));
		return user;
	}

	/**
	 * Writes synchronously and returns the commit result, or false for a null context. A non-null
	 * user overwrites every profile key and leaves other keys in the file untouched.
	 */
	public static boolean save(Context context, User user) {

		if (context == null) {
			return false;
		}
		SharedPreferences sp = context.getSharedPreferences(
				USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
		String phone = "";
		SharedPreferences.Editor editor;
		String key;
		if (user == null) {
			// 清空时保留上次登录的手机号
			phone = sp.getString("phone", "");
			// Editor.clear() is applied before any puts in the same edit, whatever the call order,
			// so the phone put at the end survives the wipe.
			editor = sp.edit().clear();
			key = "phone";
		} else {
			editor = sp.edit().putInt("memberid", user.getMembersId())
					.putString("sessionid", user.getSessionId())
					.putInt("uid", user.getUid()).putString("img", user.getImg())
					.putString("nickname", user.getNickname())
					.putString("email", user.getEmail())
					.putInt("studentId", user.getStudentId())
					.putString("city", user.getCity())
					.putString("phone", user.getPhone())
					.putString("projectId", user.getProjectId())
					.putString("subjectId", user.getSubjectId())
					.putString("subjectName", user.getSubjectName())
					.putLong("avatarModifyTime", user.getAvatarModifyTime())
					.putString("doSubject", user.doSubject)
					.putInt("hadCommectApp", user.hadCommectApp)
					.putBoolean("hasPhone", user.isHasPhone())
					.putString("sheQunStudentId", user.getSheQunStudentId())
					.putInt("bindStatus", user.getBindStatus())
					.putString("studentFlag", user.getStudentFlag())
					.putString("accesstoken", user.getAccesstoken());
			// key and phone are reused here: for a real user they carry the refresh token, which
			// is written only by the shared put below.
			key = "refreshtoken";
			phone = user.getRefreshtoken();
		}
		// One commit for both branches: logout writes "phone" back, login writes "refreshtoken".
		return editor.putString(key, phone).commit();

	}

	/**
	 * Synchronous update of a single profile field; false on a null context or a failed commit.
	 */
	public static boolean saveAvatarModifyTime(Context context, long time) {
		if (context == null) {
			return false;
		}

		SharedPreferences sp = context.getSharedPreferences(
				USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return sp.edit().putLong("avatarModifyTime", time).commit();
	}

	/**
	 * Asynchronous write, skipped for a null context; getWifiState reads it back with a default of
	 * true.
	 */
	public static void setWifiState(Context context, boolean isshow) {
		if (context != null) {
			context.getSharedPreferences(USER_PREFERENCE_NAME,
					Context.MODE_PRIVATE).edit().putBoolean(WIFI_STATE, isshow)
					.apply();
		}
	}

	/**
	 * Changes only the name get returns, not subjectId; save(user) later rewrites both from the
	 * User.
	 */
	public static void saveSubjectName(Context context, String subjectName) {
		if (context != null) {
			context.getSharedPreferences(USER_PREFERENCE_NAME,
					Context.MODE_PRIVATE).edit()
					.putString("subjectName", subjectName).apply();
		}

	}

	public static void saveSubjectId(Context context, String subjectId) {
		if (context != null) {
			context.getSharedPreferences(USER_PREFERENCE_NAME,
					Context.MODE_PRIVATE).edit()
					.putString("subjectId", subjectId).apply();
		}
	}

	/**
	 * Writes any string key into the "user" file; the commit result is discarded, and save(null)
	 * removes the key unless it is "phone".
	 */
	public static void setSharedPreData(Context context, String key,
			String value) {
		if (context != null) {
			SharedPreferences.Editor edit = context.getSharedPreferences(USER_PREFERENCE_NAME,
					Context.MODE_PRIVATE).edit();
			edit.putString(key, value).commit();
		}
	}

	/**
	 * Needs a non-null context; reads the same file that setSharedPreData writes.
	 */
	public static final String getSharedPreData(Context context, String key,
			String defValue) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return mSharedPreferences.getString(key, defValue);
	}

	/**
	 * Static fields may be declared after the methods that use them, so setWifiState above can
	 * already refer to this key.
	 */
	private static final String WIFI_STATE = "wifi_STATE";

	/**
	 * Both a null context and a missing key give true, so the flag reads as on until it is set
	 * false.
	 */
	public static boolean getWifiState(Context con) {

		if (con == null) {
			return true;
		}
		SharedPreferences sp = con.getSharedPreferences(USER_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(WIFI_STATE, true);
	}

	/**
	 * 0 both for a null context and when never saved; save(null) resets it by clearing the file.
	 */
	public static int getToScoreNum(Context context) {
		if (context == null) {
			return 0;
		}
		return context.getSharedPreferences(USER_PREFERENCE_NAME,
				Context.MODE_PRIVATE).getInt("toScoreNum", 0);
	}

	public static void saveToScoreNum(Context context, int num) {
		if (context != null) {
			context.getSharedPreferences(USER_PREFERENCE_NAME,
					Context.MODE_PRIVATE).edit().putInt("toScoreNum", num)
					.apply();
		}
	}

	/**
	 * Synchronous generic boolean write into the "user" file; setShareFirstOpen does the same.
	 */
	public static void setSharedBooleanData(Context con, String key,
			boolean value) {
		if (con != null) {
			con.getSharedPreferences(USER_PREFERENCE_NAME,
					Context.MODE_PRIVATE).edit().putBoolean(key, value)
					.commit();
		}

	}

	/**
	 * Context must be non-null; value is what comes back when the key is absent.
	 */
	public static boolean getSharedBooleanData(Context con, String key,
			boolean value) {

		return con.getSharedPreferences(USER_PREFERENCE_NAME,
				Context.MODE_PRIVATE).getBoolean(key, value);

	}

	public static boolean getIsShowTagGuide(Context context) {
		if (context == null) {
			return false;
		}

		return context.getSharedPreferences(USER_PREFERENCE_NAME,
				Context.MODE_PRIVATE).getBoolean("is_show_tag_guide", false);
	}

	/**
	 * Needs a non-null context, unlike getIsShowTagGuide, which returns false for null.
	 */
	public static void setIsShowTagGuide(Context context, boolean isShow) {
		context.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE)
				.edit().putBoolean("is_show_tag_guide", isShow).apply();
	}

	/**
	 * An unset code yields the literal "nil" rather than null or an empty string.
	 */
	public static String getInvitationCode(Context context) {
		return context.getSharedPreferences(USER_PREFERENCE_NAME,
				Context.MODE_PRIVATE).getString("invitation_code", "nil");
	}

	public static boolean getHaveDoWrongQuestionSurvey(Context context) {
		if (context == null) {
			return false;
		}

		return context.getSharedPreferences(USER_PREFERENCE_NAME,
				Context.MODE_PRIVATE).getBoolean("have_done_wrong_question_survey", false);
	}
	public static void setHaveDoWrongQuestionSurvey(Context context, boolean haveDone) {
		context.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE)
				.edit().putBoolean("have_done_wrong_question_survey", haveDone).apply();
	}

	public static void setInvitationCode(Context context, String code) {
		context.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE)
				.edit().putString("invitation_code", code).apply();
	}

	public static void saveWechatNickname(Context context,
			String wechatNickname) {
		SharedPreferences preferences = context.getSharedPreferences(
				USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("wechat_nickname", wechatNickname);
		edit.apply();
	}
	public static void saveWechatAvatar(Context context, String wechatAvatar) {
		SharedPreferences preferences = context.getSharedPreferences(
				USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("wechat_avatar", wechatAvatar);
		edit.apply();
	}

	/**
	 * As with the invitation code, "nil" is what comes back when nothing was saved.
	 */
	public static String getWechatNickname(Context context) {
		return context.getSharedPreferences(USER_PREFERENCE_NAME,
				Context.MODE_PRIVATE).getString("wechat_nickname", "nil");
	}
	public static String getWechatAvatar(Context context) {
		return context.getSharedPreferences(USER_PREFERENCE_NAME,
				Context.MODE_PRIVATE).getString("wechat_avatar", "nil");
	}

	/**
	 * Reads the key that save(null) keeps, so the last phone is still returned after logout; ""
	 * when none is stored or the context is null.
	 */
	public static String getLastPhone(Context context) {

		if (context == null) {
			return "";
		}
		return context.getSharedPreferences(USER_PREFERENCE_NAME,
				Context.MODE_PRIVATE).getString("phone", "");
	}

	public static boolean getIsShowAnswerSheetGuide(Context context) {

		if (context == null) {
			return false;
		}

		return context.getSharedPreferences(USER_PREFERENCE_NAME,
				Context.MODE_PRIVATE).getBoolean("is_show_answerSheet_guide",
						false);
	}

	public static void setIsShowAnswerSheetGuide(Context context, boolean isShow) {
		context.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE)
				.edit().putBoolean("is_show_answerSheet_guide", isShow)
				.apply();
	}

	public static void setShareFirstOpen(Context context, String key,
			boolean vlaue) {
		if (context != null) {
			context.getSharedPreferences(USER_PREFERENCE_NAME,
					Context.MODE_PRIVATE).edit().putBoolean(key, vlaue)
					.commit();
		}
	}

	public static boolean getShareFirstOpen(Context context, String key,
			boolean def) {
		return context.getSharedPreferences(USER_PREFERENCE_NAME,
				Context.MODE_PRIVATE).getBoolean(key, def);
	}

	/**
	 * Background write; getisShareActivity defaults to false. The context must be non-null.
	 */
	public static void saveIsShareActivity(Context cxt, boolean result){

		SharedPreferences sharedPreferences = cxt.getSharedPreferences(USER_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean("isShareActivity", result);
		edit.apply();

	}

	public static boolean getisShareActivity(Context cxt){

		SharedPreferences sharedPreferences = cxt.getSharedPreferences(USER_PREFERENCE_NAME,
				Context.MODE_PRIVATE);

		return sharedPreferences.getBoolean("isShareActivity", false);

	}

	/**
	 * Kept in "installInfo", which save(null) does not clear, so it outlives logout; getShowAdDate
	 * gives 0 when unset.
	 */
	public static void saveShowAdDate(Context cxt, long time) {
		SharedPreferences.Editor sharedPreferences = cxt.getSharedPreferences(
				"installInfo", Context.MODE_PRIVATE).edit();
		sharedPreferences.putLong("todayDate", time);
		sharedPreferences.apply();
	}

	public static long getShowAdDate(Context context) {

		SharedPreferences sharedPreferences = context
				.getSharedPreferences("installInfo",
						Context.MODE_PRIVATE);
		return sharedPreferences.getLong("todayDate", 0);
	}

	public static void saveIsFirstOpen(Context con, boolean resutl) {

		SharedPreferences.Editor sharedPreferences = con.getSharedPreferences(
				"installInfo", Context.MODE_PRIVATE).edit();
		sharedPreferences.putBoolean("isFirstOpen", resutl);
		sharedPreferences.commit();

	}

	/**
	 * Defaults to true, so a fresh install reads as a first open until saveIsFirstOpen(false) is
	 * committed.
	 */
	public static boolean getIsFirstOpen(Context con) {
		SharedPreferences sharedPreferences = con
				.getSharedPreferences("installInfo",
						Context.MODE_PRIVATE);

		return sharedPreferences.getBoolean("isFirstOpen", true);
	}

	public static void saveIsFirstOpenTestPoint(Context con, boolean resutl) {

		SharedPreferences.Editor sharedPreferences = con.getSharedPreferences(
				"installInfo", Context.MODE_PRIVATE).edit();
		sharedPreferences.putBoolean("isFirstOpenTestPoint", resutl);
		sharedPreferences.commit();

	}

	/**
	 * A null context gives false while a missing key gives true, so the two cases return different
	 * values.
	 */
	public static boolean getIsFirstOpenTestPoint(Context con) {

		if (con == null) {
			return false;
		}
		SharedPreferences sharedPreferences = con.getSharedPreferences(
				"installInfo", Context.MODE_PRIVATE);

		return sharedPreferences.getBoolean("isFirstOpenTestPoint", true);

	}

	/**
	 * The annotation silences the lint warning about commit, which blocks until written. These int
	 * helpers use "installInfo" while the string and boolean helpers use "user", so a key written
	 * by one family is not seen by the other.
	 */
	@SuppressLint("ApplySharedPref")
	public static final void setSharedIntData(Context con, String key,
			int value) {
		if (con != null) {
			con.getSharedPreferences("installInfo",
					Context.MODE_PRIVATE).edit().putInt(key, value).commit();
		}
	}

	public static final int getSharedIntData(Context con, String key, int def) {
		return con.getSharedPreferences("installInfo",
				Context.MODE_PRIVATE).getInt(key, def);
	}

}
