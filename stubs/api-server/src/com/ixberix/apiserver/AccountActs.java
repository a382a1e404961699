// Local stand-in for the learning platform's API server: accounts (SMS code, register, login, WeChat).
package com.ixberix.apiserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Account acts, as the app's account tasks send them (com.belrefen.account.task SendAuthCodeTask,
 * UserTask, LoginTask, ResetPasswordTask; otherLogin as share.task.WechatLoginTask). The profile,
 * binding and study acts are in ProfileActs.
 *
 * <pre>
 * apidea/Members act=sendSmsCode   phone, type (1 register/bind, 2 reset password) -> data {token}
 * apidea/Members act=register      phone, code, password, username, verify_token   -> data = user
 * apidea/Members act=login         phone, password, device_id, registration_id     -> data = user
 *                                  (no phone and password: the open session's user, logged in again)
 * apidea/Members act=resetPassword phone, code, password, verify_token             -> data null
 * member/api/member/otherLogin     login_info (JSON of the WeChat profile: unionid, nickname,
 *                                  headimgurl), login_type, comefrom
 *                                  -> data {user_info{is_bind, student_id, is_new, unionid}[, app_user_info]}
 * </pre>
 * "user" is the JSON com.belrefen.account.model.User(JSONObject) reads, with an open sessionId and
 * the web pages' accesstoken and refreshtoken (loginJson).
 */
final class AccountActs {
    private static final Pattern PHONE = Pattern.compile("^1[0-9]{10}$");

    static final int CODE_REGISTER = 1;
    static final int CODE_RESET = 2;

    private AccountActs() {
    }

    static void register(ApiServer server) {
        server.route("Members", "sendSmsCode", AccountActs::sendSmsCode);
        server.route("Members", "register", AccountActs::registerUser);
        server.route("Members", "login", AccountActs::login);
        server.route("Members", "resetPassword", AccountActs::resetPassword);
        server.route("api/member", "otherLogin", AccountActs::otherLogin);
    }

    static Reply sendSmsCode(Map<String, String> p, Session s) {
        String phone = p.getOrDefault("phone", "");
        if (!PHONE.matcher(phone).matches()) {
            return Reply.error(Status.FAILED, "手机号格式不正确");
        }
        int type = "2".equals(p.get("type")) ? CODE_RESET : CODE_REGISTER;
        if (type == CODE_RESET && !s.store.byPhone.containsKey(phone)) {
            return Reply.error(Status.FAILED, "该手机号未注册");
        }
        Store.SmsCode c = s.store.sendSmsCode(phone, type);
        JsonObject data = new JsonObject();
        data.addProperty("token", c.token);
        return Reply.ok("验证码已发送", data);
    }

    static Reply registerUser(Map<String, String> p, Session s) {
        String phone = p.getOrDefault("phone", "");
        String password = p.getOrDefault("password", "");
        if (!PHONE.matcher(phone).matches()) {
            return Reply.error(Status.FAILED, "手机号格式不正确");
        }
        if (password.length() < 6 || password.length() > 20) {
            return Reply.error(Status.FAILED, "密码须为6-20位");
        }
        if (s.store.byPhone.containsKey(phone)) {
            return Reply.error(Status.FAILED, "该手机号已注册");
        }
        String bad = s.store.useSmsCode(phone, CODE_REGISTER, p.getOrDefault("code", ""), p.get("verify_token"));
        if (bad != null) {
            return Reply.error(Status.FAILED, bad);
        }
        Store.User u = s.store.newUser(phone, password, p.get("username"));
        return Reply.ok("注册成功", loginJson(s.store, u, s.store.openSession(u)));
    }

    static Reply login(Map<String, String> p, Session s) {
        String phone = p.getOrDefault("phone", "");
        String password = p.getOrDefault("password", "");
        if (phone.isEmpty() && password.isEmpty() && s.isLoggedIn()) {
            return Reply.ok("登录成功", loginJson(s.store, s.user, s.sessionId));
        }
        if (phone.isEmpty() || password.isEmpty()) {
            return Reply.error(Status.FAILED, "请输入账号和密码");
        }
        Store.User u = s.store.byPhone.get(phone);
        if (u == null) {
            return Reply.error(Status.FAILED, "该账号未注册");
        }
        if (!u.password.equals(password)) {
            return Reply.error(Status.FAILED, "密码错误");
        }
        return Reply.ok("登录成功", loginJson(s.store, u, s.store.openSession(u)));
    }

    static Reply resetPassword(Map<String, String> p, Session s) {
        String phone = p.getOrDefault("phone", "");
        String password = p.getOrDefault("password", "");
        Store.User u = s.store.byPhone.get(phone);
        if (u == null) {
            return Reply.error(Status.FAILED, "该手机号未注册");
        }
        if (password.length() < 6 || password.length() > 20) {
            return Reply.error(Status.FAILED, "密码须为6-20位");
        }
        String bad = s.store.useSmsCode(phone, CODE_RESET, p.getOrDefault("code", ""), p.get("verify_token"));
        if (bad != null) {
            return Reply.error(Status.FAILED, bad);
        }
        u.password = password;
        // The old password's sessions end with it.
        s.store.closeSessions(u);
        return Reply.ok("密码重置成功", null);
    }

    /**
     * WeChat sign-in: finds the account by unionid or creates a WeChat-only one. An account with a
     * phone is bound (is_bind 1) and logged in (app_user_info with a new session); a WeChat-only one
     * gets is_bind 0 and the app goes on to bind a phone.
     */
    static Reply otherLogin(Map<String, String> p, Session s) {
        JsonObject info;
        try {
            info = JsonParser.parseString(p.getOrDefault("login_info", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.error(Status.FAILED, "login_info格式错误");
        }
        String unionid = str(info, "unionid");
        if (unionid.isEmpty()) unionid = str(info, "openid");
        if (unionid.isEmpty()) {
            return Reply.error(Status.FAILED, "缺少unionid");
        }
        Store.User u = s.store.byUnionid.get(unionid);
        boolean isNew = u == null;
        if (isNew) {
            u = s.store.newWechatUser(unionid, str(info, "nickname"), str(info, "headimgurl"));
        }
        boolean bound = u.studentId > 0 && !u.phone.isEmpty();
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("is_bind", bound ? 1 : 0);
        userInfo.addProperty("student_id", String.valueOf(u.communityId));
        userInfo.addProperty("is_new", isNew ? "y" : "n");
        userInfo.addProperty("unionid", unionid);
        JsonObject data = new JsonObject();
        data.add("user_info", userInfo);
        if (bound) {
            data.add("app_user_info", loginJson(s.store, u, s.store.openSession(u)));
        }
        return Reply.ok("登录成功", data).flat();
    }

    /** The user's login JSON (Store.userJson) with new web tokens: accesstoken, refreshtoken. */
    static JsonObject loginJson(Store store, Store.User u, String sessionId) {
        JsonObject o = store.userJson(u, sessionId);
        o.addProperty("accesstoken", store.randomHex(16));
        o.addProperty("refreshtoken", store.randomHex(16));
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }
}
