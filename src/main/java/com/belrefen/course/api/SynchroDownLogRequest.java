/*
 * Reports downloaded items to the server under live_list or course_list and records whether the
 * reply status was 2100. The constructor fills params once, and prepare sets the url and returns
 * them.
 */
package com.belrefen.course.api;

import android.content.Context;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.http.BackListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步下载状态
 *
 */
public final class SynchroDownLogRequest extends CourseRequest {

	/**
	 * True only when the raw status is exactly 2100. A status of 100 also counts as OK in
	 * mapStatus but leaves this false.
	 */
	public boolean alreadySynced = false;

	private Map<String , String > params = new HashMap<String, String>();

	public SynchroDownLogRequest(BackListener l, Context c, String si,
			boolean live)
	{
		super(l, (short) 4);
		if (live) {
			// live chooses the key; the value si is sent as given.
			params.put("live_list", si);
		} else {
			params.put("course_list", si);
		}
		ApiUrls.fillStudentParams(params, "synchroDownLog");

	}

	@Override
	protected final boolean checkResponse( String response) throws JSONException {
		if (response != null) {
			JSONObject json = new JSONObject(response);
			int status = json.optInt("status");
			// Keeps type in step for isStatusOk callers, though alreadySynced is decided from the
			// raw code.
			mapStatus(status);
			if (status == 2100) {
				alreadySynced = true;
			}else{
				alreadySynced = false;
				retMsg = json.optString("ret");
			}
			return true;
		}
		return false;
	}

	@Override
	protected Map<String, String> prepare() {
		this.url = ApiUrls.courseUrl;
		return params;
	}

}
