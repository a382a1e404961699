/*
 * Posts the wanted nickname and reads status, ret and data itself instead of going through
 * StatusTask. The nickname field starts as the wanted name and is replaced by the server's only
 * when the save succeeds with data.
 */
package com.belrefen.account.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称 of the logged-in user. resultCode is the server's status (100 saved) and nickname the
 * name the server kept.
 */
public class NicknameUpdateTask extends BaseTask {

    /**
     * Zero until a reply is parsed, and zero as well when the reply has no status.
     */
    public int resultCode;
    public String message;
    public String nickname;

    public NicknameUpdateTask(String nickname, BackListener listener, short taskId) {
        super(listener, taskId);
        this.nickname = nickname;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.membersUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("nickname", nickname);
        ApiUrls.fillStudentParams(params, "updateNickname");
        return params;
    }

    @Override
    protected void parseResult(String reply) throws JSONException {
        JSONObject root = new JSONObject(reply);
        resultCode = root.optInt("status");
        message = root.optString("ret");
        JSONObject data = root.optJSONObject("data");
        if (resultCode == 100 && data != null) {
            // The fallback keeps the sent name when data has no nickname key, e.g. sent "abc" with
            // data {} stays "abc".
            nickname = data.optString("nickname", nickname);
        }
    }
}
