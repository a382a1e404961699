/*
 * Sends one feedback message, together with the device model and the app version name, to the
 * settings endpoint. It keeps the reply's status and ret for the caller to read through the
 * getters. The model and version are captured once in the constructor, so each submission reports
 * the values current when the task was built.
 */
package com.belrefen.setting.task;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.util.AppUtils;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSubmitTask extends BaseTask {

    private int status;
    private String ret;

    private String content, phoneModel, version;

    public FeedbackSubmitTask(Context context, String content,
                              BackListener listener, short taskCode) {
        super(listener, taskCode);
        this.content = content;
        phoneModel = Build.MODEL;
        version = AppUtils.getVersionName(context);
    }

    @Override
    protected Map<String, String> getParams() {
        // The url is assigned here, when the parameters are built, rather than in the constructor.
        url = ApiUrls.setUrl;
        Map<String, String> map = new ArrayMap<>();
        map.put("content", content);
        map.put("phoneModel", phoneModel);
        map.put("version", version);
        ApiUrls.fillFundParams(map, "fankui");
        return map;
    }

    @Override
    protected void parseResult(String resultString) throws JSONException {
        JSONObject root = new JSONObject(resultString);
        // optInt gives 0 and optString gives an empty string when a field is absent, so a reply
        // without them reads as status 0.
        status = root.optInt("status");
        ret = root.optString("ret");
    }

    public int getStatus() {
        return status;
    }

    public String getRet() {
        return ret;
    }
}
