/*
 * Builds a random practice paper from knowledge point ids, a question count, a difficulty rank and
 * other options, and relies on QuestionRequestBase to parse the returned questions. Both
 * constructors assemble the whole parameter map up front, one of them overriding etype, and add
 * the shared method fields last, so getParams only hands back the stored map.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.http.BackListener;

import java.util.Map;

public final class RandomPaperRequest extends QuestionRequestBase {

    private Map<String, String> params;

    private String apiMethod = "createPaper";

    public RandomPaperRequest(BackListener backListener,
                              short taskFlag, String titleTest, int subjectId,
                              String icIds, String numStr, int type, String rank,
                              int takesTest) {
        super(backListener, taskFlag);
        // Creates the map, so it must run before any put or fillFundParams call.
        initBasePapters(titleTest, subjectId, icIds, numStr, type, rank,
                takesTest);
        ApiUrls.fillFundParams(params, apiMethod);
        url = ApiUrls.apiRootUrl;
        // History mode makes the parser ignore userAnswer, so the new paper starts unanswered.
        markHistoryMode();
    }

    /**
     * @param etype 试卷类型
     */
    public RandomPaperRequest(BackListener backListener,
                              short taskFlag, String titleTest, int subjectId,
                              String icIds, String numStr, int type, String rank,
                              int takesTest, int etype) {
        super(backListener, taskFlag);
        initBasePapters(titleTest, subjectId, icIds, numStr, type, rank,
                takesTest);
        // Replaces the default etype of 20 set in initBasePapters.
        params.put("etype", etype + "");
        ApiUrls.fillFundParams(params, apiMethod);
        url = ApiUrls.apiRootUrl;
        markHistoryMode();
    }

    private void initBasePapters(String titleTest, int subjectId, String icIds,
                                 String numStr, int type, String rank, int takesTest) {
        params = new ArrayMap<String, String>();
        params.put("project_id", User.me().getProjectId());
        params.put("subject_id", User.me().getSubjectId());
        params.put("etype", "20");
        // A null or empty icIds is sent as an empty string.
        params.put("icids", TextUtils.isEmpty(icIds) ? "" : icIds);
        params.put("num", numStr);
        params.put("type_flag", "point");
        params.put("items_type", "0");
        params.put("rank", rank);
        // top_icid takes the user's subject id and goes together with the flag on the next line.
        params.put("top_icid", User.me().getSubjectId() + "");
        params.put("top_icid_is_subject_id", "y");
        params.put("title_test", titleTest);
        params.put("one_icid_item_num", "0");
        params.put("takes_test", takesTest + "");
        // Sends the literal text "null", not a missing value.
        params.put("from", "null");
        params.put("type", type + "");
    }

    @Override
    protected final Map<String, String> getParams() {
        return params;
    }
}
