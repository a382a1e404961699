/*
 * Sends the signIn action for a given project id and, on success, keeps the sign value and three
 * coin strings from the reply. getParams builds the request each time from the id stored by the
 * constructor, and parseResult fills public fields that callers read directly.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到
 * 
 */
public class SignIn extends BaseHttpTask {

	private String projectId;

	public SignIn(String pid, BackListener back, short tag) {
		super(back, tag);
		projectId = pid;
		mode = 0;
	}

	@Override
	protected Map<String, String> getParams() {
		url = ApiUrls.signUrl;
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("project_id", projectId);
		ApiUrls.fillFundParams(map, "signIn");
		return map;
	}

	public String coinNum = null;
	public String coinMsg = null;
	public String coinGet = null;
	public int sign;

	@Override
	protected void parseResult(String data) throws JSONException {
		if (AppUtils.isNullOrEmpty(data)) {
			return;
		}
		JSONObject obj = new JSONObject(data);
		// Success is judged by the inherited code field, not by the reply body. Unless code is
		// 100, the four fields stay null and 0.
		if (code == 100) {
			// getInt and getString throw JSONException when a key is missing, which can leave sign
			// set while the later coin strings stay null.
			sign = obj.getInt("sign");
			coinNum = obj.getString("coin_num");
			coinMsg = obj.getString("coin_msg");
			coinGet = obj.getString("coin_get");
		}
	}

}
