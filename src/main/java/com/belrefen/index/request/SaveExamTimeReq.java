/*
 * Sends the chosen exam date to the members service for the logged-in user; the reply carries no
 * data to keep.
 */
package com.belrefen.index.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.http.BackListener;

import java.util.Map;

/**
 * 保存考试时间: the exam date the logged-in user chose, as yyyy-MM-dd.
 */
public class SaveExamTimeReq extends BaseHttpTask {

    private String examDate;

    public SaveExamTimeReq(String examDate, BackListener listener, short taskId) {
        super(listener, taskId);
        this.examDate = examDate;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        // The date text is sent as passed in; it is not checked here.
        params.put("exam_time", examDate);
        ApiUrls.fillStudentParams(params, "saveExamTime");
        return params;
    }

    /**
     * Nothing to parse; the caller reads only the result code.
     */
    @Override
    protected void parseResult(String data) {
    }
}
