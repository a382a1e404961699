/*
 * Posts the registration form with the guest parameters; StatusTask stores status and message, and
 * parseData builds the new user with its web tokens through loginUser only when the status is 100.
 */
package com.belrefen.account.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * 注册: creates an account from the phone, its SMS code (with the token of the code's send), a
 * user name and a password. On status 100 the reply's data is the new, logged-in user.
 */
public class UserTask extends StatusTask {

    /**
     * Kept as given; only verifyToken gets a default, when the form is built.
     */
    private String phone;
    private String code;
    private String username;
    private String password;
    private String verifyToken;
    private User user;

    public UserTask(String phone, String code, String username, String password, String verifyToken,
                    BackListener listener, short taskId) {
        super(listener, taskId);
        this.phone = phone;
        this.code = code;
        this.username = username;
        this.password = password;
        this.verifyToken = verifyToken;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("username", username);
        params.put("password", password);
        // A null token becomes an empty string, so verify_token is always in the form.
        params.put("verify_token", verifyToken == null ? "" : verifyToken);
        ApiUrls.fillGuestParams(params, "register");
        return params;
    }

    @Override
    protected void parseData(JSONObject data) {
        if (status == 100 && data != null) {
            // No WeChat fields are read here, unlike RegisterTask and ThirdLoginTask, which use
            // weChatUser.
            user = loginUser(data);
        }
    }

    /**
     * Null until a reply with status 100 and data has been parsed.
     */
    public User getUser() {
        return user;
    }
}
