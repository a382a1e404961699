/*
 * Pages through the user's favorite or wrong questions, optionally filtered by question type and
 * optionally with per-type counts. getParams picks the list from source. parseResult reads the
 * optional num counts and builds light Question objects from the item array. getStatusCodes adds
 * two codes to the inherited table.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;
import android.util.SparseIntArray;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.data.JsonUtil;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.model.QuestionType;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏/错题
 *
 */
public class QuestionListRequest extends BaseHttpTask {
    /**
     * 来源
     */
    private int source;

    /**
     * Sent as page_num.
     */
    private int pageNum;
    private QuestionType questionType;
    /**
     * Sent as the text "true" or "false" through string concatenation.
     */
    private boolean includeNum;
    /**
     * result
     */
    public List<QuestionType> typeCounts;
    public List<Question> questions;

    public QuestionListRequest(BackListener backListener,
                               short taskFlag, int source, int pageNum,
                               QuestionType itemType, boolean getNum) {
        super(backListener, taskFlag);
        this.source = source;
        this.pageNum = pageNum;
        questionType = itemType;
        includeNum = getNum;
        url = ApiUrls.apiRootUrl;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("project_id", User.me().getProjectId());
        params.put("subject_id", User.me().getSubjectId());
        // Only source 3 selects favorites; any other value asks for wrong questions.
        params.put("r_type", source == 3 ? "favorite"
                : "wrong");
        params.put("page_num", pageNum + "");
        // A null type leaves the type field out of the request.
        if (questionType != null) {
            params.put("type", questionType.getType() + "");
        }
        params.put("is_num", includeNum + "");
        ApiUrls.fillFundParams(params, "getUserItem");
        return params;
    }

    @Override
    protected void parseResult(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        // typeCounts is set only when the reply has num, so otherwise it stays null.
        if (jo.has("num")) {
            typeCounts = QuestionType.parse(jo.optJSONObject("num"));
        }
        JSONArray itemArray = jo.optJSONArray("item");
        // A missing or empty item array leaves questions null.
        if (itemArray == null || itemArray.length() <= 0) return;

        JSONObject item;
        questions = new ArrayList<>();
        int iLen = itemArray.length();
        for (int i = 0; i < iLen; i++) {
            item = itemArray.getJSONObject(i);

            Question item_question = new Question();
            item_question.setItemId(item.optInt("item_id"));
            item_question.setTitle(item.optString("title"));
            item_question.setType(item.optInt("type"));

            // date and num are optional for each item and are set only when present.
            if (item.has("date"))
                item_question.setDate(item.optString("date"));
            if (item.has("num"))
                item_question.setNum(item.optInt("num"));

            if (item.has("knowledge_point")) {
                // Knowledge points are parsed from the field's string form; a null or empty result
                // leaves the question's list unset.
                List<Question.KnowledgePointBean> knowledgebeanList = JsonUtil.parseList(item.optString("knowledge_point"),
                        Question.KnowledgePointBean.class);
                if (knowledgebeanList != null && knowledgebeanList.size() > 0)
                    item_question.setKnowledge_point(knowledgebeanList);
            }

            questions.add(item_question);
        }

    }

    @Override
    protected SparseIntArray getStatusCodes() {
        // Starts from the inherited mapping and adds 3118 and 3119 with the value 0.
        SparseIntArray ret = super.getStatusCodes();
        ret.put(3118, 0);
        ret.put(3119, 0);
        return ret;
    }

}
