/*
 * Fetches the fund home page for the current project, subject and student, and keeps both the raw
 * JSON and its parsed HomePageBean. All request parameters, including the caller's restart type,
 * are fixed when the object is built. getParams only sets the URL and returns them, and
 * parseResult fills json and homePage.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.util.data.JsonUtil;
import com.belrefen.home.model.HomePageBean;
import com.belrefen.util.http.BackListener;

import java.util.Map;

public class FundHome extends BaseHttpTask {

	private Map<String, String> params;

	public FundHome(BackListener back, short tag, int reStartType) {
		super(back, tag);
		mode = 1;
		params = new ArrayMap<String, String>();
		params.put("project_id", "" + User.me().getProjectId());
		params.put("subject_id", "" + User.me().getSubjectId());
		params.put("student_id", "" + User.me().getStudentId());
		// reStartType is sent as its decimal string, so 2 goes out as "2".
		params.put("re_start_type", "" + reStartType);
		params.put("index_type", "jijin");
		params.put("paper_id", "9928");
		ApiUrls.fillStudentParams(params, "getFundHome");
	}

	public String json;

	@Override
	protected Map<String, String> getParams() {
		url = ApiUrls.primaryUrl;
		return params;
	}

	@Override
	protected void parseResult(String data) {
		// On a null or empty reply, json and homePage keep their earlier values, which are null on
		// a new task.
		if (AppUtils.isNullOrEmpty(data)) {
			return;
		}
		// json holds the reply text exactly as received, next to the parsed bean.
		json = data;
		homePage = JsonUtil.fromJson(data, HomePageBean.class);
	}

	private HomePageBean homePage;

	public HomePageBean getHomePage() {
		return homePage;
	}

}
