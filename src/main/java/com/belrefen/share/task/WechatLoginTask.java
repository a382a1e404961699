/*
 * Posts a third-party login and builds the resulting User from the response. The caller's params
 * map is serialized to JSON as login_info. parseResult reads app_user_info and user_info, and
 * getUser returns the result to WechatLoginManager.
 */
package com.belrefen.share.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起微信登陆的http请求
 */
public class WechatLoginTask extends BaseHttpTask {
    private User user;
    private Map<String, Object> params;
    public WechatLoginTask(BackListener bl, short id, Map<String,Object> params) {
        super(bl, id);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {

        url = ApiUrls.memberUrl + "otherLogin";

        Map<String, String> param = new ArrayMap<String, String>();
        // fastjson serializes the whole map, so every entry the caller put in params is sent.
        String loginInfo = com.alibaba.fastjson.JSON.toJSON(params).toString();
        param.put("login_info", loginInfo);
        param.put("version", "v1.0.1");
        param.put("login_type", "u_data");
        param.put("comefrom", "31");
        param.put("project_id", User.me().getProjectId());
        param.put("source", "87");

        return param;
    }

    @Override
    protected void parseResult(String res) throws JSONException {
        // An empty body leaves user null, which the manager treats as no result.
        if(AppUtils.isNullOrEmpty(res)){
            return;
        }
        JSONObject json = new JSONObject(res);
        JSONObject appUserInfo = json.optJSONObject("app_user_info");
        if(null!=appUserInfo){
            user = new User(appUserInfo);
        }
        JSONObject userInfo = json.optJSONObject("user_info");

        if(null!=userInfo){
            // If app_user_info gave no user or one with student id 0, the binding fields are
            // written onto the shared current user instead, so User.me() changes as a side effect.
            if(null == user || 0==user.getStudentId()){
                user = User.me();
            }
            user.setBindStatus(userInfo.optInt("is_bind"));
            user.setSheQunStudentId(userInfo.optString("student_id"));
            // The student flag takes the same SheQun student id, and an is_new value of y marks a
            // first login.
            user.setStudentFlag(user.getSheQunStudentId());

            user.weChatFirstLogin = "y".equals(userInfo.optString("is_new"));
            user.weChatUnionid = userInfo.optString("unionid");
        }
    }

    @Override
    protected Map<String, String> getResponseKeys() {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("ret", "message");
        params.put("status", "code");
        params.put("data", "data");
        return params;
    }

    public User getUser() {
        return user;
    }


}
