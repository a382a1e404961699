/*
 * Asks the tiku endpoint for the current user's ability assessment and turns the JSON reply into
 * one AbilityDetail, plus an optional list of Recommend entries. getParams sets the URL and sends
 * the user's project and subject ids with the abilityAssess action. parseResult then fills the
 * public detail and recommends fields, which callers read after the task finishes. Missing keys
 * fall back to the opt defaults, but an array element that is not an object makes getJSONObject
 * throw.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.tiku.model.AbilityDetail;
import com.belrefen.tiku.model.Recommend;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 能力分析详情
public class AbilityDetailRequest extends BaseHttpTask {

    // 能力分析
    public AbilityDetail detail;

    // 推荐数据
    public List<Recommend> recommends;

    public AbilityDetailRequest(BackListener l, short taskId) {
        super(l, taskId);
    }

    @Override
    protected Map<String, String> getParams() {
        // The URL is assigned here, not in the constructor, so it is set again each time the
        // parameters are built.
        url = TikuKeys.tikuUrl;
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("project_id", User.me().getProjectId());
        params.put("subject_id", User.me().getSubjectId());
        TikuKeys.fillFundParams(params, "abilityAssess");
        return params;
    }

    @Override
    protected void parseResult(String data) throws JSONException {
        JSONObject jobj = new JSONObject(data);
        detail = new AbilityDetail();
        // Only an isrecommend of exactly 1 counts as recommended; 0, 2 or a missing key give
        // false.
        detail.setRecommend(jobj.optInt("isrecommend") == 1);
        detail.setRecomCourseId(jobj.optInt("recommend_course_id"));
        detail.setRecomCourseName(jobj.optString("recommend_course_name"));
        detail.setReportTime(jobj.optString("report_time"));
        detail.setTotal(jobj.optInt("item_total"));
        detail.setStudySuggest(jobj.optString("study_suggest"));
        detail.setAssessSuggest(jobj.optString("assess_suggest"));
        // A missing score becomes -1, so callers can tell it apart from a real score of 0.
        detail.setScore((float) jobj.optDouble("score", -1));
        detail.setAccuracy(jobj.optInt("accuracy"));
        // 能力分析
        JSONArray ja = jobj.optJSONArray("trend_analysis");
        if (ja != null && ja.length() > 0) {
            int len = ja.length();
            JSONObject o = null;
            for (int i = 0; i < len; i++) {
                o = ja.getJSONObject(i);
                AbilityDetail.Analysis analysis = new AbilityDetail.Analysis(o);
                detail.addAnalysise(analysis);
            }
        }

        // 知识点
        JSONObject knobj = jobj.optJSONObject("wrong_knowledge_point");
        if (knobj != null) {
            ja = knobj.optJSONArray("top5");
            // The 其他 entry is added before the top5 entries, so it always comes first in the
            // knowledge list when wrong_knowledge_point is present, even if top5 is absent or
            // empty.
            AbilityDetail.KnowledgePoint o = new AbilityDetail.KnowledgePoint();
            o.setTitle("其他");
            o.setRate((float) knobj.optDouble("other_rate"));
            detail.addKnowledge(o);
            if (ja != null && ja.length() > 0) {
                int len = ja.length();
                for (int i = 0; i < len; i++) {
                    o = AbilityDetail.KnowledgePoint.parse(ja.optJSONObject(i));
                    detail.addKnowledge(o);
                }
            }
        }

        // recommends stays null unless ads holds at least one element; an empty array does not
        // create an empty list.
        ja = jobj.optJSONArray("ads");
        if (ja != null && ja.length() > 0) {
            recommends = new ArrayList<>();
            JSONObject o = null;
            for (int i = 0; i < ja.length(); i++) {
                o = ja.getJSONObject(i);
                recommends.add(new Recommend(o));
            }
        }
    }

}
