/*
 * Tells the server that the student entered a chapter or a test point, sending its id with the
 * user's project and subject. The reply is only logged.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.Logger;
import com.belrefen.util.http.BackListener;

import java.util.Map;

/**
 * 记录进入章节或考点
 */
public class RecordChapterPointTask extends BaseHttpTask {

	/**
	 * Filled once in the constructor, so project and subject are those of the user at creation
	 * time.
	 */
	private Map<String, String> params = new ArrayMap<String, String>();

	public RecordChapterPointTask(BackListener lis, short reqCode, int chapOrpoint_id) {
		super(lis, reqCode);

		params.put("project_id", User.me().getProjectId() + "");
		params.put("subject_id", User.me().getSubjectId() + "");
		// One id parameter serves both chapters and test points.
		params.put("point_id", chapOrpoint_id + "");
		ApiUrls.fillStudentParams(params, "recordChapterPoint");
	}

	@Override
	protected Map<String, String> getParams() {
		url = ApiUrls.chapterPointUrl;
		return params;
	}

	/**
	 * No field is set from the reply, so a listener cannot learn the outcome from this task.
	 */
	@Override
	protected void parseResult(String json) {
		// 这里不关心返回结果
		Logger.info(json);

	}

}
