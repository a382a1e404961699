/*
 * Loads the question-bank home page data from the start page URL and keeps both the raw reply and
 * a TikuIndexBean that JsonUtil parses from it. The constructor creates the parameter map and adds
 * the student fields. Each getParams call then adds the project, subject and a fixed index type,
 * overwriting the same keys.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.util.data.JsonUtil;
import com.belrefen.tiku.model.TikuIndexBean;
import com.belrefen.util.http.BackListener;

import java.util.Map;

/**
 * 题库首页
 */
public class TikuIndexRequest extends BaseHttpTask {
    private TikuIndexBean indexBean;
    private Map<String, String> params;
    public String rawJson;

    public TikuIndexRequest(BackListener l, short taskId) {
        super(l, taskId);
        mode = 1;
        params = new ArrayMap<>();
        // This runs before getParams adds project_id, subject_id and index_type to the same map.
        ApiUrls.fillStudentParams(params, "home");
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.startPageUrl;
        params.put("project_id", "" + User.me().getProjectId());
        params.put("subject_id", "" + User.me().getSubjectId());
        params.put("index_type", "jijin31");

        return params;
    }


    @Override
    protected void parseResult(String data) {
        // Null or empty data leaves rawJson and indexBean as they were, which is null if nothing
        // was parsed before.
        if (AppUtils.isNullOrEmpty(data)) {
            return;
        }

        rawJson = data;

        indexBean = (TikuIndexBean) JsonUtil.fromJson(data, TikuIndexBean.class);
    }

    public TikuIndexBean getIndexBean() {
        return indexBean;
    }


}
