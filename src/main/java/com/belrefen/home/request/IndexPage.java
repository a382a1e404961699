/*
 * Fetches home page data for the current project and subject at a given version, and parses it
 * only when the server reports success. The version comes in through the constructor, and
 * getParams adds it to the user's ids. parseResult reads status and ret before deciding whether to
 * build the HomePageBean.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.data.JsonUtil;
import com.belrefen.home.model.HomePageBean;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页数据
 * 
 */
public class IndexPage extends BaseTask {

	private String version;

	public IndexPage(String version, BackListener back, short tag) {
		super(back, tag);
		this.version = version;
		mode = 0;
	}

	public String ret;

	public int status;
	public String data;
	private HomePageBean homePage;

	@Override
	protected Map<String, String> getParams() {
		url = ApiUrls.otherUrl;
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("project_id", User.me().getProjectId());
		map.put("subject_id", User.me().getSubjectId());
		map.put("version", version);
		ApiUrls.fillFundParams(map, "kJCYIndexPage");
		return map;
	}

	@Override
	protected void parseResult(String strjson) throws JSONException {
		JSONObject objData = new JSONObject(strjson);
		// getInt and getString throw JSONException if status or ret is missing, so a reply without
		// them stops parsing here.
		status = objData.getInt("status");
		ret = objData.getString("ret");
		// Only status 100 fills data and homePage. With any other status, such as 200, both keep
		// their earlier values, which are null on a new task.
		if (status == 100) {
			data = objData.optString("data");
			homePage = JsonUtil.fromJson(data, HomePageBean.class);
		}
	}

	public HomePageBean getHomePage() {
		return homePage;
	}

}
