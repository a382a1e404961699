// Local stand-in for the learning platform's API server: profile, phone binding, exam date, study records.
package com.ixberix.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * The account acts after login, as the app's tasks send them (com.belrefen.account.task,
 * account.request, index.request, index.task, share.task.WechatBindTask), with their state: exam
 * dates, uploaded avatars (served at {@code <url>avatars/<name>.jpg}) and study records. Seed:
 * {@code account-study.json} (advised daily study time, exam sessions, other students' study days,
 * the WeChat official account). Times of the study acts are in seconds, the app's records in ms.
 *
 * <pre>
 * apidea/Members act=thirdLogin     unionid, shequn_student_id -> data = login user + is_bind,
 *                                   shequn_student_id, unionid (joins the WeChat account to the user)
 * apidea/Members act=bindPhone      phone, code, verify_token (SMS type 1) -> the user's new phone
 * apidea/Members act=changePassword old_password, new_password
 * apidea/Members act=updateNickname nickname (3-20 characters)          -> data {nickname}
 * apidea/Members act=updateCity     city
 * apidea/Members act=uploadAvatar   avatar (Base64 JPEG)                 -> data {img}
 * apidea/Members act=getExamTime    -> data {exam_times [{start_time, end_time}] (ms), exam_time}
 * apidea/Members act=saveExamTime   exam_time (yyyy-MM-dd)
 * apidea/Members act=saveSubject    do_subject (subject ids "210,211")
 * apidea/DoTime  act=syncStudentDoTime    records (JSON [{type, start, end, duration}], ms) -> data {count}
 * apidea/DoTime  act=getStudentDoTimeInfo -> data {do-list [{todaydate yyyyMMdd, times}] (this week),
 *                                   do-all {times}, advise-time, average-time, max-time, beat (% this week)}
 * apidea/DoTime  act=getStudyTimeRank / getPracticeCountRank  period (yesterday, lastweek, all)
 *                                   -> data [me, then the top 20: {student_id, nickname, avatar, num, ranking}]
 * apidea/Other   act=getWeixinCode  -> data {weixin-code {url, title}}
 * member/api/member/bindPhone       phone, code, verify_token, account_type (register: a new account,
 *                                   login: an existing one by password), password, student_id (the
 *                                   WeChat account's community id), unionid
 *                                   -> status 11999999, data = login user + is_bind, shequn_student_id, unionid
 * member/api/member/gdaccount-bind-wchat  student_id (community id), gd_student_id, apidea_session_id
 * </pre>
 */
final class ProfileActs {
    /** The member service's success status for bindPhone, as MobileBindFragment reads it. */
    static final int BIND_OK = 11999999;
    private static final Pattern PHONE = Pattern.compile("^1[0-9]{10}$");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final int RANK_SIZE = 20;

    private final ZoneId zone = ZoneId.systemDefault();
    private final JsonObject seed;
    /** Uploaded avatars by file name; read by the HTTP threads outside the store's lock. */
    private final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    private int nextAvatar = 1;
    private final Map<Integer, String> examDates = new HashMap<>();
    /** Study per student and day: {seconds, practice sessions}. Seed students and app users alike. */
    private final Map<Integer, Map<LocalDate, long[]>> days = new HashMap<>();
    /** The records already taken, "start-type" per student, so a record sent twice counts once. */
    private final Map<Integer, Set<String>> taken = new HashMap<>();
    /** Seed students: id -> {nickname, avatar}. */
    private final Map<Integer, String[]> seedStudents = new HashMap<>();

    private ProfileActs(Store store) {
        try {
            seed = JsonParser.parseString(Files.readString(store.dataDir().resolve("account-study.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("api-server: cannot read seed file account-study.json", e);
        }
        LocalDate today = LocalDate.now(zone);
        for (JsonElement e : seed.getAsJsonArray("students")) {
            JsonObject o = e.getAsJsonObject();
            int id = o.get("student_id").getAsInt();
            seedStudents.put(id, new String[]{o.get("nickname").getAsString(), o.get("avatar").getAsString()});
            for (JsonElement d : o.getAsJsonArray("days")) {
                JsonObject day = d.getAsJsonObject();
                add(id, today.minusDays(day.get("days_ago").getAsInt()), day.get("seconds").getAsLong(),
                        day.get("practices").getAsInt());
            }
        }
    }

    static void register(ApiServer server, Store store, HttpServer http) {
        ProfileActs acts = new ProfileActs(store);
        server.route("Members", "thirdLogin", acts::thirdLogin);
        server.route("Members", "bindPhone", acts::changePhone);
        server.route("Members", "changePassword", acts::changePassword);
        server.route("Members", "updateNickname", acts::updateNickname);
        server.route("Members", "updateCity", acts::updateCity);
        server.route("Members", "uploadAvatar", acts::uploadAvatar);
        server.route("Members", "getExamTime", acts::examTimes);
        server.route("Members", "saveExamTime", acts::saveExamTime);
        server.route("Members", "saveSubject", acts::saveSubject);
        server.route("DoTime", "syncStudentDoTime", acts::syncRecords);
        server.route("DoTime", "getStudentDoTimeInfo", acts::studyInfo);
        server.route("DoTime", "getStudyTimeRank", (p, s) -> acts.rank(p, s, 0));
        server.route("DoTime", "getPracticeCountRank", (p, s) -> acts.rank(p, s, 1));
        server.route("Other", "getWeixinCode", acts::weixinCode);
        server.route("api/member", "bindPhone", acts::bindWechatPhone);
        server.route("api/member", "gdaccount-bind-wchat", acts::bindWechat);
        http.createContext("/avatars/", acts::serveAvatar);
    }

    // ---- WeChat and phone binding ----

    /** Joins the WeChat account of a phone user after a WeChat sign-in; answers the user with tokens. */
    Reply thirdLogin(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        Store.User wechat = wechatAccount(s.store, p.get("shequn_student_id"), p.get("unionid"));
        if (wechat != null) {
            String bad = canLink(s.user, wechat);
            if (bad != null) {
                return Reply.error(Status.FAILED, bad);
            }
            link(s.store, s.user, wechat);
        }
        return Reply.ok("登录成功", boundJson(s.store, s.user, s.sessionId));
    }

    /**
     * Page "bind phone" after a WeChat sign-in: a new phone account (register, with its SMS code) or
     * an existing one (login, by password) takes the WeChat account and is logged in.
     */
    Reply bindWechatPhone(Map<String, String> p, Session s) {
        Store store = s.store;
        String phone = p.getOrDefault("phone", "");
        String password = p.getOrDefault("password", "");
        Store.User wechat = wechatAccount(store, p.get("student_id"), p.get("unionid"));
        Store.User u;
        if ("login".equals(p.get("account_type"))) {
            u = store.byPhone.get(phone);
            if (u == null) {
                return Reply.error(Status.FAILED, "该手机号未注册");
            }
            if (!u.password.equals(password)) {
                return Reply.error(Status.FAILED, "密码错误");
            }
            String bad = wechat == null ? null : canLink(u, wechat);
            if (bad != null) {
                return Reply.error(Status.FAILED, bad);
            }
        } else {
            if (!PHONE.matcher(phone).matches()) {
                return Reply.error(Status.FAILED, "手机号格式不正确");
            }
            if (password.length() < 6 || password.length() > 20) {
                return Reply.error(Status.FAILED, "密码须为6-20位");
            }
            if (store.byPhone.containsKey(phone)) {
                return Reply.error(Status.FAILED, "该手机号已注册，请用澜舟用户登录绑定");
            }
            if (wechat != null && wechat.studentId > 0) {
                return Reply.error(Status.FAILED, "该微信已绑定其他账号");
            }
            String bad = store.useSmsCode(phone, AccountActs.CODE_REGISTER, p.getOrDefault("code", ""),
                    p.get("verify_token"));
            if (bad != null) {
                return Reply.error(Status.FAILED, bad);
            }
            u = store.newUser(phone, password, wechat == null ? "" : wechat.nickname);
        }
        if (wechat != null) {
            link(store, u, wechat);
        }
        return new Reply(BIND_OK, "绑定成功", boundJson(store, u, store.openSession(u)));
    }

    /** WechatAuthHandler: the logged-in app user (gd_student_id) takes a WeChat account. */
    Reply bindWechat(Map<String, String> p, Session s) {
        Store.User app = s.store.sessionUser(p.get("apidea_session_id"));
        if (app == null || !String.valueOf(app.studentId).equals(p.get("gd_student_id"))) {
            return Reply.error(Status.SESSION_EXPIRED, "登录已过期，请重新登录");
        }
        Store.User wechat = wechatAccount(s.store, p.get("student_id"), null);
        if (wechat == null) {
            return Reply.error(Status.FAILED, "微信账号不存在");
        }
        String bad = canLink(app, wechat);
        if (bad != null) {
            return Reply.error(Status.FAILED, bad);
        }
        link(s.store, app, wechat);
        return Reply.ok("绑定成功", null);
    }

    /** Moves the logged-in account to a new phone, proven by an SMS code. */
    Reply changePhone(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        String phone = p.getOrDefault("phone", "");
        if (!PHONE.matcher(phone).matches()) {
            return Reply.error(Status.FAILED, "手机号格式不正确");
        }
        if (phone.equals(s.user.phone)) {
            return Reply.error(Status.FAILED, "新手机号与当前手机号相同");
        }
        if (s.store.byPhone.containsKey(phone)) {
            return Reply.error(Status.FAILED, "该手机号已被其他账号使用");
        }
        String bad = s.store.useSmsCode(phone, AccountActs.CODE_REGISTER, p.getOrDefault("code", ""),
                p.get("verify_token"));
        if (bad != null) {
            return Reply.error(Status.FAILED, bad);
        }
        s.store.byPhone.remove(s.user.phone);
        s.user.phone = phone;
        s.store.byPhone.put(phone, s.user);
        JsonObject data = new JsonObject();
        data.addProperty("phone", phone);
        return Reply.ok("手机号绑定成功", data);
    }

    /** The WeChat account by community id, else by unionid; null when neither names one. */
    private static Store.User wechatAccount(Store store, String communityId, String unionid) {
        if (communityId != null && communityId.matches("[0-9]{1,9}")) {
            Store.User u = store.byCommunityId.get(Integer.parseInt(communityId));
            if (u != null) {
                return u;
            }
        }
        return unionid == null || unionid.isEmpty() ? null : store.byUnionid.get(unionid);
    }

    /** Why the app account can't take the WeChat account, or null when it can (or has it). */
    private static String canLink(Store.User app, Store.User wechat) {
        if (wechat == app) {
            return null;
        }
        if (wechat.studentId > 0) {
            return "该微信已绑定其他账号";
        }
        if (!app.unionid.isEmpty()) {
            return "该账号已绑定其他微信";
        }
        return null;
    }

    /** The WeChat-only account becomes part of the app account (checked with canLink first). */
    private static void link(Store store, Store.User app, Store.User wechat) {
        if (wechat == app) {
            return;
        }
        app.unionid = wechat.unionid;
        app.communityId = wechat.communityId;
        if (app.img.isEmpty()) {
            app.img = wechat.img;
        }
        store.byUnionid.put(app.unionid, app);
        store.byCommunityId.put(app.communityId, app);
    }

    private static JsonObject boundJson(Store store, Store.User u, String sessionId) {
        JsonObject o = AccountActs.loginJson(store, u, sessionId);
        o.addProperty("is_bind", u.communityId > 0 ? 1 : 0);
        o.addProperty("shequn_student_id", u.communityId > 0 ? String.valueOf(u.communityId) : "");
        o.addProperty("unionid", u.unionid);
        return o;
    }

    // ---- profile ----

    Reply changePassword(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        String old = p.getOrDefault("old_password", "");
        String now = p.getOrDefault("new_password", "");
        if (!s.user.password.equals(old)) {
            return Reply.error(Status.FAILED, "原密码错误");
        }
        if (now.length() < 6 || now.length() > 20) {
            return Reply.error(Status.FAILED, "密码须为6-20位");
        }
        if (now.equals(old)) {
            return Reply.error(Status.FAILED, "新密码不能与原密码相同");
        }
        s.user.password = now;
        return Reply.ok("密码修改成功", null);
    }

    Reply updateNickname(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        String nickname = p.getOrDefault("nickname", "");
        if (nickname.trim().isEmpty() || nickname.length() < 3 || nickname.length() > 20) {
            return Reply.error(Status.FAILED, "昵称须为3-20个字符");
        }
        s.user.nickname = nickname;
        JsonObject data = new JsonObject();
        data.addProperty("nickname", nickname);
        return Reply.ok("昵称修改成功", data);
    }

    Reply updateCity(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        String city = p.getOrDefault("city", "").trim();
        if (city.isEmpty() || city.length() > 20) {
            return Reply.error(Status.FAILED, "请选择城市");
        }
        s.user.city = city;
        return Reply.ok("城市修改成功", null);
    }

    /** Stores the JPEG (at most 2 MB) and makes it the user's picture. */
    Reply uploadAvatar(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        byte[] jpeg;
        try {
            jpeg = Base64.getDecoder().decode(p.getOrDefault("avatar", ""));
        } catch (IllegalArgumentException e) {
            return Reply.error(Status.FAILED, "图片格式错误");
        }
        if (jpeg.length < 4 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
            return Reply.error(Status.FAILED, "请上传JPEG图片");
        }
        if (jpeg.length > 2 * 1024 * 1024) {
            return Reply.error(Status.FAILED, "图片不能超过2MB");
        }
        String name = s.user.studentId + "-" + nextAvatar++ + ".jpg";
        avatars.put(name, jpeg);
        s.user.img = s.baseUrl + "avatars/" + name;
        JsonObject data = new JsonObject();
        data.addProperty("img", s.user.img);
        return Reply.ok("头像上传成功", data);
    }

    private void serveAvatar(HttpExchange ex) throws IOException {
        try (ex) {
            String name = ex.getRequestURI().getPath().substring("/avatars/".length());
            byte[] jpeg = avatars.get(name);
            if (jpeg == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, jpeg.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(jpeg);
            }
        }
    }

    // ---- exam date and subjects ----

    /** The exam sessions of the seed that have not ended, at most four, and the user's choice. */
    Reply examTimes(Map<String, String> p, Session s) {
        LocalDate today = LocalDate.now(zone);
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("exam_times")) {
            LocalDate start = LocalDate.parse(e.getAsJsonObject().get("start").getAsString());
            LocalDate end = LocalDate.parse(e.getAsJsonObject().get("end").getAsString());
            if (end.isBefore(today) || list.size() >= 4) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("start_time", start.atStartOfDay(zone).toInstant().toEpochMilli());
            o.addProperty("end_time", end.atStartOfDay(zone).toInstant().toEpochMilli());
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("exam_times", list);
        data.addProperty("exam_time", s.isLoggedIn() ? examDates.getOrDefault(s.user.studentId, "") : "");
        return Reply.ok("成功", data);
    }

    Reply saveExamTime(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        String date = p.getOrDefault("exam_time", "");
        try {
            LocalDate.parse(date);
        } catch (DateTimeParseException e) {
            return Reply.error(Status.FAILED, "考试时间格式错误");
        }
        examDates.put(s.user.studentId, date);
        return Reply.ok("保存成功", null);
    }

    /** The subjects must be the project's own. */
    Reply saveSubject(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        String ids = p.getOrDefault("do_subject", "");
        Set<String> known = new HashSet<>();
        for (JsonElement e : s.store.project.getAsJsonArray("subjects")) {
            known.add(e.getAsJsonObject().get("id").getAsString());
        }
        if (ids.isEmpty()) {
            return Reply.error(Status.FAILED, "请选择科目");
        }
        for (String id : ids.split(",")) {
            if (!known.contains(id)) {
                return Reply.error(Status.FAILED, "科目不存在: " + id);
            }
        }
        s.user.doSubject = ids;
        return Reply.ok("保存成功", null);
    }

    // ---- study records and statistics ----

    /** Takes the device's study records: each counts once, on the day it started. */
    Reply syncRecords(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        JsonArray records;
        try {
            records = JsonParser.parseString(p.getOrDefault("records", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            return Reply.error(Status.FAILED, "records格式错误");
        }
        Set<String> seen = taken.computeIfAbsent(s.user.studentId, k -> new HashSet<>());
        int count = 0;
        for (JsonElement e : records) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject r = e.getAsJsonObject();
            long start = r.has("start") ? r.get("start").getAsLong() : 0;
            long end = r.has("end") ? r.get("end").getAsLong() : 0;
            long duration = r.has("duration") ? r.get("duration").getAsLong() : end - start;
            int type = r.has("type") ? r.get("type").getAsInt() : 0;
            if (start <= 0 || end <= start || duration <= 0 || duration > end - start
                    || !seen.add(start + "-" + type)) {
                continue;
            }
            LocalDate day = Instant.ofEpochMilli(start).atZone(zone).toLocalDate();
            add(s.user.studentId, day, duration / 1000, type == 1 ? 1 : 0);
            count++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", count);
        return Reply.ok("同步成功", data);
    }

    /** This week's study days of the user, with the advised and the average daily time. */
    Reply studyInfo(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        int me = s.user.studentId;
        LocalDate today = LocalDate.now(zone);
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        Map<LocalDate, long[]> mine = days.getOrDefault(me, new HashMap<>());
        JsonArray list = new JsonArray();
        long weekMax = 0;
        for (int i = 0; i < 7; i++) {
            long[] d = mine.get(monday.plusDays(i));
            if (d != null && d[0] > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("todaydate", monday.plusDays(i).format(DAY));
                o.addProperty("times", d[0]);
                list.add(o);
                weekMax = Math.max(weekMax, d[0]);
            }
        }
        int advise = seed.get("advise_time").getAsInt();
        // Average daily time of the last seven days over the students who studied in them.
        long lastWeek = 0;
        int students = 0;
        for (Integer id : days.keySet()) {
            long sum = total(id, today.minusDays(6), today, 0);
            if (sum > 0) {
                lastWeek += sum;
                students++;
            }
        }
        int average = students == 0 ? 0 : (int) (lastWeek / students / 7);
        // The share of this week's other students with less study time this week than the user.
        long myWeek = total(me, monday, today, 0);
        int others = 0;
        int below = 0;
        for (Integer id : days.keySet()) {
            long sum = total(id, monday, today, 0);
            if (id != me && sum > 0) {
                others++;
                if (sum < myWeek) {
                    below++;
                }
            }
        }
        long top = Math.max(weekMax, Math.max(advise, average));
        JsonObject all = new JsonObject();
        all.addProperty("times", total(me, null, null, 0));
        JsonObject data = new JsonObject();
        data.add("do-list", list);
        data.add("do-all", all);
        data.addProperty("advise-time", advise);
        data.addProperty("average-time", average);
        data.addProperty("max-time", Math.max(7200, (top + 1799) / 1800 * 1800));
        data.addProperty("beat", others == 0 ? 0 : below * 100 / others);
        return Reply.ok("成功", data);
    }

    /**
     * The ranking of study time (what 0, seconds) or practice sessions (what 1) for yesterday, last
     * week (Monday to Sunday) or all time: the user first, then the top 20 of those above 0.
     */
    Reply rank(Map<String, String> p, Session s, int what) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        LocalDate today = LocalDate.now(zone);
        LocalDate from = null;
        LocalDate to = null;
        String period = p.getOrDefault("period", "all");
        if ("yesterday".equals(period)) {
            from = today.minusDays(1);
            to = from;
        } else if ("lastweek".equals(period)) {
            from = today.with(DayOfWeek.MONDAY).minusWeeks(1);
            to = from.plusDays(6);
        } else if (!"all".equals(period)) {
            return Reply.error(Status.FAILED, "period错误");
        }
        Map<Integer, Long> nums = new TreeMap<>();
        for (Integer id : days.keySet()) {
            long n = total(id, from, to, what);
            if (n > 0) {
                nums.put(id, n);
            }
        }
        List<Integer> order = new ArrayList<>(nums.keySet());
        order.sort((a, b) -> Long.compare(nums.get(b), nums.get(a)));
        int me = s.user.studentId;
        JsonArray data = new JsonArray();
        data.add(rankEntry(s.store, me, nums.getOrDefault(me, 0L), order.indexOf(me) + 1));
        for (int i = 0; i < order.size() && i < RANK_SIZE; i++) {
            data.add(rankEntry(s.store, order.get(i), nums.get(order.get(i)), i + 1));
        }
        return Reply.ok("成功", data);
    }

    private JsonObject rankEntry(Store store, int id, long num, int ranking) {
        JsonObject o = new JsonObject();
        Store.User u = store.byStudentId.get(id);
        String[] seedStudent = seedStudents.get(id);
        o.addProperty("student_id", id);
        o.addProperty("nickname", u != null ? u.nickname : seedStudent != null ? seedStudent[0] : "");
        o.addProperty("avatar", u != null ? u.img : seedStudent != null ? seedStudent[1] : "");
        o.addProperty("num", num);
        o.addProperty("ranking", ranking);
        return o;
    }

    private void add(int studentId, LocalDate day, long seconds, int practices) {
        long[] d = days.computeIfAbsent(studentId, k -> new HashMap<>()).computeIfAbsent(day, k -> new long[2]);
        d[0] += seconds;
        d[1] += practices;
    }

    /** A student's seconds (what 0) or practice sessions (what 1) from..to (null: no bound). */
    private long total(int studentId, LocalDate from, LocalDate to, int what) {
        long sum = 0;
        for (Map.Entry<LocalDate, long[]> e : days.getOrDefault(studentId, new HashMap<>()).entrySet()) {
            if ((from == null || !e.getKey().isBefore(from)) && (to == null || !e.getKey().isAfter(to))) {
                sum += e.getValue()[what];
            }
        }
        return sum;
    }

    // ---- WeChat official account ----

    Reply weixinCode(Map<String, String> p, Session s) {
        JsonObject code = seed.getAsJsonObject("weixin_code");
        JsonObject o = new JsonObject();
        o.addProperty("url", s.baseUrl + "static/" + code.get("image").getAsString());
        o.addProperty("title", code.get("title").getAsString());
        JsonObject data = new JsonObject();
        data.add("weixin-code", o);
        return Reply.ok("成功", data);
    }
}
