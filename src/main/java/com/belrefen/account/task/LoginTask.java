/*
 * Chooses between two forms by whether an account was given: the four-argument constructor leads
 * to a phone-and-password login with guest parameters, the two-argument one to a session login
 * with student parameters. The reply data goes to parseResult, which keeps it as text and builds a
 * User carrying the access and refresh tokens. setRegistrationId has effect only if called before
 * the form is built.
 */
package com.belrefen.account.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录. With an account and a password it logs in with them (the device id and the push
 * registration id go along); without, it logs the current user in again by the open session.
 * The reply's data is the user, with the access and refresh tokens of the web pages.
 */
public class LoginTask extends BaseHttpTask {

    private String account;
    private String password;
    private String deviceId;
    private String registrationId;
    /**
     * The raw data text, or null when there was none.
     */
    private String result;
    private User user;

    public LoginTask(String account, String password, String deviceId, BackListener listener, short taskId) {
        super(listener, taskId);
        this.account = account;
        this.password = password;
        this.deviceId = deviceId;
    }

    public LoginTask(BackListener listener, short taskId) {
        super(listener, taskId);
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        // account is null only through the two-argument constructor; then the form has just the
        // student parameters and no credentials.
        if (account == null) {
            ApiUrls.fillStudentParams(params, "login");
            return params;
        }
        params.put("phone", account);
        params.put("password", password);
        // Null device and registration ids are sent as empty strings, so both fields are always
        // present.
        params.put("device_id", deviceId == null ? "" : deviceId);
        params.put("registration_id", registrationId == null ? "" : registrationId);
        ApiUrls.fillGuestParams(params, "login");
        return params;
    }

    @Override
    protected void parseResult(String data) throws JSONException {
        // Stored before the null check, so getResult gives null for a reply without data and user
        // stays null too.
        result = data;
        if (data == null) {
            return;
        }
        JSONObject json = new JSONObject(data);
        // The tokens are read from the same object the User was built from.
        user = new User(json);
        user.setAccesstoken(json.optString("accesstoken"));
        user.setRefreshtoken(json.optString("refreshtoken"));
    }

    /** The logged-in user; null when the login failed. */
    public User getUser() {
        return user;
    }

    public String getMessage() {
        return message;
    }

    /** The reply's data as JSON text, for the web pages that asked for the login. */
    public String getResult() {
        return result;
    }
}
