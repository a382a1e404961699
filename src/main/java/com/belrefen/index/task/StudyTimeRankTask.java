/*
 * Builds the ranking request and turns its JSON array into Rank objects. getParams supplies the
 * URL, the period and the student fields. Subclasses change only getAct. parseResult fills the
 * list that getRanks hands out. getRanks returns null until a result has been parsed.
 */
package com.belrefen.index.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.index.model.Rank;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习时长排行 for a period ("yesterday", "lastweek" or "all"). The data is a list of
 * {student_id, nickname, avatar, num, ranking} with num the study time in seconds; the first entry is the
 * logged-in user, the others the leaders in order.
 */
public class StudyTimeRankTask extends BaseHttpTask {

    private String period;
    private List<Rank> ranks;

    public StudyTimeRankTask(BackListener listener, short taskId, String period) {
        super(listener, taskId);
        this.period = period;
    }

    @Override
    protected Map<String, String> getParams() {
        // The inherited url is set while the params are built, so every ranking subclass also
        // posts to doTimeUrl.
        url = ApiUrls.doTimeUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("period", period);
        // fillStudentParams receives the act from getAct, which is the one point a subclass
        // overrides.
        ApiUrls.fillStudentParams(params, getAct());
        return params;
    }

    /** The server's act for this ranking. */
    protected String getAct() {
        return "getStudyTimeRank";
    }

    @Override
    protected void parseResult(String data) throws JSONException {
        // A fresh list is made before the null check, so null data leaves an empty list rather
        // than null or the previous result.
        ranks = new ArrayList<>();
        JSONArray list = data == null ? null : new JSONArray(data);
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Rank rank = new Rank();
            // optInt and optString give 0 and "" for a missing field, so an incomplete entry still
            // becomes a Rank instead of failing the parse.
            rank.setStudentId(o.optInt("student_id"));
            rank.setNickname(o.optString("nickname"));
            rank.setAvatar(o.optString("avatar"));
            rank.setNum(o.optInt("num"));
            rank.setRanking(o.optInt("ranking"));
            ranks.add(rank);
        }
    }

    public List<Rank> getRanks() {
        return ranks;
    }
}
