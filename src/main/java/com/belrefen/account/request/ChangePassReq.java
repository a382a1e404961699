package com.belrefen.account.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码 of the logged-in user: the old password proves it is them. Status 100 means the new
 * one is set.
 */
public class ChangePassReq extends BaseTask {

    private String oldPassword;
    private String newPassword;
    private int status;
    private String message;

    public ChangePassReq(String oldPassword, String newPassword, BackListener listener, short taskId) {
        super(listener, taskId);
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        ApiUrls.fillStudentParams(params, "changePassword");
        return params;
    }

    @Override
    protected void parseResult(String reply) throws JSONException {
        JSONObject root = new JSONObject(reply);
        status = root.optInt("status");
        message = root.optString("ret");
    }

    /** The server's status, 100 when the password was changed. */
    public int getCode() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
