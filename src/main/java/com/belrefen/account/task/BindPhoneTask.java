/*
 * Only builds the form; since parseData is not overridden, the outcome is just the status and
 * message that StatusTask stores.
 */
package com.belrefen.account.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.http.BackListener;

import java.util.Map;

/**
 * 修改绑定手机: moves the logged-in account to a new phone, proven by its SMS code (type 1) and
 * the token of the code's send. Status 100 means the account has the new phone.
 */
public class BindPhoneTask extends StatusTask {

    /**
     * Kept as given until getParams puts them in the form.
     */
    private String phone;
    private String code;
    private String verifyToken;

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
        // A missing token is sent as an empty string, so the verify_token field is always present.
        params.put("verify_token", verifyToken == null ? "" : verifyToken);
        ApiUrls.fillStudentParams(params, "bindPhone");
        return params;
    }
}
