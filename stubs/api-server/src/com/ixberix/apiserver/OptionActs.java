// Local stand-in for the learning platform's API server: sign-in, word of the day, coupons, gifts and invites, settings, feedback and system messages.
package com.ixberix.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The acts of the option, setting and index screens, as their tasks send and read them. Seed
 * content is in {@code option.json}; days in it are offsets from today, so the calendar, coupons
 * and records stay current. State (sign-ins, likes, feedback, conversions, push setting, messages
 * read) is kept per account phone, in memory.
 *
 * <pre>
 * apidea/Sign     act=getSignInfo   -> data {cont_sign, count_sign, is_sign}
 * apidea/Sign     act=signIn        -> data {sign, coin_num, coin_msg, coin_get}; once a day, a
 *                                      second sign-in the same day is refused (103)
 * apidea/Sign     act=getEmblemInfo -> data {emblem_info: [{name, need_days, is_get, g_pic, n_pic}],
 *                                      emblem_wall_url}; an emblem is got at need_days sign-ins
 * apidea/Other    act=calender      start_month, end_month (yyyyMMdd, end excluded) -> data
 *                                      {sign_info: {sign_list: [{today: yyyy-MM-dd}], first_sign},
 *                                      activity_info: {activity_list: [{act_date: yyyyMMdd,
 *                                      act_name, act_url, start_time, end_time}], last_activity}}
 * apidea/OneWord  act=getOneWord    -> data {id, content, like_num, is_like}, one word a day
 * apidea/OneWord  act=likeIt        word_id -> one like per account and word
 * apidea/RedEnvelope act=userCouponList -> data [{keycode, starttime, endtime, offerprice,
 *                                      needPrice, yhmode, projDesc, istimevalid, usecnt}]
 * apidea/Gift     act=getGiftInfo   -> data {reg_num, gift_list: [{gift_id, gift_name, need_num,
 *                                      status: 1 can be converted now}], record_list: [{version,
 *                                      gift_name, get_time}]}
 * apidea/Gift     act=convertGift   gift_id -> needs need_num invited students, once per gift
 * apidea/ShareReg act=getShareRegList -> data {reg_num, list: [{phone, reg_time}]}, newest first
 * apidea/Other    act=getPhone      -> data "hotline"
 * apidea/Set      act=livePushSet   setval (2 on, 1 off) -> {status, desc} (flat)
 * apidea/Set      act=fankuiList    page_num -> data [{id, content, ret, stat, stime}], 10 a
 *                                      page from the latest, oldest first; stat 1 waiting, 2 answered
 * apidea/Set      act=fankui        content, phoneModel, version -> an empty content is refused
 * apidea/Other    act=getSysMsgList -> data [{id, title, content, date, readed}], newest first
 * apidea/Other    act=readSysMsg    id -> marks the message read
 * apidea/Other    act=getZixunList  -> data [{title, detail, litpic}], newest first
 * mp/privacyPolicy, mp/usageProtocol, mp/permission (GET) -> the pages in static/option_*.html
 * apidea/Sign?act=getSignRule (GET, the rule page)  -> static/option_sign_rule.html
 * </pre>
 * Times are in seconds. Everything but getOneWord, getPhone, livePushSet and getZixunList needs
 * a login.
 */
final class OptionActs {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MONTH_KEY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final int FEEDBACK_PAGE = 10;

    /** One feedback message and its answer. */
    static final class Feedback {
        int id;
        String content;
        String answer;
        int stat;
        long time;
    }

    /** What one account has done here. */
    static final class State {
        final TreeSet<LocalDate> signs = new TreeSet<>();
        int coins;
        final Set<Integer> likedWords = new HashSet<>();
        final List<Feedback> feedback = new ArrayList<>();
        final Set<Integer> convertedGifts = new HashSet<>();
        final List<JsonObject> giftRecords = new ArrayList<>();
        final Set<Integer> readMessages = new HashSet<>();
        String pushSet = "2";
    }

    private JsonObject seed;
    private final Map<String, State> states = new HashMap<>();
    private final Map<Integer, Integer> wordLikes = new HashMap<>();
    private int nextFeedbackId = 1;

    private OptionActs() {
    }

