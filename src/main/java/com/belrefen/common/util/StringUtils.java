/*
 * Two string tests: blank after trimming, and parseable by org.json as an array or object.
 */
package com.belrefen.common.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {
	
	public static boolean isBlank(String s) {
		return s == null || s.trim().equals("");
	}
	public static boolean isJson(String content) {

		if (TextUtils.isEmpty(content)) {
			return false;
		}
		boolean result = false;
		try {
			// Only a leading '[' selects array parsing; anything else, including leading spaces,
			// is parsed as an object, and a parse error yields false.
			if(content.startsWith("[")){
				new JSONArray(content);
				result = true;
			}else {
				new JSONObject(content);
				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
