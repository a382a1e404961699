/*
 * Fetches the daily sentence for the current user's project and hands the whole response object to
 * IncentiveWords, which extracts its own fields.
 */
package com.belrefen.option.loader;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.option.model.IncentiveWords;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日一句接口
 */
public class IncentiveWordLoader extends BaseHttpTask {
    private IncentiveWords incentiveWords;

    public IncentiveWordLoader(BackListener back, short type) {
        super(back, type);
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.oneWordUrl;
        Map<String, String> params = new ArrayMap<>();
        // The project id is turned into a string by concatenating it with "".
        params.put("project_id", User.me().getProjectId() + "");
        ApiUrls.fillStudentParams(params, "getOneWord");
        return params;
    }

    @Override
    protected void parseResult(String result) throws JSONException {

        if (!AppUtils.isNullOrEmpty(result)) {
            JSONObject dataObj = new JSONObject(result);
            // Replaced only on a non-empty response; an empty one leaves the previous value, or
            // null, in place.
            incentiveWords = new IncentiveWords(dataObj);
        }
    }

    public IncentiveWords getIncentiveWords() {
        return incentiveWords;
    }
}
