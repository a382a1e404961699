/*
 * Loads the full detail of one question by item id, including its sub questions, and records it in
 * the shared session question map. parseResult keeps status and message and builds the root
 * question with parseQuestion. When the root is a topic question it attaches the sonitem children,
 * then stores the root under its item id. questions ends up holding that single root question.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.BaseTask;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取 试题详情
 * 
 */
public class QuestionDetailTask extends BaseTask {

	private int itemId;

	public int status;

	public String message;

	/**
	 * Holds at most one root question; sub questions live inside it, not in this list.
	 */
	public List<Question> questions;

	public QuestionDetailTask(BackListener lis, short reqCode, int itemId) {
		super(lis, reqCode);
		this.itemId = itemId;
		url = TikuKeys.tikuUrl;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new ArrayMap<String, String>();
		params.put("item_id", itemId + "");
		TikuKeys.fillFundParams(params, "getOneItemDetails");
		return params;
	}

	@Override
	protected void parseResult(String json) throws JSONException {
		JSONObject jo = new JSONObject(json);
		status = jo.optInt("status");
		message = jo.optString("ret");
		JSONObject job = jo.optJSONObject("data");
		if (job != null) {
			questions = new ArrayList<Question>();
			Question question = parseQuestion(job);
			// type 5 is a topic question holding sub questions
			if (question.getType() == 5) {
				JSONArray subArray = job.optJSONArray("sonitem");
				if (subArray != null && subArray.length() > 0) {
					int len = subArray.length();
					JSONObject o = null;
					Question sq = null;
					for ( int i = 0; i < len; i++ ) {
						o = subArray.optJSONObject(i);
						// Entries in sonitem that are not objects are skipped.
						if (o != null) {
							sq = parseQuestion(o);
							// Sub questions take the parent's knowledge point tags, replacing any
							// parsed from their own entry.
							sq.setTags(question.getTags());
							question.addSon(sq);
						}
					}
				}
			}

			questions.add(question);
		}

		// The lock is the class object, so concurrent detail tasks write to the session map one at
		// a time. The new entry replaces any earlier one for the same item id.
		synchronized (QuestionDetailTask.class) {
			TikuSession.getInstance().questionMap.put(questions.get(0).getItemId(), questions.get(0));
		}

	}

	private Question parseQuestion(JSONObject job) {
		Question question = new Question();
		question.setItemId(job.optInt("item_id"));
		question.setType(job.optInt("type"));
		question.setCorrectAnswer(job.optString("yanswer"));
		// Favorite only when isfavorite equals 2.
		question.setFavor(2 == job.optInt("isfavorite"));
		question.setNoteNum(job.optInt("notenum"));
		question.parseTags(job.optJSONArray("knowledge_point_tag"));
		// The detail view always shows the answer, whether or not the user has answered.
		question.setShowAnswer(true);
		// The literal text "null" counts as no answer, so the user answer stays unset.
		if (job.has("userAnswer") && !job.optString("userAnswer").equals("null")) {
			question.setUserAnswer(job.optString("userAnswer"));
		}

		// correctRate, partnum and pid are set only when present, so absent keys keep the
		// Question's defaults.
		if (job.has("correctRate")) {
			question.setCorrectRate(job.optString("correctRate"));
		}
		if (job.has("partnum")) {
			question.setPartnum(job.optInt("partnum"));
		}
		if (job.has("pid")) {
			question.setPid(job.optInt("pid"));
		}
		return question;
	}

}
