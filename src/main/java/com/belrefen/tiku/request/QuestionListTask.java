/*
 * Loads all questions of one chapter and rebuilds the parent-child structure that the server sends
 * flattened. parseResult parses each array element, keeps questions with pid 0 as roots in reply
 * order, and sets the rest aside. It then moves each set-aside question under the type-5 root
 * whose item id equals its pid. The roots, with their children attached, become the public
 * questions list.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.tiku.cache.QuestionHtmlCache;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取 单章试题
 */
public class QuestionListTask extends BaseHttpTask {

	public List<Question> questions;
	private Chapter chapter;

	public QuestionListTask(Chapter chapter, BackListener listener, short reqCode) {
		super(listener, reqCode);
		this.chapter = chapter;
		url = ApiUrls.apiRootUrl;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new ArrayMap<String, String>();
		params.put("icid", chapter.getIcid() + "");
		// The chapter type is already text and is sent as is.
		params.put("type", chapter.getType());
		ApiUrls.fillFundParams(params, "doItemOneByOne");
		return params;
	}

	@Override
	protected void parseResult(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		List<Question> rootQuestions = new ArrayList<Question>();
		List<Question> lonelySubQuestions = new LinkedList<Question>();

		int len = array.length();
		JSONObject o = null;
		Question question = null;
		for ( int i = 0; i < len; i++ ) {
			o = array.getJSONObject(i);
			question = parseQuestion(o);
			// parseQuestion returns null for types that QuestionHtmlCache does not accept. Those
			// items are dropped entirely, including when they would be parents.
			if (question == null) {
				continue;
			}

			if (question.getPid() == 0) {
				// indexInList counts roots only; for example, roots at array positions 0 and 3 get
				// indexes 0 and 1.
				question.setIndexInList(rootQuestions.size());
				rootQuestions.add(question);
			} else {
				lonelySubQuestions.add(question);
			}
		}

		// Counts the sub questions still unattached, so the root loop can stop as soon as all are
		// placed.
		int subQuestionSize = lonelySubQuestions.size();
		if (subQuestionSize > 0) {
			int rootSize = rootQuestions.size();
			for ( int i = 0; i < rootSize; i++ ) { // loop topic question
				question = rootQuestions.get(i);
				// type 5 is a topic question holding sub questions
				if (question.getType() == 5) {
					Iterator<Question> qit = lonelySubQuestions.iterator();
					while (qit.hasNext()) {
						Question q = qit.next();
						// Example: a root with item_id 10 and type 5 gains every pending question
						// whose pid is 10, in reply order. A child with pid 99 and no matching
						// root is never attached and is left out of the result.
						if (q.getPid() == question.getItemId()) {
							// tags
							q.setTags(question.getTags());
							// add sub
							question.addSon(q);
							// Removing through the iterator avoids ConcurrentModificationException
							// and shortens later scans.
							qit.remove();
							--subQuestionSize;
						}
					}
				}
				// Checked after each root, so roots after the last matched parent are not scanned.
				if (subQuestionSize <= 0) {
					break;
				}
			}
		}

		this.questions = rootQuestions;
	}

	private Question parseQuestion(JSONObject o) {
		Question question = null;
		int type = o.optInt("type");
		// invalid question type
		if (!QuestionHtmlCache.isValidQuestionType(type)) {
			return question;
		}

		question = new Question();
		question.setItemId(o.optInt("item_id"));
		int topicTag = o.optInt("isTopicTag");
		question.setTopicTag(topicTag == 1);
		question.setType(type);
		question.setPid(o.optInt("pid"));
		question.setPartnum(o.optInt("partnum"));
		question.setCorrectRate(o.optString("correctRate"));
		question.setCorrectAnswer(o.optString("correct_answer"));
		// A non-empty answer other than "null", in any letter case, marks the question as already
		// answered: the answer is shown and flagged as history.
		String ua = o.optString("userAnswer");
		if (!TextUtils.isEmpty(ua) && !"null".equalsIgnoreCase(ua)) {
			question.setUserAnswer(ua);
			question.setShowAnswer(true);
			question.setHistory(true);
		}
		// istrue stays 0 when the field is empty, "null" or not a number; for example, "1" gives 1
		// and "abc" gives 0.
		int istrue = 0;
		String tmp = o.optString("istrue");
		if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
			try {
				istrue = Integer.parseInt(tmp);
			} catch (NumberFormatException e) {
				istrue = 0;
			}
		}
		question.setIsTrue(istrue);
		// Favorite only when is_favorite equals 2. The list reply uses is_favorite and
		// correct_answer where the detail reply uses isfavorite and yanswer.
		question.setFavor(2 == o.optInt("is_favorite"));
		question.setNoteNum(o.optInt("notenum"));
		question.parseTags(o.optJSONArray("knowledge_point_tag"));
		if (o.has("pid")) {
			question.setPid(o.optInt("pid"));
		}
		return question;
	}

}
