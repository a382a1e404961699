/*
 * Sends a live push setting value to the settings endpoint, with act set to livePushSet plus the
 * shared fields from ApiUrls.fillFundParams, then reads status and desc from the reply.
 * parseResult uses getString, so a reply missing either field throws JSONException instead of
 * falling back to a default.
 */
package com.belrefen.setting.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePushSetTask extends BaseTask {

    private String value, status, desc;

    public LivePushSetTask(BackListener listener, short taskCode, String value) {
        super(listener, taskCode);
        this.value = value;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.setUrl;
        Map<String, String> map = new ArrayMap<>();
        String act = "livePushSet";
        map.put("act", act);
        map.put("setval", value);
        ApiUrls.fillFundParams(map, act);
        return map;
    }

    @Override
    protected void parseResult(String rst) throws JSONException {
        JSONObject root = new JSONObject(rst);
        status = root.getString("status");
        desc = root.getString("desc");
    }
}
