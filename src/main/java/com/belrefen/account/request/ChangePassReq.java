/*
 * Builds the change-password form for the members endpoint and leaves the reply to StatusTask,
 * which stores status and message; callers read the outcome through getCode after the reply is
 * parsed.
 */
package com.belrefen.account.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.task.StatusTask;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.http.BackListener;

import java.util.Map;

/**
 * 修改密码 of the logged-in user: the old password proves it is them. Status 100 means the new
 * one is set.
 */
public class ChangePassReq extends StatusTask {

    private String oldPassword;
    private String newPassword;

    public ChangePassReq(String oldPassword, String newPassword, BackListener listener, short taskId) {
        super(listener, taskId);
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    protected Map<String, String> getParams() {
        // url is set inside getParams, so it is in place whenever the form is built.
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        // Called after the two password fields, so the common student parameters and the action
        // name go into the same map.
        ApiUrls.fillStudentParams(params, "changePassword");
        return params;
    }

    /** The server's status, 100 when the password was changed. */
    public int getCode() {
        return status;
    }
}
