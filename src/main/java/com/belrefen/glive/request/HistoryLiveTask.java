/*
 * An HTTP task that asks for one page of history lives for the current user's project and subject,
 * then parses the glive_list array into LiveBeanNew objects. The list can be read through
 * getLiveList once the listener is called back.
 */
package com.belrefen.glive.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.util.data.JsonUtil;
import com.belrefen.glive.model.LiveBeanNew;
import com.belrefen.util.http.BackListener;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryLiveTask extends BaseHttpTask {
    private int pageNum;

    private List<LiveBeanNew> liveList;

    public HistoryLiveTask(BackListener obj, short actId, int pageNum) {
        super(obj, actId);
        this.pageNum = pageNum;
        mode = 1;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.gLiveUrl;
        Map<String, String> map = new ArrayMap<>();
        map.put("project_id", User.me().getProjectId());
        map.put("subject_id", User.me().getSubjectId());
        // The page number is sent as decimal text, for example page 2 as "2".
        map.put("page_num", String.valueOf(pageNum));
        ApiUrls.fillStudentParams(map, "historyLiveList");
        return map;
    }

    @Override
    protected void parseResult(String result) throws JSONException {
        // An empty or null response leaves liveList null, which the presenter treats as an empty
        // result.
        if (AppUtils.isNullOrEmpty(result)) {
            return;
        }

        JSONObject json = new JSONObject(result);
        // optJSONArray gives null when the key is missing, and String.valueOf then passes the text
        // "null" to parseList.
        liveList = JsonUtil.parseList(String.valueOf(json.optJSONArray("glive_list")), LiveBeanNew.class);
    }

    public List<LiveBeanNew> getLiveList() {
        return liveList;
    }
}
