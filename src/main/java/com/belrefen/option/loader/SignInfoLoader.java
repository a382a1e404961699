/*
 * Fetches the user's sign-in summary for the current project. When the response code is 100, it
 * stores the consecutive-day count, the total count and today's status in a new SignInfo.
 */
package com.belrefen.option.loader;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.option.model.SignInfo;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInfoLoader extends BaseHttpTask {

    private SignInfo signInfo;

    public SignInfoLoader(BackListener back, short type) {
        super(back, type);
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.signUrl;
        Map<String, String> param = new ArrayMap<>();
        param.put("project_id", User.me().getProjectId() + "");
        ApiUrls.fillStudentParams(param, "getSignInfo");
        return param;
    }

    @Override
    protected void parseResult(String result) throws JSONException {
        if (!AppUtils.isNullOrEmpty(result)) {
            JSONObject infoObj = new JSONObject(result);
            // code is not declared here and comes from BaseHttpTask. The JSON is parsed before
            // this check, so a malformed body throws whatever the code is. With any code other
            // than 100, signInfo keeps its previous value.
            if (code == 100) {
                signInfo = new SignInfo();
                signInfo.setContinueSignDay(infoObj.optInt("cont_sign"));
                signInfo.setSignTotalDay(infoObj.optInt("count_sign"));
                // Missing fields default to 0 through optInt.
                signInfo.setStatus(infoObj.optInt("is_sign"));
            }
        }
    }

    public SignInfo getSignInfo() {
        return signInfo;
    }


}
