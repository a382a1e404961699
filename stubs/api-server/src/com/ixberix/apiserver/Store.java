// Local stand-in for the learning platform's API server: its in-memory state and seed data.
package com.ixberix.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Users, open sessions and SMS codes, in memory; seed content read from the data folder. Not
 * thread-safe: the server calls it under its own lock.
 */
final class Store {

    /** An account. A WeChat-only account has studentId 0 and lives by its communityId. */
    static final class User {
        int studentId;
        int membersId;
        int uid;
        int communityId;
        String phone = "";
        String password = "";
        String nickname = "";
        String img = "";
        String city = "";
        String email = "";
        String unionid = "";
        String doSubject = "";
    }

    /** A code sent to a phone: type 1 register/bind, 2 reset password. */
    static final class SmsCode {
        final String code;
        final int type;
        final String token;
        final long expiresAt;

        SmsCode(String code, int type, String token, long expiresAt) {
            this.code = code;
            this.type = type;
            this.token = token;
            this.expiresAt = expiresAt;
        }
    }

    static final long SMS_CODE_LIFETIME_MS = 10 * 60 * 1000;

    private final SecureRandom random = new SecureRandom();
    private final Path dataDir;
    private final String baseUrl;

    final Map<Integer, User> byStudentId = new HashMap<>();
    final Map<Integer, User> byCommunityId = new HashMap<>();
    final Map<String, User> byPhone = new HashMap<>();
    final Map<String, User> byUnionid = new HashMap<>();
    /** Open sessions: session_id -> student_id. */
    final Map<String, Integer> sessions = new HashMap<>();
    /** The code last sent to each phone, until it is used or replaced. */
    final Map<String, SmsCode> smsCodes = new HashMap<>();
    /** The code last sent to each phone, kept after use (for tests). */
    final Map<String, String> lastSmsCodes = new HashMap<>();
    /** The event reports taken, each with all the values the app sent. */
    final List<Map<String, String>> events = new ArrayList<>();

    /** Seed content: {project_id: {url, pic_url, isurl}}, {project_id: {"app-list": url}}, the project. */
    final JsonObject splash;
    final JsonObject apps;
    final JsonObject project;

    private int nextStudentId = 100001;
    private int nextCommunityId = 5000001;

    Store(Path dataDir, String baseUrl) {
        this.dataDir = dataDir;
        this.baseUrl = baseUrl;
        splash = read("splash.json").getAsJsonObject();
        apps = read("apps.json").getAsJsonObject();
        project = read("project.json").getAsJsonObject();
        for (JsonElement e : read("users.json").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(o.get("phone").getAsString(), o.get("password").getAsString(),
                    o.has("nickname") ? o.get("nickname").getAsString() : "");
            if (o.has("city")) u.city = o.get("city").getAsString();
            if (o.has("unionid")) bindWechat(u, o.get("unionid").getAsString());
        }
    }

    Path dataDir() {
        return dataDir;
    }

    /** Reads a seed file; "{base}" in its strings becomes this server's URL. */
    private JsonElement read(String name) {
        try {
            String text = Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8);
            return withBase(JsonParser.parseString(text));
        } catch (IOException e) {
            throw new UncheckedIOException("api-server: cannot read seed file " + dataDir.resolve(name), e);
        }
    }

    private JsonElement withBase(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(m -> out.add(m.getKey(), withBase(m.getValue())));
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            e.getAsJsonArray().forEach(x -> out.add(withBase(x)));
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(e.getAsString().replace("{base}", baseUrl));
        }
        return e;
    }

    // ---- users ----

    /** A phone account with a new student id. */
    User newUser(String phone, String password, String nickname) {
        User u = new User();
        u.studentId = nextStudentId++;
        u.membersId = u.studentId;
        u.uid = u.studentId;
        u.phone = phone;
        u.password = password;
        u.nickname = nickname == null || nickname.isEmpty()
                ? "学员" + phone.substring(Math.max(0, phone.length() - 4)) : nickname;
        byStudentId.put(u.studentId, u);
        byPhone.put(phone, u);
        return u;
    }

    /** A WeChat-only account: no phone and no student id yet, only a community id. */
    User newWechatUser(String unionid, String nickname, String img) {
        User u = new User();
        u.nickname = nickname == null ? "" : nickname;
        u.img = img == null ? "" : img;
        bindWechat(u, unionid);
        return u;
    }

    private void bindWechat(User u, String unionid) {
        u.unionid = unionid;
        u.communityId = nextCommunityId++;
        byUnionid.put(unionid, u);
        byCommunityId.put(u.communityId, u);
    }

    /** The app's login JSON of a user (keys of com.belrefen.account.model.User(JSONObject)). */
    JsonObject userJson(User u, String sessionId) {
        JsonObject o = new JsonObject();
        o.addProperty("membersId", u.membersId);
        o.addProperty("studentId", u.studentId);
        o.addProperty("nickname", u.nickname);
        o.addProperty("sessionId", sessionId);
        o.addProperty("uid", u.uid);
        o.addProperty("img", u.img);
        o.addProperty("phone", u.phone);
        o.addProperty("email", u.email);
        o.addProperty("city", u.city);
        o.addProperty("has_phone", u.phone.isEmpty() ? 0 : 1);
        JsonObject other = new JsonObject();
        other.addProperty("do_subject", u.doSubject);
        other.add("no_path_subject", new JsonArray());
        o.add("user_other_data", other);
        return o;
    }

    // ---- sessions ----

    String openSession(User u) {
        String id = randomHex(16);
        sessions.put(id, u.studentId);
        return id;
    }

    void closeSessions(User u) {
        sessions.values().removeIf(sid -> sid == u.studentId);
    }

    /** The user whose open session this is, or null. */
    User sessionUser(String sessionId) {
        Integer sid = sessionId == null ? null : sessions.get(sessionId);
        return sid == null ? null : byStudentId.get(sid);
    }

    // ---- SMS codes ----

    SmsCode sendSmsCode(String phone, int type) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        SmsCode c = new SmsCode(code, type, randomHex(16), System.currentTimeMillis() + SMS_CODE_LIFETIME_MS);
        smsCodes.put(phone, c);
        lastSmsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return c;
    }

    /**
     * Checks and uses up the code last sent to the phone. A verify token, when the request sends
     * one, must be the one the send returned. Returns null when it is good, else the message.
     */
    String useSmsCode(String phone, int type, String code, String verifyToken) {
        SmsCode c = smsCodes.get(phone);
        if (c == null || c.type != type || !c.code.equals(code)) {
            return "验证码错误";
        }
        if (System.currentTimeMillis() > c.expiresAt) {
            smsCodes.remove(phone);
            return "验证码已过期，请重新获取";
        }
        if (verifyToken != null && !verifyToken.isEmpty() && !verifyToken.equals(c.token)) {
            return "验证码错误";
        }
        smsCodes.remove(phone);
        return null;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
