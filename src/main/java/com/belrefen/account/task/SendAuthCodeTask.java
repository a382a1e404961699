/*
 * Asks for an SMS code for the phone with guest parameters and keeps the token from the reply
 * data; the register, bind and reset tasks send that token back as verify_token along with the
 * code.
 */
package com.belrefen.account.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * 发送短信验证码. Type 1 is for registering or binding a phone, 2 for resetting the password. On
 * status 100 the reply's token is kept: it goes back with the code (verify_token).
 */
public class SendAuthCodeTask extends StatusTask {

    private String phone;
    private int type;
    private String token;

    public SendAuthCodeTask(String phone, int type, BackListener listener, short taskId) {
        super(listener, taskId);
        this.phone = phone;
        this.type = type;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("phone", phone);
        // The type goes as its decimal text, e.g. 2 becomes "2"; no range check is made here.
        params.put("type", String.valueOf(type));
        ApiUrls.fillGuestParams(params, "sendSmsCode");
        return params;
    }

    @Override
    protected void parseData(JSONObject data) {
        if (status == 100 && data != null) {
            // Null unless the status is 100 with data; an empty string when data has no token.
            token = data.optString("token");
        }
    }

    public String getToken() {
        return token;
    }
}
