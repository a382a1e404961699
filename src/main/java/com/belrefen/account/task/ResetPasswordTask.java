/*
 * Posts phone, code, new password and token with the guest parameters. On status 100 it saves the
 * phone to the preferences under "phone", but only while no user is logged in. The outcome is read
 * through getCode or getMessage.
 */
package com.belrefen.account.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.db.UserPreferences;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * 找回密码: sets a new password for the phone, proven by its SMS code (type 2) and the token of
 * the code's send. On status 100 a logged-out device keeps the phone, so the login page offers it.
 */
public class ResetPasswordTask extends StatusTask {

    /**
     * Kept as the application context, so the task holds no reference to the caller's context
     * while it waits for the reply.
     */
    private Context context;
    private String phone;
    private String code;
    private String password;
    private String verifyToken;

    public ResetPasswordTask(Context context, String phone, String code, String password, String verifyToken,
                             BackListener listener, short taskId) {
        super(listener, taskId);
        this.context = context.getApplicationContext();
        this.phone = phone;
        this.code = code;
        this.password = password;
        this.verifyToken = verifyToken;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);
        // A null token is sent as an empty string.
        params.put("verify_token", verifyToken == null ? "" : verifyToken);
        ApiUrls.fillGuestParams(params, "resetPassword");
        return params;
    }

    @Override
    protected void parseData(JSONObject data) {
        // While a user is logged in the stored phone is left alone, e.g. status 100 when logged in
        // changes nothing saved.
        if (status == 100 && !User.me().isLogin()) {
            UserPreferences.setSharedPreData(context, "phone", phone);
        }
    }

    /** The server's status, 100 when the password was changed. */
    public int getCode() {
        return status;
    }
}
