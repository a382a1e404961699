/*
 * Requests the list of mock papers for one year under the user's project and subject, then turns
 * the reply's data array into MockPaper objects. The paper type sent depends on shared session
 * state, read when the parameters are built. Both methods are final, so subclasses cannot change
 * how the request is built or parsed.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.MockPaper;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求模拟题列表
 */
public class MockPaperListTask extends BaseTask {

	/**
	 * Used both as the act parameter and as the action name given to fillFundParams.
	 */
	private String action = "testPaper";

	public ArrayList<MockPaper> mockPapers;

	private String year;

	public MockPaperListTask(BackListener listener, short reqCode, String year) {
		super(listener, reqCode);
		this.year = year;
		url = TikuKeys.tikuUrl;
	}

	@Override
	protected final Map<String, String> getParams() {
		Map<String, String> params = new ArrayMap<String, String>();
		params.put("act", action);
		params.put("year", year);
		// Sends type "2" when the session's countVal is 4 and "1" for any other value.
		params.put("type", TikuSession.getInstance().countVal == 4 ? "2" : "1");
		params.put("project_id", User.me().getProjectId());
		params.put("subject_id", User.me().getSubjectId());
		TikuKeys.fillFundParams(params, action);
		return params;
	}

	@Override
	protected final void parseResult(String json) throws JSONException {
		if (json == null) {
			return;
		}
		JSONObject jo = new JSONObject(json);
		// Only status 100 produces papers; any other status leaves mockPapers null. getInt throws
		// if status is absent.
		if (jo.getInt("status") == 100) {
			// Success
			JSONArray ja = jo.getJSONArray("data");
			// An empty data array also leaves mockPapers null rather than an empty list.
			if (ja.length() > 0) {
				mockPapers = new ArrayList<MockPaper>();
				for ( int i = 0; i < ja.length(); i++ ) {
					MockPaper mockPaper = new MockPaper(ja.getJSONObject(i));
					mockPapers.add(mockPaper);
				}
			}
		}
	}

}
