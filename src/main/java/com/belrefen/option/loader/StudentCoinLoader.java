/*
 * Requests the user's coin balance for the current project from ApiUrls.otherUrl and keeps the
 * "coin_num" value as a double.
 */
package com.belrefen.option.loader;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentCoinLoader extends BaseHttpTask {

    private double coinNum;
    public StudentCoinLoader(BackListener back, short type) {
        super(back, type);
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.otherUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("project_id", User.me().getProjectId());
        ApiUrls.fillStudentParams(params, "getStudentCoin");
        return params;
    }

    @Override
    protected void parseResult(String result) throws JSONException {
        if (!AppUtils.isNullOrEmpty(result)) {
            JSONObject coinObj = new JSONObject(result);
            // optDouble returns NaN, not 0, when "coin_num" is missing or not numeric, so coinNum
            // can be NaN after a successful request.
            coinNum = coinObj.optDouble("coin_num");
        }
    }
}
