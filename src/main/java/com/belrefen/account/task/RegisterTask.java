/*
 * Builds its form entirely by hand for the bind-phone endpoint: the caller's phone, code, token,
 * account type, password and push id, plus the community student id, unionid and project id read
 * from the shared User at send time. No common student or guest parameters are added. The reply
 * goes through StatusTask, and parseData builds the WeChat user only on status 11999999.
 */
package com.belrefen.account.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * 微信用户绑定手机: joins the WeChat account of this device (community student id, unionid) to a
 * phone account. Account type "register" creates the account with the phone, its SMS code and a
 * password; "login" takes an existing one by its phone and password. The member service answers
 * status 11999999 on success, with the logged-in user as data.
 */
public class RegisterTask extends StatusTask {

    private String phone;
    private String code;
    private String verifyToken;
    private String accountType;
    private String password;
    private String registrationId;
    private User user;

    public RegisterTask(String phone, String code, String verifyToken, String accountType, String password,
                        BackListener listener, short taskId, String registrationId) {
        super(listener, taskId);
        this.phone = phone;
        this.code = code;
        this.verifyToken = verifyToken;
        this.accountType = accountType;
        this.password = password;
        this.registrationId = registrationId;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.bindPhoneUrl;
        Map<String, String> params = new ArrayMap<>();
        // Read here rather than in the constructor, so the values are those the shared User holds
        // when the form is built.
        String sheQunStudentId = User.me().getSheQunStudentId();
        String unionid = User.me().weChatUnionid;
        params.put("phone", phone);
        params.put("code", code);
        // Nulls for the token, push id, student id and unionid become empty strings; phone, code,
        // account type and password go in as given.
        params.put("verify_token", verifyToken == null ? "" : verifyToken);
        params.put("account_type", accountType);
        params.put("password", password);
        params.put("registration_id", registrationId == null ? "" : registrationId);
        params.put("student_id", sheQunStudentId == null ? "" : sheQunStudentId);
        params.put("unionid", unionid == null ? "" : unionid);
        params.put("version", "v1.0.1");
        params.put("project_id", User.me().getProjectId());
        params.put("source", "87");
        return params;
    }

    @Override
    protected void parseData(JSONObject data) {
        // Any other status, or a reply without data, leaves user null, so a null getUser means the
        // status was not 11999999 or there was no data.
        if (status == 11999999 && data != null) {
            user = weChatUser(data);
        }
    }

    public User getUser() {
        return user;
    }
}
