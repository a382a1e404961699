/*
 * Fetches one page of past papers of a given type for the user's project and subject. The reply is
 * a top-level JSON array, and parsePaper maps each element to a Paper in the public papers list.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.tiku.model.Paper;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取 试卷列表
 */
public class PaperListTask extends BaseHttpTask {

	public List<Paper> papers;

	/**
	 * Sent as the etype parameter.
	 */
	private int paperType;
	private int pageNum;

	public PaperListTask(BackListener lis, short reqCode, int paperType, int pageNum) {
		super(lis, reqCode);
		this.paperType = paperType;
		this.pageNum = pageNum;
		url = ApiUrls.apiRootUrl;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new ArrayMap<String, String>();
		params.put("project_id", User.me().getProjectId());
		params.put("subject_id", User.me().getSubjectId());
		params.put("page_num", pageNum + "");
		params.put("etype", paperType + "");
		ApiUrls.fillFundParams(params, "getHistoryPaperList");
		return params;
	}

	@Override
	protected void parseResult(String json) throws JSONException {
		// The reply must be a JSON array at top level; an object reply throws JSONException.
		JSONArray jsonArray = new JSONArray(json);
		int len = jsonArray.length();

		// An empty array leaves papers null, so an empty page and an unparsed reply look the same
		// to callers.
		if (len > 0) {
			// Sized to the array length, since every element is added.
			papers = new ArrayList<Paper>(len);
			JSONObject o = null;
			for ( int i = 0; i < len; i++ ) {
				o = jsonArray.optJSONObject(i);
				papers.add(parsePaper(o));
			}
		}

	}

	private Paper parsePaper(JSONObject o) {
		Paper p = new Paper();
		// The paper id comes from the pdid field. Missing numeric fields default to 0 and a
		// missing title to an empty string.
		p.setId(o.optInt("pdid"));
		p.setStatus(o.optInt("status"));
		p.setTitle(o.optString("title"));
		p.setProjectId(o.optInt("project_id"));
		p.setSubjectId(o.optInt("subject_id"));
		p.setType(o.optInt("type"));
		p.setSubTime(o.optInt("sub_time"));
		return p;
	}

}
