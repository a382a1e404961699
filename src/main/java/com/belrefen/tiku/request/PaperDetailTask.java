/*
 * Loads the report detail for one past paper by its id and copies the reply's data fields into a
 * PaperDetail. Status and message are kept private and read through getters. getPaperDetail never
 * returns null: it creates an empty PaperDetail when no parse has stored one.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.tiku.model.PaperDetail;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历年真题报告详情页
 */
public class PaperDetailTask extends BaseTask {

	private PaperDetail paperDetail;

	private int status;
	private String message;

	/**
	 * Action name given to fillFundParams for this request.
	 */
	private final String apiName = "getChargePaperDetail";

	private String paperId;

	public PaperDetailTask(BackListener lis, short reqCode, String paperId) {
		super(lis, reqCode);
		url = ApiUrls.apiRootUrl;
		this.paperId = paperId;
	}

	@Override
	protected Map<String, String> getParams() {
		// Fills the inherited requestParams, replacing it on every call, instead of using a local map.
		requestParams = new ArrayMap<String, String>();
		ApiUrls.fillFundParams(requestParams, apiName);
		requestParams.put("paper_id", paperId);
		return requestParams;
	}

	@Override
	protected void parseResult(String json) throws JSONException {
		// Each parsed reply replaces any earlier detail with a fresh object.
		paperDetail = new PaperDetail();
		JSONObject jo = new JSONObject(json);
		status = jo.optInt("status");
		message = jo.optString("ret");
		JSONObject c = jo.optJSONObject("data");
		// getInt and getString throw JSONException when num, img, title or name is absent. That
		// stops the parse, and any field set before the missing one stays set.
		int pageNumber = c.getInt("num");
		paperDetail.setPaperNumber(pageNumber);
		String imgUrl = c.getString("img");
		paperDetail.setImgUrl(imgUrl);
		String titleName = c.getString("title");
		paperDetail.setTitleName(titleName);
		String paperName = c.getString("name");
		paperDetail.setPaperName(paperName);
	}

	public String getMessage() {
		return message;
	}

	public int getStatus() {
		return status;
	}

	public PaperDetail getPaperDetail() {
		// Creates an empty detail on demand, so callers can read it before a parse or after a
		// failed one.
		if (paperDetail == null) {
			paperDetail = new PaperDetail();
		}
		return paperDetail;
	}

}
