/*
 * Fetches a url and title for the current project using guest parameters. getParams builds the
 * request on the other URL, and parseResult copies url and title from the nested weixin-code
 * object into public fields.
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

public class WeixinCode extends BaseHttpTask {

	public String codeUrl;
	public String title;

	public WeixinCode(BackListener back, short tag) {
		super(back, tag);
	}

	@Override
	protected Map<String,String> getParams() {
		url = ApiUrls.otherUrl;
		Map<String,String> params = new ArrayMap<String,String>();
		ApiUrls.fillGuestParams(params, "getWeixinCode");
		params.put("project_id", User.me().getProjectId());
		return params;
	}

	@Override
	protected void parseResult(String data) throws JSONException {
		JSONObject obj = new JSONObject(data);
		// getJSONObject and getString throw JSONException if weixin-code, url or title is missing,
		// so a partial reply can leave codeUrl set and title null.
		obj = obj.getJSONObject("weixin-code");
		codeUrl = obj.getString("url");
		title = obj.getString("title");
	}

}
