/*
 * Sends an error report for one question to the tiku endpoint, with the error type and text, and
 * keeps the reply's ret message when the status is not 100.
 */
package com.belrefen.tiku.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.util.http.BaseTask;
import com.belrefen.util.http.BackListener;

// 纠错
public class CorrectErrorRequest extends BaseTask {

    private int errorType;
    private String errorText;
    private int questionId;
    private int courseId;

    public String errorMessage;

    public CorrectErrorRequest(int id, int courseId, int errorType, String errorText, BackListener l, short taskId) {
        super(l, taskId);
        questionId = id;
        this.courseId = courseId;
        this.errorType = errorType;
        this.errorText = errorText;
        url = TikuKeys.tikuUrl;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> map = new HashMap<String, String>();

        map.put("question_id", "" + questionId);
        // With courseId 0 and question id 42, course_id is sent as 42; any non-zero courseId is
        // sent unchanged.
        map.put("course_id", ((0 == this.courseId ? questionId : courseId) + "")); // 为0时取题目id
        map.put("error_type", "" + errorType);

        map.put("error_string", this.errorText);

        TikuKeys.fillFundParams(map, "correct");

        return map;
    }

    @Override
    protected void parseResult(String data) throws JSONException {

        JSONObject jobj = new JSONObject(data);
        int status = jobj.optInt("status");
        // errorMessage stays null on status 100, so a null value after parsing means the report
        // was accepted.
        if (100 != status) {
            this.errorMessage = jobj.optString("ret");
        }

    }

}
