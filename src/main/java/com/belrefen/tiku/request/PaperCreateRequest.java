/*
 * Creates a paper from a paper id and the session's countVal, and uses QuestionRequestBase to
 * parse the questions that come back. Every parameter is fixed in the constructor, so later
 * changes to the user or the session do not reach this request.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.util.http.BackListener;

import java.util.Map;

/**
 * 创建试卷
 *
 */
public final class PaperCreateRequest extends QuestionRequestBase {

    private Map<String, String> params;

    private String apiMethod = "createPaper";

    public PaperCreateRequest(BackListener backListener,
                              short taskFlag, String paperId) {
        super(backListener, taskFlag);
        params = new ArrayMap<String, String>();
        params.put("subject_id", User.me().getSubjectId());
        params.put("project_id", User.me().getProjectId());
        params.put("paper_id", paperId);
        // countVal is read once, here at construction.
        params.put("etype", TikuSession.getInstance().countVal + "");
        TikuKeys.fillFundParams(params, apiMethod);
        url = TikuKeys.tikuUrl;
        // History mode makes the parser ignore userAnswer, so questions in the new paper start
        // unanswered.
        markHistoryMode();
    }


    @Override
    protected final Map<String, String> getParams() {
        return params;
    }

}
