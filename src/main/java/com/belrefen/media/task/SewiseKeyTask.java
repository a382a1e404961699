/*
 * Builds the request for one MediaItem and, from the reply, decrypts the key_iv string with the
 * two halves of a session token built in fillParams. The constructor fills params at once. Field
 * initializers run right after super, so signMethod is already set when fillParams reads it.
 */
package com.belrefen.media.task;

import android.util.SparseIntArray;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.CipherUtil;
import com.belrefen.media.MediaItem;
import com.belrefen.pay.util.Base64Util;
import com.belrefen.util.http.BackListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SewiseKeyTask extends BaseHttpTask {

	/**
	 * 构造方法.JSON请求
	 * 
	 * */
	public SewiseKeyTask(BackListener back, short token, MediaItem item) {
		super(back, token);
		url = ApiUrls.courseLearningUrl;
		fillParams(item);
	}

	private void fillParams(MediaItem item) {
		params = new HashMap<String, String>();
		String url = item.getPlayUrl();
		// A null or empty play URL and non-positive numbers are left out; the item's position goes
		// out as course_id and its total duration as live_id.
		if (null != url && url.length() > 0) {
			params.put("sourceid", url);
		}
		int value = item.getCurrentPosition();
		if (value > 0) {
			params.put("course_id", String.valueOf(value));
		}
		value = item.getTotalDuration();
		if (value > 0) {
			params.put("live_id", String.valueOf(value));
		}
		// subject_id is sent only for items of type 2.
		if (item.getType() == 2) {
			value = item.getSortOrder();
			if (value > 0) {
				params.put("subject_id", String.valueOf(value));
			}
		}

		// sessionKey is kept so that parseResult can split it into halves.
		sessionKey = ApiUrls.buildToken(User.me().getStudentId() + "",
				User.me().getSessionId(), signMethod);
		ApiUrls.fillFundParams(params, this.signMethod);
	}

	private String sessionKey;
	public String result;
	private HashMap<String, String> params;
	private String signMethod = "getSewiseKey";

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected void parseResult(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		JSONObject sewiseObject = jsonObject.getJSONObject("sewise");
		String key = sewiseObject.getString("key_iv");

		// The Base64-decoded value is decrypted with the first half of sessionKey and then its
		// second half; for an odd length the second half is one character longer.
		result = CipherUtil.decrypt(
				Base64Util.decode(key),
				sessionKey.substring(0, sessionKey.length() / 2),
				sessionKey.substring(sessionKey.length() / 2));
	}

	@Override
	protected SparseIntArray getStatusCodes() {
		SparseIntArray sparseIntArray = super.getStatusCodes();
		// Adds a mapping of 2100 to 0 on top of the parent's codes.
		sparseIntArray.put(2100, 0);
		return sparseIntArray;
	}

}
