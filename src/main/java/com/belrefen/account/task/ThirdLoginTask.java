/*
 * Sends the unionid and community student id held on the shared User with the student parameters,
 * and on status 100 builds the returned user through weChatUser, which adds the binding fields to
 * the login user.
 */
package com.belrefen.account.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * 第三方登录: after a WeChat sign-in of a user with an app account, joins the WeChat account
 * (unionid, community student id) to the logged-in one. On status 100 the reply's data is the
 * user, bound to WeChat, with the web tokens.
 */
public class ThirdLoginTask extends StatusTask {

    private User user;

    public ThirdLoginTask(BackListener listener, short taskId) {
        super(listener, taskId);
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        // Read when the form is built, so whatever the shared User holds at that moment is sent;
        // nulls become empty strings.
        String unionid = User.me().weChatUnionid;
        String sheQunStudentId = User.me().getSheQunStudentId();
        params.put("unionid", unionid == null ? "" : unionid);
        params.put("shequn_student_id", sheQunStudentId == null ? "" : sheQunStudentId);
        ApiUrls.fillStudentParams(params, "thirdLogin");
        return params;
    }

    @Override
    protected void parseData(JSONObject data) {
        // Other statuses leave user null, while message still carries the server's ret text.
        if (status == 100 && data != null) {
            user = weChatUser(data);
        }
    }

    /** The logged-in user as the server has it now; null when the request failed. */
    public User getUser() {
        return user;
    }
}
