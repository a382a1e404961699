/*
 * Asks the members endpoint for getExamTime and turns the exam_times array of the reply data into
 * ExamTime objects, kept for getExamTimes.
 */
package com.belrefen.account.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.ExamTime;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试时间: the coming exam sessions of the project, from data.exam_times [{start_time,
 * end_time}] in milliseconds.
 */
public class ExamTimeReq extends BaseHttpTask {

    /**
     * Null before parseResult runs; afterwards a list, empty when there is no data or no
     * exam_times array.
     */
    private List<ExamTime> examTimes;

    public ExamTimeReq(BackListener listener, short taskId) {
        super(listener, taskId);
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.fillStudentParams(params, "getExamTime");
        return params;
    }

    @Override
    protected void parseResult(String data) throws JSONException {
        // A fresh list on each parse, so a reused task does not mix earlier sessions with new
        // ones.
        examTimes = new ArrayList<>();
        JSONArray list = data == null ? null : new JSONObject(data).optJSONArray("exam_times");
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            // optJSONObject gives null for an element that is not an object, and that null is
            // passed to the ExamTime constructor as it is.
            examTimes.add(new ExamTime(list.optJSONObject(i)));
        }
    }

    public List<ExamTime> getExamTimes() {
        return examTimes;
    }
}
