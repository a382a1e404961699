/*
 * Requests the user's invitation code for the current project and stores the "InvitationCode"
 * string from the response object.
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

/**
 * 邀请码
 */
public class InvitationCodeLoader extends BaseHttpTask{

    private String invitationCode;

    public InvitationCodeLoader(BackListener back, short type) {
        super(back, type);
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.invitationUrl;
        Map<String, String> params = new ArrayMap<>();
        // getProjectId is put in directly here, so with a Map<String, String> it must already
        // return a String.
        params.put("project_id", User.me().getProjectId());
        ApiUrls.fillStudentParams(params, "getCode");
        return params;
    }

    @Override
    protected void parseResult(String result) throws JSONException {
        if(!AppUtils.isNullOrEmpty(result)) {
            JSONObject infoObj = new JSONObject(result);
            // The key lookup is case-sensitive, and a missing key gives an empty string rather
            // than null.
            invitationCode = infoObj.optString("InvitationCode");
        }
    }

    public String getInvitationCode() {
        return invitationCode;
    }
}
