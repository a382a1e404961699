/*
 * Sends the getSubjectList request for a given project id, records the reply's ret and status, and
 * builds a subject list for callers. The project id is held from the constructor and used when
 * getParams runs. parseResult keeps the raw data string only on success, but it builds subjects
 * from three fixed id and name pairs whatever the reply says.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.Subject;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectList extends BaseTask {

	private String projectId;

	public SubjectList(BackListener back, short tag, String pid) {
		super(back, tag);
		projectId = pid;
		mode = 0;
	}

	public String ret;

	public int status;
	public String data;
	public List<Subject> subjects;

	@Override
	protected Map<String, String> getParams() {
		url = ApiUrls.projectUrl;
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("project_id", projectId);
		ApiUrls.fillFundParams(map, "getSubjectList");
		return map;
	}

	@Override
	protected void parseResult(String strjson) throws JSONException {
		JSONObject objData = new JSONObject(strjson);
		ret = objData.optString("ret");
		status = objData.optInt("status");
		if (status == 100) {
			// data keeps its earlier value, which is null on a new task, when status is anything
			// but 100.
			data = objData.optString("data");
		}
		// A fresh list is made on every parse, so repeated parsing never duplicates entries. It
		// always holds three subjects in the order of the arrays below.
		subjects = new ArrayList<Subject>();
		int[] ids = { 210, 211, 314 };
		String[] names = { "基金法规", "证券投资", "股权投资" };
		Subject subject = null;
		// The bound of 3 must match the lengths of ids and names. A longer array would have its
		// extra entries ignored, and a shorter one would throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 3; i++) {
			subject = new Subject();
			subject.setId(ids[i]);
			subject.setName(names[i]);
			subjects.add(subject);
		}
	}
}