    static void register(ApiServer server, HttpServer http) {
        OptionActs acts = new OptionActs();
        http.createContext("/mp/privacyPolicy", ex -> page(ex, "option_privacy_policy.html"));
        http.createContext("/mp/usageProtocol", ex -> page(ex, "option_usage_protocol.html"));
        http.createContext("/mp/permission", ex -> page(ex, "option_permission.html"));
        // The sign rule page: a GET of Sign with act=getSignRule and the app's own fixed page token,
        // not a buildToken one; the other Sign acts go on to the server's dispatch.
        http.createContext("/apidea/Sign", ex -> {
            if (("&" + ex.getRequestURI().getRawQuery() + "&").contains("&act=getSignRule&")) {
                page(ex, "option_sign_rule.html");
            } else {
                server.exchange(ex);
            }
        });
        server.route("Sign", "getSignInfo", (p, s) -> acts.load(s).signInfo(s));
        server.route("Sign", "signIn", (p, s) -> acts.load(s).signIn(s));
        server.route("Sign", "getEmblemInfo", (p, s) -> acts.load(s).emblems(s));
        server.route("Other", "calender", (p, s) -> acts.load(s).calendar(p, s));
        server.route("OneWord", "getOneWord", (p, s) -> acts.load(s).oneWord(s));
        server.route("OneWord", "likeIt", (p, s) -> acts.load(s).likeWord(p, s));
        server.route("RedEnvelope", "userCouponList", (p, s) -> acts.load(s).coupons(s));
        server.route("Gift", "getGiftInfo", (p, s) -> acts.load(s).giftInfo(s));
        server.route("Gift", "convertGift", (p, s) -> acts.load(s).convertGift(p, s));
        server.route("ShareReg", "getShareRegList", (p, s) -> acts.load(s).shareRegList(s));
        server.route("Other", "getPhone", (p, s) -> acts.load(s).phone());
        server.route("Set", "livePushSet", (p, s) -> acts.load(s).livePushSet(p, s));
        server.route("Set", "fankuiList", (p, s) -> acts.load(s).feedbackList(p, s));
        server.route("Set", "fankui", (p, s) -> acts.load(s).feedback(p, s));
        server.route("Other", "getSysMsgList", (p, s) -> acts.load(s).sysMessages(s));
        server.route("Other", "readSysMsg", (p, s) -> acts.load(s).readSysMessage(p, s));
        server.route("Other", "getZixunList", (p, s) -> acts.load(s).zixunList());
    }

    // ---- sign-in ----

    Reply signInfo(Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        State st = state(s);
        JsonObject data = new JsonObject();
        data.addProperty("cont_sign", continuousDays(st));
        data.addProperty("count_sign", st.signs.size());
        data.addProperty("is_sign", st.signs.contains(today()) ? 1 : 0);
        return Reply.ok("成功", data);
    }

    Reply signIn(Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        State st = state(s);
        if (st.signs.contains(today())) {
            return Reply.error(Status.FAILED, "今天已经签到过了，明天再来吧");
        }
        st.signs.add(today());
        int days = continuousDays(st);
        JsonObject rule = seed.getAsJsonObject("sign");
        int get = rule.get("coin_per_day").getAsInt();
        if (days % 7 == 0) {
            get += rule.get("week_bonus").getAsInt();
        }
        st.coins += get;
        JsonObject data = new JsonObject();
        data.addProperty("sign", 1);
        data.addProperty("coin_num", String.valueOf(st.coins));
        data.addProperty("coin_msg", "已连续签到" + days + "天");
        data.addProperty("coin_get", String.valueOf(get));
        return Reply.ok("签到成功", data);
    }

    Reply emblems(Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        int count = state(s).signs.size();
        JsonObject rule = seed.getAsJsonObject("sign");
        JsonArray list = new JsonArray();
        for (JsonElement e : rule.getAsJsonArray("emblems")) {
            JsonObject emblem = e.getAsJsonObject().deepCopy();
            emblem.addProperty("is_get", count >= emblem.get("need_days").getAsInt() ? 1 : 0);
            list.add(emblem);
        }
        JsonObject data = new JsonObject();
        data.add("emblem_info", list);
        data.addProperty("emblem_wall_url", rule.get("emblem_wall_url").getAsString());
        return Reply.ok("成功", data);
    }

