/*
 * Sends an icid and type to the Tiku endpoint under the emptyOnebyOneData method, and keeps the
 * reply's status and its ret text for the caller.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmptyOneByOneRequest extends BaseTask {

    private int icid;
    private String type;

    /**
     * result
     */
    public int status;
    /**
     * Filled from the reply's ret field.
     */
    public String message;

    public EmptyOneByOneRequest(BackListener backListener,
                                short taskFlag, int icid, String type) {
        super(backListener, taskFlag);
        this.icid = icid;
        this.type = type;
        url = TikuKeys.tikuUrl;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("icid", "" + icid);
        params.put("type", type);
        TikuKeys.fillFundParams(params, "emptyOnebyOneData");
        return params;
    }

    @Override
    protected void parseResult(String json) throws JSONException {
        JSONObject rootObj = new JSONObject(json);
        // Missing fields give status 0 and an empty message, because the opt getters fall back to
        // defaults.
        status = rootObj.optInt("status");
        message = rootObj.optString("ret");
    }

}
