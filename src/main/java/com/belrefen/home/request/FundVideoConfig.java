/*
 * Asks the server for the fund video app configuration for the current student and extracts the
 * video path. getParams builds the request on the other path URL. parseResult reads the status
 * fields and then the nested data object, whose video_path getVideoPath returns.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FundVideoConfig extends BaseTask {

	public FundVideoConfig(BackListener back, short tag) {
		super(back, tag);
		mode = 0;
	}

	public String ret;

	public int status;

	private String videoPath;

	@Override
	protected Map<String, String> getParams() {
		url = ApiUrls.otherPathUrl;
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("student_id", User.me().getStudentId() + "");
		map.put("app_config", "CONFIG_FOR_FUND_VIDEO");
		ApiUrls.fillFundParams(map, "getAppSystemConfig");

		return map;
	}

	@Override
	protected void parseResult(String strjson) throws JSONException {
		JSONObject objData = new JSONObject(strjson);

		ret = objData.optString("ret");
		status = objData.optInt("status");
		// data arrives as a JSON string that is parsed a second time. If it is missing, optString
		// gives an empty string, the JSONObject constructor throws JSONException, and videoPath
		// stays unset.
		JSONObject object = new JSONObject(objData.optString("data"));
		videoPath = object.optString("video_path");

	}

	public String getVideoPath() {
		return videoPath;
	}
}