    Reply calendar(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        LocalDate start;
        LocalDate end;
        try {
            start = LocalDate.parse(p.getOrDefault("start_month", ""), MONTH_KEY);
            end = LocalDate.parse(p.getOrDefault("end_month", ""), MONTH_KEY);
        } catch (RuntimeException e) {
            return Reply.error(Status.FAILED, "日期格式错误");
        }
        State st = state(s);
        JsonObject signInfo = new JsonObject();
        JsonArray signList = new JsonArray();
        for (LocalDate d : st.signs.subSet(start, end)) {
            signList.add(day(d));
        }
        signInfo.add("sign_list", signList);
        if (!st.signs.isEmpty()) {
            signInfo.add("first_sign", day(st.signs.first()));
        }
        JsonObject activityInfo = new JsonObject();
        JsonArray activityList = new JsonArray();
        JsonObject last = null;
        for (JsonElement e : seed.getAsJsonArray("activities")) {
            JsonObject a = activity(e.getAsJsonObject());
            LocalDate d = LocalDate.parse(a.get("act_date").getAsString(), MONTH_KEY);
            if (!d.isBefore(start) && d.isBefore(end)) {
                activityList.add(a);
            }
            if (last == null || a.get("act_date").getAsString().compareTo(last.get("act_date").getAsString()) > 0) {
                last = a;
            }
        }
        activityInfo.add("activity_list", activityList);
        if (last != null) {
            activityInfo.add("last_activity", last);
        }
        JsonObject data = new JsonObject();
        data.add("sign_info", signInfo);
        data.add("activity_info", activityInfo);
        return Reply.ok("成功", data);
    }

    // ---- word of the day ----

    Reply oneWord(Session s) {
        JsonObject word = todaysWord();
        int id = word.get("id").getAsInt();
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("content", word.get("content").getAsString());
        data.addProperty("like_num", likes(word));
        data.addProperty("is_like", s.isLoggedIn() && state(s).likedWords.contains(id) ? 1 : 0);
        return Reply.ok("成功", data);
    }

