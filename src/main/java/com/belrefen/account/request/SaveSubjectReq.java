/*
 * Sends the chosen subject ids as do_subject and, once parseResult is reached, copies the same
 * string onto the shared User so the local profile matches what was sent.
 */
package com.belrefen.account.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.http.BackListener;

import java.util.Map;

/**
 * 保存所选科目: the subject ids, comma-separated, become the logged-in user's do_subject; once
 * saved they are the user's here too.
 */
public class SaveSubjectReq extends BaseHttpTask {

    private String subjectIds;

    public SaveSubjectReq(BackListener listener, short taskId, String subjectIds) {
        super(listener, taskId);
        this.subjectIds = subjectIds;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("do_subject", subjectIds);
        ApiUrls.fillStudentParams(params, "saveSubject");
        return params;
    }

    @Override
    protected void parseResult(String data) {
        // The reply content is not read; reaching parseResult is enough to copy the ids exactly as
        // sent, e.g. "3,5" stays "3,5".
        User.me().doSubject = subjectIds;
    }
}
