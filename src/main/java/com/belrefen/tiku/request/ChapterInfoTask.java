/*
 * Fetches the chapter and test point list, together with the student's progress step, for the
 * current project and subject. The constructor fills the parameter map once, so it reflects the
 * user at creation time. getParams only sets the URL and returns that same map. parseResult stores
 * the step and builds the TestPoint objects that the getters expose afterwards.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.model.TestPoint;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求章节，考点，以及做题统计的结果
 */
public class ChapterInfoTask extends BaseHttpTask {

	private List<TestPoint> testPoints;

	private int step;

	/**
	 * Built once and returned on every call to getParams, so repeated sends carry identical
	 * parameters.
	 */
	private Map<String, String> params = new ArrayMap<String, String>();

	public ChapterInfoTask(BackListener lis, short reqCode) {
		super(lis, reqCode);

		params.put("project_id", User.me().getProjectId() + "");
		params.put("subject_id", User.me().getSubjectId() + "");
		ApiUrls.fillStudentParams(params, "getAllChapterAndStudentInfo");
	}

	@Override
	protected Map<String, String> getParams() {
		url = ApiUrls.chapterPointUrl;
		return params;
	}

	@Override
	protected void parseResult(String json) throws JSONException {
		// A null or empty reply leaves testPoints null and step at 0 instead of throwing.
		if (AppUtils.isNullOrEmpty(json)) {
			return;
		}

		JSONObject jo = new JSONObject(json);
		// getInt throws JSONException if step is absent, so a reply without it fails the whole
		// parse before any chapter is read.
		step = jo .getInt("step");
		JSONArray jarray = jo.optJSONArray("chapter_list");
		// testPoints stays null when chapter_list is missing or empty, so callers must check for
		// null and not only for an empty list.
		if (jarray != null && jarray.length() > 0) {
			testPoints = new ArrayList<TestPoint>();
			int len = jarray.length();
			JSONObject job = null;
			TestPoint point = null;
			for ( int i = 0; i < len; i++ ) {
				job = jarray.getJSONObject(i);
				if (job == null) {
					continue;
				}

				// Each array entry is handed whole to the TestPoint constructor.
				point = new TestPoint(job);
				testPoints.add(point);
			}
		}
	}

	public List<TestPoint> getTestPoints() {
		return testPoints;
	}

	public int getStep() {
		return step;
	}

}