    Reply likeWord(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        JsonObject word = null;
        for (JsonElement e : seed.getAsJsonArray("words")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(p.get("word_id"))) {
                word = e.getAsJsonObject();
            }
        }
        if (word == null) {
            return Reply.error(Status.FAILED, "该句子不存在");
        }
        int id = word.get("id").getAsInt();
        if (!state(s).likedWords.add(id)) {
            return Reply.error(Status.FAILED, "您已经点过赞了");
        }
        wordLikes.merge(id, 1, Integer::sum);
        JsonObject data = new JsonObject();
        data.addProperty("like_num", likes(word));
        return Reply.ok("点赞成功", data);
    }

    // ---- coupons, gifts and invites ----

    Reply coupons(Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        long now = System.currentTimeMillis() / 1000;
        JsonArray list = new JsonArray();
        for (JsonElement e : forPhone("coupons", s)) {
            JsonObject c = e.getAsJsonObject();
            long startTime = seconds(today().plusDays(c.get("start_offset_days").getAsInt()));
            long endTime = seconds(today().plusDays(c.get("end_offset_days").getAsInt() + 1)) - 1;
            JsonObject o = new JsonObject();
            o.addProperty("keycode", c.get("keycode").getAsString());
            o.addProperty("starttime", startTime);
            o.addProperty("endtime", endTime);
            o.addProperty("offerprice", c.get("offerprice").getAsInt());
            o.addProperty("needPrice", c.get("needPrice").getAsInt());
            o.addProperty("yhmode", c.get("yhmode").getAsString());
            o.addProperty("projDesc", c.get("projDesc").getAsString());
            o.addProperty("istimevalid", now >= startTime && now <= endTime ? 1 : 0);
            o.addProperty("usecnt", c.get("usecnt").getAsInt());
            list.add(o);
        }
        return Reply.ok("成功", list);
    }

    Reply giftInfo(Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        State st = state(s);
        int regNum = forPhone("invites", s).size();
        JsonArray gifts = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("gifts")) {
            JsonObject g = e.getAsJsonObject();
            int id = g.get("gift_id").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("gift_id", id);
            o.addProperty("gift_name", g.get("gift_name").getAsString());
            o.addProperty("need_num", g.get("need_num").getAsInt());
            o.addProperty("status", !st.convertedGifts.contains(id) && regNum >= g.get("need_num").getAsInt() ? 1 : 0);
            gifts.add(o);
        }
        JsonArray records = new JsonArray();
        for (int i = st.giftRecords.size() - 1; i >= 0; i--) {
            records.add(st.giftRecords.get(i).deepCopy());
        }
        JsonObject data = new JsonObject();
        data.addProperty("reg_num", regNum);
        data.add("gift_list", gifts);
        data.add("record_list", records);
        return Reply.ok("成功", data);
    }

    Reply convertGift(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        JsonObject gift = null;
        for (JsonElement e : seed.getAsJsonArray("gifts")) {
            if (e.getAsJsonObject().get("gift_id").getAsString().equals(p.get("gift_id"))) {
                gift = e.getAsJsonObject();
            }
        }
        if (gift == null) {
            return Reply.error(Status.FAILED, "该礼品不存在");
        }
        State st = state(s);
        int id = gift.get("gift_id").getAsInt();
        if (st.convertedGifts.contains(id)) {
            return Reply.error(Status.FAILED, "该礼品已经兑换过了");
        }
        int missing = gift.get("need_num").getAsInt() - forPhone("invites", s).size();
        if (missing > 0) {
            return Reply.error(Status.FAILED, "还需邀请" + missing + "位好友注册才能兑换");
        }
        st.convertedGifts.add(id);
        st.giftRecords.add(giftRecord(gift.get("version").getAsString(), gift.get("gift_name").getAsString(),
                System.currentTimeMillis() / 1000));
        return Reply.ok("兑换成功", null);
    }

    Reply shareRegList(Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        JsonArray list = new JsonArray();
        List<JsonObject> invites = new ArrayList<>();
        forPhone("invites", s).forEach(e -> invites.add(e.getAsJsonObject()));
        invites.sort((a, b) -> Integer.compare(a.get("days_ago").getAsInt(), b.get("days_ago").getAsInt()));
        for (JsonObject i : invites) {
            JsonObject o = new JsonObject();
            o.addProperty("phone", i.get("phone").getAsString());
            o.addProperty("reg_time", System.currentTimeMillis() / 1000 - i.get("days_ago").getAsLong() * 86400);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("reg_num", list.size());
        data.add("list", list);
        return Reply.ok("成功", data);
    }

    // ---- settings and feedback ----

    Reply phone() {
        return Reply.ok("成功", new JsonPrimitive(seed.get("hotline").getAsString()));
    }

    Reply livePushSet(Map<String, String> p, Session s) {
        String value = p.getOrDefault("setval", "");
        if (!value.equals("1") && !value.equals("2")) {
            return Reply.error(Status.FAILED, "参数错误");
        }
        if (s.isLoggedIn()) {
            state(s).pushSet = value;
        }
        JsonObject data = new JsonObject();
        data.addProperty("desc", value.equals("2") ? "已开启直播提醒" : "已关闭直播提醒");
        return Reply.ok("设置成功", data).flat();
    }

    Reply feedbackList(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        int page = parseInt(p.get("page_num"), 1);
        List<Feedback> all = state(s).feedback;
        JsonArray list = new JsonArray();
        // Page 1 is the latest ten (the app asks page 1 again on each refresh), oldest first.
        int end = all.size() - (Math.max(1, page) - 1) * FEEDBACK_PAGE;
        for (int i = Math.max(0, end - FEEDBACK_PAGE); i < end; i++) {
            Feedback f = all.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(f.id));
            o.addProperty("content", f.content);
            o.addProperty("ret", f.answer);
            o.addProperty("stat", String.valueOf(f.stat));
            o.addProperty("stime", f.time);
            list.add(o);
        }
        return Reply.ok(list.size() == 0 ? "没有更多反馈记录了" : "成功", list);
    }

    Reply feedback(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            return Reply.error(Status.FAILED, "反馈内容不能为空");
        }
        if (content.length() > 500) {
            return Reply.error(Status.FAILED, "反馈内容不能超过500字");
        }
        state(s).feedback.add(feedback(content, "", 1, System.currentTimeMillis() / 1000));
        return Reply.ok("提交成功，感谢您的反馈", null);
    }

    // ---- system messages ----

    Reply sysMessages(Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        State st = state(s);
        List<JsonObject> messages = new ArrayList<>();
        seed.getAsJsonArray("sys_messages").forEach(e -> messages.add(e.getAsJsonObject()));
        messages.sort((a, b) -> Integer.compare(a.get("days_ago").getAsInt(), b.get("days_ago").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject m : messages) {
            int id = m.get("id").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("title", m.get("title").getAsString());
            o.addProperty("content", m.get("content").getAsString());
            o.addProperty("date", today().minusDays(m.get("days_ago").getAsInt()).format(DAY));
            o.addProperty("readed", st.readMessages.contains(id));
            list.add(o);
        }
        return Reply.ok("成功", list);
    }

    Reply readSysMessage(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        for (JsonElement e : seed.getAsJsonArray("sys_messages")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(p.get("id"))) {
                state(s).readMessages.add(e.getAsJsonObject().get("id").getAsInt());
                return Reply.ok("成功", null);
            }
        }
        return Reply.error(Status.FAILED, "该消息不存在");
    }

    // ---- news ----

    Reply zixunList() {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("zixun")) {
            JsonObject z = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("title", z.get("title").getAsString());
            o.addProperty("detail", z.get("detail").getAsString());
            o.addProperty("litpic", z.get("litpic").getAsString());
            list.add(o);
        }
        return Reply.ok("成功", list);
    }

    /** Sends a page of the settings' privacy screen on to its file under static/. */
    static void page(HttpExchange ex, String file) throws IOException {
        try (ex) {
            System.out.println("[api-server] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath()
                    + " -> static/" + file);
            ex.getResponseHeaders().set("Location", "/static/" + file);
            ex.sendResponseHeaders(302, -1);
        }
    }

    // ---- state ----

    /** Reads the seed once. */
    private OptionActs load(Session s) {
        if (seed == null) {
            try {
                String text = Files.readString(s.store.dataDir().resolve("option.json"), StandardCharsets.UTF_8);
                seed = JsonParser.parseString(text.replace("{base}", s.baseUrl)).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException("api-server: cannot read seed file option.json", e);
            }
        }
        return this;
    }

    /** The caller's state, started from the seed of its phone on first use. */
    private State state(Session s) {
        String phone = s.user.phone;
        State st = states.get(phone);
        if (st == null) {
            st = new State();
            for (JsonElement e : forPhone("sign_history", s)) {
                st.signs.add(today().plusDays(e.getAsInt()));
            }
            st.coins = st.signs.size() * seed.getAsJsonObject("sign").get("coin_per_day").getAsInt();
            long now = System.currentTimeMillis() / 1000;
            for (JsonElement e : forPhone("feedback", s)) {
                JsonObject f = e.getAsJsonObject();
                st.feedback.add(feedback(f.get("content").getAsString(), f.get("ret").getAsString(),
                        f.get("stat").getAsInt(), now - f.get("days_ago").getAsLong() * 86400));
            }
            for (JsonElement e : forPhone("gift_records", s)) {
                JsonObject r = e.getAsJsonObject();
                st.giftRecords.add(giftRecord(r.get("version").getAsString(), r.get("gift_name").getAsString(),
                        now - r.get("days_ago").getAsLong() * 86400));
                if (r.has("gift_id")) {
                    st.convertedGifts.add(r.get("gift_id").getAsInt());
                }
            }
            states.put(phone, st);
        }
        return st;
    }

    /** The seed list of a section for the caller's phone, empty when it has none. */
    private JsonArray forPhone(String section, Session s) {
        JsonObject byPhone = seed.getAsJsonObject(section);
        String phone = s.user == null ? "" : s.user.phone;
        return byPhone.has(phone) ? byPhone.getAsJsonArray(phone) : new JsonArray();
    }

    private Feedback feedback(String content, String answer, int stat, long time) {
        Feedback f = new Feedback();
        f.id = nextFeedbackId++;
        f.content = content;
        f.answer = answer;
        f.stat = stat;
        f.time = time;
        return f;
    }

    private static JsonObject giftRecord(String version, String name, long time) {
        JsonObject o = new JsonObject();
        o.addProperty("version", version);
        o.addProperty("gift_name", name);
        o.addProperty("get_time", time);
        return o;
    }

    /** Days signed in a row, up to today (or up to yesterday while today is not signed yet). */
    private static int continuousDays(State st) {
        LocalDate d = st.signs.contains(today()) ? today() : today().minusDays(1);
        int days = 0;
        while (st.signs.contains(d)) {
            days++;
            d = d.minusDays(1);
        }
        return days;
    }

    private JsonObject todaysWord() {
        JsonArray words = seed.getAsJsonArray("words");
        return words.get((int) Math.floorMod(today().toEpochDay(), (long) words.size())).getAsJsonObject();
    }

    private int likes(JsonObject word) {
        return word.get("like_num").getAsInt() + wordLikes.getOrDefault(word.get("id").getAsInt(), 0);
    }

    /** A seed activity with its day offset turned into dates. */
    private static JsonObject activity(JsonObject a) {
        LocalDate day = today().plusDays(a.get("day_offset").getAsInt());
        JsonObject o = new JsonObject();
        o.addProperty("act_date", day.format(MONTH_KEY));
        o.addProperty("act_name", a.get("act_name").getAsString());
        o.addProperty("act_url", a.get("act_url").getAsString());
        o.addProperty("start_time", seconds(day));
        o.addProperty("end_time", seconds(day.plusDays(a.get("days").getAsInt())) - 1);
        return o;
    }

    private static JsonObject day(LocalDate d) {
        JsonObject o = new JsonObject();
        o.addProperty("today", d.format(DAY));
        return o;
    }

    private static LocalDate today() {
        return LocalDate.now(ZoneId.systemDefault());
    }

    private static long seconds(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
