/*
 * Requests one page of news items of a given type for the current project and subject, and parses
 * the reply into a NewsBean. The constructor fixes every parameter, including a page size of
 * eight. getParams sets the news URL and returns that map, and parseResult fills the bean that
 * getNews returns.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.util.data.JsonUtil;
import com.belrefen.home.model.NewsBean;
import com.belrefen.util.http.BackListener;

import java.util.Map;

public class NewsList extends BaseHttpTask {

	private Map<String, String> params;

	public NewsList(BackListener back, short tag, int page, String type) {
		super(back, tag);
		mode = 1;
		params = new ArrayMap<String, String>();
		// page is sent as its decimal string, so page 2 goes out as "2". Each NewsList instance
		// asks for exactly one page.
		params.put("page", "" + page);
		params.put("type", type);
		params.put("limit", "8");
		params.put("project_id", "" + User.me().getProjectId());
		params.put("project_id", "" + User.me().getProjectId());
		params.put("subject_id", "" + User.me().getSubjectId());
		ApiUrls.fillStudentParams(params, "getGdIndex");
	}

	@Override
	protected Map<String, String> getParams() {
		url = ApiUrls.secondlyGdInfoUrl;
		return params;
	}

	@Override
	protected void parseResult(String data) {
		// A null or empty reply leaves news unset, which is null on a new task.
		if (AppUtils.isNullOrEmpty(data)) {
			return;
		}
		news = JsonUtil.fromJson(data, NewsBean.class);
	}

	private NewsBean news;

	public NewsBean getNews() {
		return news;
	}

}
