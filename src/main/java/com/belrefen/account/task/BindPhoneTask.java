package com.belrefen.account.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改绑定手机: moves the logged-in account to a new phone, proven by its SMS code (type 1) and
 * the token of the code's send. Status 100 means the account has the new phone.
 */
public class BindPhoneTask extends BaseTask {

    private String phone;
    private String code;
    private String verifyToken;
    private int status;
    private String message;

    public BindPhoneTask(String phone, String code, String verifyToken, BackListener listener, short taskId) {
        super(listener, taskId);
        this.phone = phone;
        this.code = code;
        this.verifyToken = verifyToken;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("verify_token", verifyToken == null ? "" : verifyToken);
        ApiUrls.fillStudentParams(params, "bindPhone");
        return params;
    }

    @Override
    protected void parseResult(String reply) throws JSONException {
        JSONObject root = new JSONObject(reply);
        status = root.optInt("status");
        message = root.optString("ret");
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
