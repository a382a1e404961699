/*
 * Requests one page of feedback exchanges and turns the JSON reply into Communicate objects.
 * getParams builds the form map from the shared fields added by ApiUrls.fillFundParams plus the
 * page number. parseResult then fills status, ret and the communicates list, which callers read
 * once the request completes. Each parse replaces the list rather than appending to it, so joining
 * pages across calls is up to the caller.
 */
package com.belrefen.setting.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.setting.model.Communicate;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicateListTask extends BaseTask {
    /**
     * Rebuilt on each parseResult and null until a reply has been parsed.
     */
    public List<Communicate> communicates;

    private int status;
    private String ret;
    private int pageNum;
    private final String action = "fankuiList";

    public CommunicateListTask(BackListener listener, short taskCode, int pageNum) {
        super(listener, taskCode);
        url = ApiUrls.setUrl;
        this.pageNum = pageNum;
    }

    @Override
    protected Map<String, String> getParams() {
        // A fresh map on each call, so parameters from an earlier request don't carry over;
        // page_num is sent as its decimal string, e.g. 3 becomes "3".
        requestParams = new ArrayMap<>();
        ApiUrls.fillFundParams(requestParams, action);
        requestParams.put("page_num", pageNum + "");
        return requestParams;
    }

    @Override
    protected void parseResult(String resultString) throws JSONException {
        JSONObject root = new JSONObject(resultString);
        status = root.optInt("status");
        ret = root.optString("ret");
        JSONArray array = root.optJSONArray("data");
        int len = array.length();
        communicates = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            Communicate communicate = new Communicate();
            // Entries are read with the opt methods, so a missing string field becomes an empty
            // string and a missing number becomes 0.
            JSONObject obj = array.optJSONObject(i);
            communicate.setUserContent(obj.optString("content"));
            communicate.setMyContent(obj.optString("ret"));
            // "stat" is read as an int, 0 when missing or not a number, and FeedbackItemView picks
            // the row style from it.
            communicate.setItemType(String.valueOf(obj.optInt("stat")));
            communicate.setsTime(obj.optLong("stime"));
            communicate.setId(obj.optString("id"));
            communicates.add(communicate);
        }
    }

    public String getRet() {
        return ret;
    }

    public int getStatus() {
        return status;
    }

}
