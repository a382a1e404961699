/*
 * Sends the request that binds a third-party account to a student, then marks the current user as
 * bound. setParams must come before the request, because getParams reads the three fields and also
 * sets the endpoint url.
 */
package com.belrefen.share.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.Logger;
import com.belrefen.util.http.BackListener;

import java.util.Map;

/**
 * 绑定微信的接口
 */
public class WechatBindTask extends BaseHttpTask {

    private String studentId;
    private String sessionId;
    private int gdStudentId;

    public WechatBindTask(BackListener bl, short id) {
        super(bl, id);
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.memberUrl + "gdaccount-bind-wchat";
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("student_id", studentId);
        params.put("apidea_session_id", sessionId);
        // An id that was never set goes out as 0.
        params.put("gd_student_id", String.valueOf(gdStudentId));
        params.put("version", "v1.0.1");
        params.put("project_id", User.me().getProjectId());
        params.put("app_source", "87");
        params.put("source", "87");
        return params;
    }

    public void setParams(int gdStudentId, String studentId, String sessionId) {
        this.studentId = studentId;
        this.gdStudentId = gdStudentId;
        this.sessionId = sessionId;
    }

    @Override
    protected Map<String, String> getResponseKeys() {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("ret", "message");
        params.put("status", "code");
        params.put("data", "data");

        return params;
    }

    @Override
    protected void parseResult(String res) {
        Logger.info(res);
        User.me().setBindStatus(1);
    }

}
