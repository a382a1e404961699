package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.http.BackListener;

import java.util.Map;

// 已掌握/未掌握
public class StudentKnowItRequest extends BaseHttpTask {

    private Map<String, String> params = new ArrayMap<>();

    /**
     * The map is built once, here. fillStudentParams runs after the four entries are in it, and
     * getParams returns this same map every time.
     */
    public StudentKnowItRequest(BackListener l, short taskId, int knowIt, int chapterId) {
        super(l, taskId);
        params.put("project_id", "" + User.me().getProjectId());
        params.put("know_it", knowIt + "");
        params.put("chapter_id", "" + chapterId);
        params.put("subject_id", "" + User.me().getSubjectId());
        ApiUrls.fillStudentParams(params, "studentKnowIt");
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.chapterPointUrl;
        return params;
    }

    @Override
    protected void parseResult(String data) {

    }

}
