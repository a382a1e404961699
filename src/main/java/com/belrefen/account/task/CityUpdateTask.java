/*
 * Posts the city with the student parameters and keeps only the ret text of the reply; unlike the
 * StatusTask requests no status code is read, so the caller has only the message to judge the
 * outcome by.
 */
package com.belrefen.account.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改所在城市 (a province name of the city list) of the logged-in user; the server's message
 * tells how it went.
 */
public class CityUpdateTask extends BaseTask {

    private String city;
    private String message;

    public CityUpdateTask(String city, BackListener listener, short taskId) {
        super(listener, taskId);
        this.city = city;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("city", city);
        ApiUrls.fillStudentParams(params, "updateCity");
        return params;
    }

    @Override
    protected void parseResult(String reply) throws JSONException {
        // The reply is parsed as one JSON object; a missing ret gives an empty string, and text
        // that is not JSON throws JSONException out of parseResult.
        message = new JSONObject(reply).optString("ret");
    }

    public String getMessage() {
        return message;
    }
}
