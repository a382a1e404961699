/*
 * An HTTP task that asks for the lives on one date for the current user's project and subject,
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

public class AllLiveTask extends BaseHttpTask {
    private String date;

    private List<LiveBeanNew> liveList;

    public AllLiveTask(BackListener obj, short actId, String date) {
        super(obj, actId);
        mode = 1;
        this.date = date;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.gLiveUrl;
        Map<String, String> map = new ArrayMap<>();
        // The date string is sent as given; a null date is stored as a null value.
        map.put("the_date", date);
        map.put("project_id", User.me().getProjectId());
        map.put("subject_id", User.me().getSubjectId());
        ApiUrls.fillStudentParams(map, "liveList");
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
