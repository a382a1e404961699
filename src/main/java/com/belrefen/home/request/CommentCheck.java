/*
 * Sends one of two student requests for the current subject as soon as it is built, and keeps the
 * integer the server returns. The constructor fills the parameter map and starts loading.
 * getParams then hands back that same map, and parseResult reads the result into the field that
 * getHadCommentApp exposes.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentCheck extends BaseHttpTask {

	private Map<String, String> params;
	private int hadCommentApp;

	public CommentCheck(int flag, BackListener back, short tag) {
		super(back, tag);
		params = new ArrayMap<String, String>();
		params.put("subject_id", "" + User.me().getSubjectId());
		// A flag of 1 selects the checkHadCommentApp action; any other value, such as 0 or 2,
		// selects studentLikeApp.
		ApiUrls.fillStudentParams(params, (flag == 1 ? "checkHadCommentApp" : "studentLikeApp"));
		// params is complete before load() runs, because getParams returns this map as it is.
		load();
	}

	@Override
	protected Map<String, String> getParams() {
		url = ApiUrls.otherUrl;
		return params;
	}

	@Override
	protected void parseResult(String data) throws JSONException {
		if (AppUtils.isNullOrEmpty(data)) {
			return;
		}
		JSONObject obj = new JSONObject(data);
		// optInt yields 0 when the key is absent, the same value the field keeps when the reply is
		// empty.
		hadCommentApp = obj.optInt("had_commect_app");
	}

	public int getHadCommentApp() {
		return hadCommentApp;
	}

}
