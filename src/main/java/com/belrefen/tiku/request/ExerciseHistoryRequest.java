/*
 * Fetches one page of the user's exercise history and maps the data array to ExerciseHistoryNew
 * objects through JsonUtil. On status 100 the list is filled. On any other status the ret text
 * goes into message instead, so callers read historyList on success and message otherwise.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.util.data.JsonUtil;
import com.belrefen.tiku.model.ExerciseHistoryNew;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 练习历史
 *
 */
public class ExerciseHistoryRequest extends BaseTask {

    /**
     * Page number sent as page_num; public so callers can see which page this request asked for.
     */
    public int page;

    /**
     * result
     */
    public String message;

    public List<ExerciseHistoryNew> historyList;

    public ExerciseHistoryRequest(BackListener backListener,
                                  short taskFlag, int page) {
        super(backListener, taskFlag);
        this.page = page;
        url = TikuKeys.tikuUrl;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("project_id", User.me().getProjectId());
        params.put("subject_id", User.me().getSubjectId());
        params.put("page_num", page + "");
        TikuKeys.fillFundParams(params, "exerciesHistoryListFund");
        return params;
    }

    @Override
    protected void parseResult(String json) throws JSONException {
        JSONObject rootObj = new JSONObject(json);
        // A missing status reads as 0 and takes the error branch.
        int status = rootObj.optInt("status");
        if (status == 100) {
            historyList = new ArrayList<ExerciseHistoryNew>();
            // Parses the data field from its string form.
            historyList = JsonUtil.parseList(rootObj.optString("data"), ExerciseHistoryNew.class);
            JSONArray itemArr = rootObj.optJSONArray("data");
            if (itemArr == null || itemArr.length() <= 0) return;
            for (int i = 0, iLen = itemArr.length(); i < iLen; i++) {
            }
        } else {
            // On failure historyList stays null.
            message = rootObj.optString("ret");
        }
    }

}
