/*
 * Asks the server to remove one question from the current user's error list and reads back whether
 * it worked. The request combines the user's project and subject with the item id of the question,
 * and the reply's status and ret fields are copied into the public success and message fields.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 移除错题
 * 
 */
public class CancelErrorItemTask extends BaseTask {

	private Question question;

	public boolean success;
	public String message;

	public CancelErrorItemTask(BackListener lis, short reqCode, Question question) {
		super(lis, reqCode);
		this.question = question;
		url = ApiUrls.apiRootUrl;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new ArrayMap<String, String>();
		params.put("project_id", User.me().getProjectId());
		params.put("subject_id", User.me().getSubjectId());
		// The item id comes from the Question given at construction, so that question must be
		// non-null by the time the parameters are built.
		params.put("item_id", question.getItemId() + "");
		ApiUrls.fillFundParams(params, "cancelErrorItem");
		return params;
	}

	@Override
	protected void parseResult(String json) throws JSONException {
		JSONObject job = new JSONObject(json);
		// Success holds only when status is exactly 3666. A missing status reads as 0 through
		// optInt and counts as failure.
		success = job.optInt("status") == 3666;
		message = job.optString("ret");
	}

}
