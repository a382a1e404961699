/*
 * Asks whether a survey exists for the current project, subject, student and student flag, and
 * keeps its H5 address. getParams builds the request on the primary URL. parseResult reads ret and
 * status, then parses the nested data string for survey_h5 and is_exist, which the two getters
 * expose.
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

public class SurveyInfo extends BaseTask {

	public String ret;

	public int status;

	private String surveyH5;

	private boolean exist;

	public SurveyInfo(BackListener back, short tag) {
		super(back, tag);
		mode = 0;
	}

	@Override
	protected Map<String, String> getParams() {
		url = ApiUrls.primaryUrl;
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("project_id", User.me().getProjectId() + "");
		map.put("subject_id", User.me().getSubjectId() + "");
		map.put("student_id", User.me().getStudentId() + "");
		map.put("flag", User.me().getStudentFlag());
		ApiUrls.fillFundParams(map, "getSurvey");
		return map;
	}

	@Override
	protected void parseResult(String strjson) throws JSONException {
		JSONObject objData = new JSONObject(strjson);
		ret = objData.optString("ret");
		status = objData.optInt("status");
		// objData is replaced by the nested object, so ret and status must be read first. A
		// missing data key gives an empty string, which the JSONObject constructor rejects with
		// JSONException.
		objData = new JSONObject(objData.optString("data"));
		surveyH5 = objData.optString("survey_h5");
		// optBoolean yields false when is_exist is absent, so isExist then reports false.
		exist = objData.optBoolean("is_exist");
	}

	public String getSurveyH5() {
		return surveyH5;
	}

	public boolean isExist() {
		return exist;
	}

}
