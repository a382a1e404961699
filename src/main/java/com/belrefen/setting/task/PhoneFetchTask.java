/*
 * Fetches a phone number from the other endpoint and exposes it through getPhone. The field starts
 * with a built-in default. parseResult replaces it with the data value only when the reply status
 * is 100, so any other status, or a reply that is never parsed, leaves the default in place.
 */
package com.belrefen.setting.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneFetchTask extends BaseTask {

    private int status;
    private String ret;
    private String phone = "400-000-0000";

    public PhoneFetchTask(BackListener listener, short taskCode) {
        super(listener, taskCode);
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.otherUrl;
        Map<String, String> map = new ArrayMap<>();
        String act = "getPhone";
        map.put("act", act);
        ApiUrls.fillFundParams(map, act);
        return map;
    }

    @Override
    protected void parseResult(String resultString) throws JSONException {
        JSONObject root = new JSONObject(resultString);
        status = root.optInt("status");
        ret = root.optString("ret");
        if (status == 100) {
            // optString gives an empty string when data is missing, so a status-100 reply without
            // data clears the number.
            phone = root.optString("data");
        }
    }

    public String getPhone() {
        return phone;
    }
}
