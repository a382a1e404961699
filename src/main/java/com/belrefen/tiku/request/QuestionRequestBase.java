/*
 * Shared parser for paper requests. It copies paper metadata into the TikuSession singleton and
 * flattens the paper's sections into one question list, attaching the sub-questions of type 5
 * items as sons. Subclasses supply the endpoint and parameters. markHistoryMode, called from a
 * constructor, makes the parser ignore stored user answers.
 */
package com.belrefen.tiku.request;

import android.text.TextUtils;

import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.cache.QuestionHtmlCache;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class QuestionRequestBase extends BaseHttpTask {
    /**
     * result
     */
    public List<Question> questions;
    /**
     * False by default, so user answers from the reply are applied unless a subclass opts out.
     */
    private boolean historyMode = false;

    public QuestionRequestBase(BackListener backListener, short taskFlag) {
        super(backListener, taskFlag);
    }

    protected void markHistoryMode() {
        historyMode = true;
    }

    /**
     * Returns null for types that QuestionHtmlCache rejects, and callers skip those. In normal
     * mode a non-empty userAnswer is copied and marks the question as history; a JSON null or an
     * empty string leaves it unanswered.
     */
    private Question parseQuestion(JSONObject itemObj) {
        int qType = itemObj.optInt("type");
        if (!QuestionHtmlCache.isValidQuestionType(qType)) return null;

        Question item = new Question();
        if (!historyMode) {
            // isNull is checked first because optString would turn a JSON null into the text
            // "null".
            String uAnswer = itemObj.isNull("userAnswer") ? null : itemObj.optString("userAnswer");
            if (!TextUtils.isEmpty(uAnswer)) {
                item.setUserAnswer(uAnswer);
                item.setHistory(true);
            }
        }
        String answer = itemObj.optString("correct_answer");

        // The item id comes from ExamID, not from item_id as in the list request.
        item.setItemId(itemObj.optInt("ExamID"));
        item.setCorrectAnswer(answer);
        item.setIsTrue(itemObj.optInt("istrue"));
        item.setType(qType);
        item.setPartnum(itemObj.optInt("partnum"));

        // 1=为收藏 2=收藏
        item.setFavor(itemObj.optInt("favorite") == 2);
        item.setNoteNum(itemObj.optInt("notenum"));
        // Only 1 marks a topic tag; any other value gives false.
        item.setTopicTag(itemObj.optInt("isTopicTag") == 1);
        item.parseTags(itemObj.optJSONArray("knowledge_point_tag"));
        return item;
    }

    @Override
    protected void parseResult(String json) throws JSONException {

        JSONObject rootObj = new JSONObject(json);
        // Without a paper object nothing is parsed and questions stays null.
        JSONObject paperObj = rootObj.optJSONObject("paper");
        if (paperObj == null) return;

        // 试卷参数
        TikuSession.getInstance().pdId = paperObj.optInt("pdid");
        TikuSession.getInstance().paperId = paperObj.optInt("paper_id");
        TikuSession.getInstance().paperType = paperObj.optString("type");
        TikuSession.getInstance().itemCount = paperObj.optInt("itemcount");
        TikuSession.getInstance().subjectId = paperObj.optString("subject_id");
        TikuSession.getInstance().paperTitle = paperObj.optString("title");
        TikuSession.getInstance().runtime = paperObj.optInt("runtime");

        JSONArray paperDataArr = paperObj.optJSONArray("paper_data");
        // A paper without paper_data updates the session but leaves questions null.
        if (paperDataArr == null) return;

        JSONArray pDataArr;
        JSONObject itemObj, subItemObj;
        Question parentItem, subItem;
        // From here on questions is non-null, even if every section is empty.
        questions = new ArrayList<Question>();
        for (int i = 0, ilen = paperDataArr.length(); i < ilen; i++) {
            itemObj = paperDataArr.optJSONObject(i);
            if (itemObj == null) continue;
            pDataArr = itemObj.optJSONArray("pdata");
            if (pDataArr == null) continue;
            int qLen = pDataArr.length();
            for (int j = 0; j < qLen; j++) {
                // getJSONObject throws if a pdata entry is not an object, which ends the parse
                // with a partial list.
                itemObj = pDataArr.getJSONObject(j);
                parentItem = parseQuestion(itemObj);
                if (parentItem == null) continue;

                // Only type 5 items read sonitem. Sons take the parent's tags and are not added to
                // the flat list.
                if (parentItem.getType() == 5) {
                    JSONArray sonItemArray = itemObj.optJSONArray("sonitem");
                    if (sonItemArray != null && sonItemArray.length() > 0) {
                        int sonLen = sonItemArray.length();
                        for (int k = 0; k < sonLen; k++) {
                            subItemObj = sonItemArray.getJSONObject(k);
                            subItem = parseQuestion(subItemObj);
                            if (subItem == null) continue;
                            subItem.setTags(parentItem.getTags());
                            parentItem.addSon(subItem);
                        }
                    }

                }
                // Position in the flat list, counting top-level questions only; with sections of 3
                // and 2 valid questions the indices run from 0 to 4.
                parentItem.setIndexInList(questions.size());
                questions.add(parentItem);
            }
        }

    }
}
