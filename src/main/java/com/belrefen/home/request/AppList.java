/*
 * Requests the app list for the current user's project using guest parameters and keeps the
 * server's "app-list" string. getParams builds a fresh map on the other URL each time it runs, and
 * parseResult stores the one string that getAppList returns.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppList extends BaseHttpTask {

	private String appList;

	public AppList(BackListener back, short tag) {
		super(back, tag);
	}

	@Override
	protected Map<String, String> getParams() {
		url = ApiUrls.otherUrl;
		Map<String, String> params = new ArrayMap<String, String>();
		ApiUrls.fillGuestParams(params, "getAppList");
		params.put("project_id", User.me().getProjectId());
		return params;
	}

	@Override
	protected void parseResult(String data) throws JSONException {
		JSONObject obj = new JSONObject(data);
		// getString throws JSONException if the key is missing or null, so appList is set only
		// from a reply that carries it.
		appList = obj.getString("app-list");
	}

	public String getAppList() {
		return appList;
	}
}
