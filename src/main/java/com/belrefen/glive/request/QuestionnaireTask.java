/*
 * An HTTP task that sends one questionnaire answer for the current user's project to the
 * questionnaire URL, with type_id fixed at "1". The response body is ignored, so the caller learns
 * only the outcome its listener receives through actId.
 */
package com.belrefen.glive.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.http.BackListener;

import java.util.Map;

public class QuestionnaireTask extends BaseHttpTask {
    private int itemId;
    private String itemName;
    private int choice;
    private String evaluate;
    private String comment;

    public QuestionnaireTask(BackListener obj, short actId, int itemId, String itemName, int choice, String evaluate, String comment) {
        super(obj, actId);
        this.itemId = itemId;
        this.itemName = itemName;
        this.choice = choice;
        this.evaluate = evaluate;
        this.comment = comment;
        mode = 2;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.questionnaireUrl;
        Map<String, String> map = new ArrayMap<>();
        map.put("project_id", User.me().getProjectId());
        map.put("type_id", "1");
        // The int fields are sent as decimal text, for example a choice of 3 as "3".
        map.put("item_id", itemId + "");
        map.put("item_name", itemName);
        map.put("choice", choice + "");
        // The string fields are put into the map unchanged, including null.
        map.put("evaluate", evaluate);
        map.put("comment", comment);
        ApiUrls.fillStudentParams(map, "addQuestionnaire");
        return map;
    }

    /**
     * Nothing is parsed, so success or failure reaches the listener only through the packed state.
     */
    @Override
    protected void parseResult(String result) {

    }
}
