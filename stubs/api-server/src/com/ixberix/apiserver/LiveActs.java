// Local stand-in for the learning platform's API server: live lessons (live hub, survey, live courses) and the live-room endpoint.
package com.ixberix.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Live lessons, from {@code live.json}. Lives sit on days relative to today ("day", and "at" a
 * clock time or "from_now_min" minutes from now), so the data always holds upcoming, running and
 * ended lives. Subscriptions, bookings and survey answers are kept in memory; paid lives stay
 * locked unless the seed lists the account among their "buyers" (orders are made by OrderActs and
 * never paid).
 *
 * <pre>
 * apidea/GLive act=liveList        the_date yyyyMMdd -> data {glive_list: [live]}; 101 on a day
 *                                  with no lives
 * apidea/GLive act=historyLiveList page_num (from 1) -> data {glive_list: [ended live with replay]},
 *                                  newest first, page_size a page; 101 past the end
 * apidea/GLive act=subGLive        glive_id, issub 1/0 -> (un)subscribes a live not ended (login)
 *              live: title, glive_id, start_timestamp, end_timestamp (s), s_time, e_time (HH:mm),
 *              show_url, back_url ("" without replay), issub ("1"/"0"), teacher_info {name,
 *              introduce, head_url, wxcode}, share_info {url, title, content}
 * zhibo/glive/show?id=, zhibo/glive/back?id=   the live's page and its replay page (HTML)
 * apidea/questionnaire act=addQuestionnaire type_id, item_id, item_name, choice 1-5, evaluate
 *                                  (the label), comment -> stored (login); no choice is refused
 * apidea/TkZhibo act=liveList      subject_id, is_playback 0/1, page -> data {list: [zhibo]}; 101
 *                                  when empty
 * apidea/TkZhibo act=myLive        type 0 all / 1 replays, page -> data {list}: lives booked or
 *                                  bought (login, else 104)
 * apidea/TkZhibo act=liveDetail    live_id -> data {detail: zhibo, lessons: [zhibo]}
 * apidea/TkZhibo act=bookLive      live_id -> books a live not started yet (login)
 * apidea/TkZhibo act=bbbLiveUrl    live_id, nickname -> status 2100, data {returnList: {live_url:
 *                                  the room's join URL}} for a played-back room (type 2) open now;
 *                                  2101 when it must be bought first, 103 else
 * zhibo/index/applaying act=appLiving live_id -> the web room's page (HTML)
 *              zhibo: liveId, liveType (0 web, 1 app room, 2 played-back room), nowStatus (1/2
 *              soon, 3 running, 4 replay, 5 ended, 6 booked, 7 bookable), startTime, endTime,
 *              title, teacherName, imgUrl, summary, vid, sourceId, encyptType, price, isNeedPay,
 *              isBuy, isOrder, isseries, countBespeak, countInlive, projectId, subjectId,
 *              subjectName, nickname, and for a room the user may enter: liveConfirm (the room
 *              API), livePwd, liveSalt, livePPT (slides)
 * </pre>
 * The live room (BigBlueButton-style, on the zhibo service): {@code bbb/api/join} (fullName,
 * meetingID, password, redirect, checksum = SHA-1 of "join" + query + salt) records the member;
 * {@code bbb/api/configXML} names the room application, the info URL and the slides;
 * {@code bbb/api/enter} (the join's query) answers {"response": {fullname, ..., authToken}}.
 * {@code bbb/room} is the room application the app's NetConnection stand-in talks to: act
 * connect (instance, args), call (clientId, method, args), poll (clientId), close. Calls:
 * validateToken, chat.sendPublicMessage, chat.requestMessageHistory,
 * presentation.getPresentationInfo, whiteboard.requestAnnotationHistory, and for a moderator
 * (the room's moderator password "mp" + room) presentation.gotoSlide {page},
 * presentation.sendCursorUpdate {xPercent, yPercent}, whiteboard.sendAnnotation {annotation},
 * whiteboard.undo, whiteboard.clear. The room's messages reach the clients through poll as calls
 * of onMessageFromServer(name, message). Slides are static/live-ppt/&lt;key&gt;/thumbnail/1, the
 * stream static/live-room.flv.
 */
final class LiveActs {
    private static final ZoneId ZONE = ZoneId.systemDefault();
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("HH:mm");
    private static final long CLIENT_TIMEOUT_MS = 60_000;

    /** A live of the hub or a live course, with its times fixed when the seed is read. */
    private static final class Live {
        JsonObject seed;
        int id;
        long start;
        long end;
        LocalDate day;
    }

    /** A member who joined a room. */
    private static final class Member {
        String fullName;
        String internalId;
        String externalId;
        String authToken;
        boolean moderator;
    }

    /** A room: its slides, strokes and chat, its members and the connected clients. */
    private static final class Room {
        String id;
        JsonObject seed;
        String presentationId;
        List<String> pages = new ArrayList<>();
        int currentPage = 1;
        Map<String, JsonArray> annotations = new HashMap<>();
        JsonArray chat = new JsonArray();
        Map<String, Member> members = new HashMap<>();
    }

    /** One connection of a member. */
    private static final class Client {
        String id;
        Room room;
        Member member;
        boolean validated;
        long lastSeen;
        Deque<JsonObject> queue = new ArrayDeque<>();
    }

    private JsonObject seed;
    private String base;
    private int pageSize;
    private String salt;
    private final Map<Integer, Live> glives = new LinkedHashMap<>();
    private final Map<Integer, Live> zhibos = new LinkedHashMap<>();
    private final Map<String, Set<Integer>> subscriptions = new HashMap<>();
    private final Map<String, Set<Integer>> bookings = new HashMap<>();
    private final Map<Integer, Integer> bookCounts = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, Client> clients = new HashMap<>();
    /** Survey answers, in order: {owner, type_id, item_id, item_name, choice, evaluate, comment}. */
    final List<Map<String, String>> answers = new ArrayList<>();
    private int nextClient = 1;

    private LiveActs() {
    }

    static void register(ApiServer server) {
        LiveActs acts = new LiveActs();
        server.route("GLive", "liveList", acts::gliveList);
        server.route("GLive", "historyLiveList", acts::gliveHistory);
        server.route("GLive", "subGLive", acts::subscribe);
        server.route("glive", "show", acts::showPage);
        server.route("glive", "back", acts::backPage);
        server.route("questionnaire", "addQuestionnaire", acts::addQuestionnaire);
        server.route("TkZhibo", "liveList", acts::zhiboList);
        server.route("TkZhibo", "myLive", acts::myLive);
        server.route("TkZhibo", "liveDetail", acts::liveDetail);
        server.route("TkZhibo", "bookLive", acts::bookLive);
        server.route("TkZhibo", "bbbLiveUrl", acts::bbbLiveUrl);
        server.route("index/applaying", "appLiving", acts::webRoom);
        server.route("bbb/api", "join", acts::join);
        server.route("bbb/api", "configXML", acts::config);
        server.route("bbb/api", "enter", acts::enter);
        server.route("bbb/room", "connect", acts::connect);
        server.route("bbb/room", "call", acts::call);
        server.route("bbb/room", "poll", acts::poll);
        server.route("bbb/room", "close", acts::close);
    }

    // ---- live hub (GLive) ----

    Reply gliveList(Map<String, String> p, Session s) {
        load(s);
        LocalDate day;
        try {
            day = LocalDate.parse(p.getOrDefault("the_date", ""), DAY);
        } catch (RuntimeException e) {
            return Reply.error(Status.FAILED, "日期格式错误");
        }
        JsonArray list = new JsonArray();
        for (Live live : glives.values()) {
            if (live.day.equals(day)) {
                list.add(gliveJson(live, s));
            }
        }
        if (list.isEmpty()) {
            return Reply.error(Status.NO_DATA, "当天暂无直播");
        }
        JsonObject data = new JsonObject();
        data.add("glive_list", list);
        return Reply.ok("成功", data);
    }

    Reply gliveHistory(Map<String, String> p, Session s) {
        load(s);
        int page = Math.max(1, parseInt(p.get("page_num")));
        long now = now();
        List<Live> ended = new ArrayList<>();
        for (Live live : glives.values()) {
            if (live.end <= now && bool(live.seed, "back")) {
                ended.add(live);
            }
        }
        ended.sort((a, b) -> Long.compare(b.start, a.start));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i < ended.size() && i < page * pageSize; i++) {
            list.add(gliveJson(ended.get(i), s));
        }
        if (list.isEmpty()) {
            return Reply.error(Status.NO_DATA, "暂无更多回放");
        }
        JsonObject data = new JsonObject();
        data.add("glive_list", list);
        return Reply.ok("成功", data);
    }

    Reply subscribe(Map<String, String> p, Session s) {
        load(s);
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        Live live = glives.get(parseInt(p.get("glive_id")));
        if (live == null) {
            return Reply.error(Status.FAILED, "直播不存在");
        }
        if (live.end <= now()) {
            return Reply.error(Status.FAILED, "直播已结束");
        }
        Set<Integer> mine = subscriptions.computeIfAbsent(owner(s.user), k -> new HashSet<>());
        if ("1".equals(p.get("issub"))) {
            mine.add(live.id);
            return Reply.ok("订阅成功，开播前将提醒您", null);
        }
        mine.remove(live.id);
        return Reply.ok("已取消订阅", null);
    }

    Reply showPage(Map<String, String> p, Session s) {
        load(s);
        Live live = glives.get(parseInt(p.get("id")));
        if (live == null) {
            return Reply.html(page("直播不存在", "<p>直播不存在</p>"));
        }
        String state = live.end <= now() ? "本场直播已结束" : live.start <= now() ? "直播中" : "直播尚未开始";
        return Reply.html(page(title(live), "<h3>" + title(live) + "</h3><p>主讲："
                + live.seed.getAsJsonObject("teacher").get("name").getAsString() + "</p><p>"
                + clock(live.start) + "-" + clock(live.end) + "</p><p>" + state + "</p>"));
    }

    Reply backPage(Map<String, String> p, Session s) {
        load(s);
        Live live = glives.get(parseInt(p.get("id")));
        if (live == null || !bool(live.seed, "back") || live.end > now()) {
            return Reply.html(page("暂无回放", "<p>暂无回放</p>"));
        }
        return Reply.html(page(title(live), "<h3>" + title(live) + "（回放）</h3><video controls src=\""
                + base + "static/live-room.flv\"></video>"));
    }

    private JsonObject gliveJson(Live live, Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title(live));
        o.addProperty("glive_id", live.id);
        o.addProperty("start_timestamp", live.start);
        o.addProperty("end_timestamp", live.end);
        o.addProperty("s_time", clock(live.start));
        o.addProperty("e_time", clock(live.end));
        o.addProperty("show_url", base + "zhibo/glive/show?id=" + live.id);
        boolean replay = bool(live.seed, "back") && live.end <= now();
        o.addProperty("back_url", replay ? base + "zhibo/glive/back?id=" + live.id : "");
        boolean sub = s.isLoggedIn() && subscriptions.getOrDefault(owner(s.user), Set.of()).contains(live.id);
        o.addProperty("issub", sub ? "1" : "0");
        JsonObject teacher = live.seed.getAsJsonObject("teacher").deepCopy();
        teacher.addProperty("head_url", base + "static/splash_ad.png");
        o.add("teacher_info", teacher);
        JsonObject share = new JsonObject();
        share.addProperty("url", base + "zhibo/glive/show?id=" + live.id);
        share.addProperty("title", title(live));
        share.addProperty("content", "基金从业直播课堂：" + title(live));
        o.add("share_info", share);
        return o;
    }

    // ---- survey ----

    Reply addQuestionnaire(Map<String, String> p, Session s) {
        load(s);
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        int choice = parseInt(p.get("choice"));
        String evaluate = p.getOrDefault("evaluate", "").trim();
        if (choice < 1 || choice > 5 || evaluate.isEmpty()) {
            return Reply.error(Status.FAILED, "请选择您的满意度");
        }
        String comment = p.getOrDefault("comment", "");
        if (comment.length() > 500) {
            return Reply.error(Status.FAILED, "意见不能超过500字");
        }
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("owner", owner(s.user));
        answer.put("type_id", p.getOrDefault("type_id", ""));
        answer.put("item_id", p.getOrDefault("item_id", ""));
        answer.put("item_name", p.getOrDefault("item_name", ""));
        answer.put("choice", String.valueOf(choice));
        answer.put("evaluate", evaluate);
        answer.put("comment", comment);
        answers.add(answer);
        System.out.println("[api-server] survey: " + answer);
        return Reply.ok("评价成功", null);
    }

    // ---- live courses (TkZhibo) ----

    Reply zhiboList(Map<String, String> p, Session s) {
        load(s);
        int subject = parseInt(p.get("subject_id"));
        boolean replays = "1".equals(p.get("is_playback"));
        List<Live> lives = new ArrayList<>();
        for (Live live : zhibos.values()) {
            if (bool(live.seed, "lesson") || live.seed.get("subjectId").getAsInt() != subject) {
                continue;
            }
            if (!replays || roomState(live, s) == 4) {
                lives.add(live);
            }
        }
        return page(lives, p, s);
    }

    Reply myLive(Map<String, String> p, Session s) {
        load(s);
        if (!s.isLoggedIn()) {
            return Reply.error(Status.SESSION_EXPIRED, "请先登录");
        }
        boolean replays = "1".equals(p.get("type"));
        List<Live> lives = new ArrayList<>();
        for (Live live : zhibos.values()) {
            boolean mine = bought(live, s) && number(live.seed, "price") > 0 || booked(live, s);
            if (mine && (!replays || roomState(live, s) == 4)) {
                lives.add(live);
            }
        }
        return page(lives, p, s);
    }

    private Reply page(List<Live> lives, Map<String, String> p, Session s) {
        lives.sort((a, b) -> Long.compare(b.start, a.start));
        int page = Math.max(1, parseInt(p.get("page")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i < lives.size() && i < page * pageSize; i++) {
            list.add(zhiboJson(lives.get(i), s));
        }
        if (list.isEmpty()) {
            return Reply.error(Status.NO_DATA, page == 1 ? "暂无直播" : "没有更多了");
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Reply.ok("成功", data);
    }

    Reply liveDetail(Map<String, String> p, Session s) {
        load(s);
        Live live = zhibos.get(parseInt(p.get("live_id")));
        if (live == null) {
            return Reply.error(Status.FAILED, "直播不存在");
        }
        JsonObject data = new JsonObject();
        data.add("detail", zhiboJson(live, s));
        JsonArray lessons = new JsonArray();
        if (live.seed.has("series")) {
            for (JsonElement id : live.seed.getAsJsonArray("series")) {
                Live lesson = zhibos.get(id.getAsInt());
                if (lesson != null) {
                    lessons.add(zhiboJson(lesson, s));
                }
            }
        }
        data.add("lessons", lessons);
        return Reply.ok("成功", data);
    }

    Reply bookLive(Map<String, String> p, Session s) {
        load(s);
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        Live live = zhibos.get(parseInt(p.get("live_id")));
        if (live == null) {
            return Reply.error(Status.FAILED, "直播不存在");
        }
        if (booked(live, s)) {
            return Reply.error(Status.FAILED, "您已预约过该直播");
        }
        if (live.start <= now()) {
            return Reply.error(Status.FAILED, live.end <= now() ? "直播已结束" : "直播已开始，请直接进入");
        }
        bookings.computeIfAbsent(owner(s.user), k -> new HashSet<>()).add(live.id);
        bookCounts.merge(live.id, 1, Integer::sum);
        return Reply.ok("预约成功，开播前将提醒您", null);
    }

    Reply bbbLiveUrl(Map<String, String> p, Session s) {
        load(s);
        Live live = zhibos.get(parseInt(p.get("live_id")));
        if (live == null || live.seed.get("liveType").getAsInt() != 2 || !live.seed.has("room")) {
            return Reply.error(Status.FAILED, "直播不存在");
        }
        if (!bought(live, s)) {
            return new Reply(2101, "请先购买该直播", null);
        }
        int state = roomState(live, s);
        if (state != 1 && state != 2 && state != 3) {
            return Reply.error(Status.FAILED, "直播间未开放");
        }
        String nickname = p.getOrDefault("nickname", "");
        if (nickname.isEmpty()) {
            nickname = s.isLoggedIn() ? s.user.nickname : "游客";
        }
        String room = live.seed.get("room").getAsString();
        JsonObject returnList = new JsonObject();
        returnList.addProperty("live_url", joinUrl(nickname, room, "ap" + room));
        JsonObject data = new JsonObject();
        data.add("returnList", returnList);
        return new Reply(2100, "成功", data);
    }

    Reply webRoom(Map<String, String> p, Session s) {
        load(s);
        Live live = zhibos.get(parseInt(p.get("live_id")));
        if (live == null) {
            return Reply.html(page("直播不存在", "<p>直播不存在</p>"));
        }
        if (!bought(live, s)) {
            return Reply.html(page(title(live), "<p>请先购买该直播</p>"));
        }
        int state = roomState(live, s);
        String text = state == 3 ? "直播中" : state == 1 || state == 2 ? "直播即将开始" : "直播间未开放";
        return Reply.html(page(title(live), "<h3>" + title(live) + "</h3><p>" + text + "</p><p>欢迎你，"
                + p.getOrDefault("nickname", "").replace("&", "&amp;").replace("<", "&lt;") + "</p>"));
    }

    private JsonObject zhiboJson(Live live, Session s) {
        JsonObject seed = live.seed;
        JsonObject o = new JsonObject();
        int state = roomState(live, s);
        o.addProperty("liveId", live.id);
        o.addProperty("liveType", seed.get("liveType").getAsInt());
        o.addProperty("nowStatus", state);
        o.addProperty("startTime", live.start);
        o.addProperty("endTime", live.end);
        o.addProperty("title", title(live));
        o.addProperty("teacherName", seed.get("teacherName").getAsString());
        o.addProperty("imgUrl", base + "static/splash_ad.png");
        o.addProperty("summary", seed.has("summary") ? seed.get("summary").getAsString() : "");
        boolean replay = state == 4;
        o.addProperty("vid", replay && bought(live, s) ? seed.get("vid").getAsString() : "");
        o.addProperty("sourceId", replay && bought(live, s) && seed.has("sourceId") ? seed.get("sourceId").getAsString() : "");
        o.addProperty("encyptType", seed.has("encyptType") ? seed.get("encyptType").getAsInt() : 0);
        o.addProperty("price", number(seed, "price"));
        o.addProperty("isNeedPay", seed.has("isNeedPay") ? seed.get("isNeedPay").getAsInt() : 0);
        o.addProperty("isBuy", number(seed, "price") > 0 && bought(live, s) ? 1 : 0);
        o.addProperty("isOrder", booked(live, s) ? 1 : 0);
        o.addProperty("isseries", seed.has("series") ? 1 : 0);
        o.addProperty("seriesId", seed.has("series") ? live.id : 0);
        o.addProperty("countBespeak", bookCounts.getOrDefault(live.id, 0));
        o.addProperty("countInlive", state == 3 && seed.has("room") ? countIn(seed.get("room").getAsString()) : 0);
        o.addProperty("isnewlive", 1);
        o.addProperty("projectId", "38");
        o.addProperty("projectName", "基金从业资格");
        o.addProperty("subjectId", String.valueOf(seed.get("subjectId").getAsInt()));
        o.addProperty("subjectName", seed.get("subjectId").getAsInt() == 210
                ? "基金法律法规、职业道德与业务规范" : "证券投资基金基础知识");
        o.addProperty("nickname", s.isLoggedIn() ? s.user.nickname : "");
        if (seed.has("room") && seed.get("liveType").getAsInt() == 1 && bought(live, s)
                && state >= 1 && state <= 3) {
            String room = seed.get("room").getAsString();
            o.addProperty("liveConfirm", base + "zhibo/bbb/api/");
            o.addProperty("livePwd", "ap" + room);
            o.addProperty("liveSalt", salt);
            o.addProperty("livePPT", base + "static/live-ppt/");
        }
        return o;
    }

    /** 1/2 opening within 10/30 minutes, 3 running, 4 ended with replay, 5 ended, 6 booked, 7 bookable. */
    private int roomState(Live live, Session s) {
        long now = now();
        if (live.end <= now) {
            return live.seed.has("vid") ? 4 : 5;
        }
        if (live.start <= now) {
            return 3;
        }
        if (live.start - now <= 10 * 60) {
            return 1;
        }
        if (live.start - now <= 30 * 60) {
            return 2;
        }
        return booked(live, s) ? 6 : 7;
    }

    private boolean bought(Live live, Session s) {
        if (!bool(live.seed, "isNeedPay") && number(live.seed, "price") <= 0) {
            return true;
        }
        if (!s.isLoggedIn() || !live.seed.has("buyers")) {
            return false;
        }
        for (JsonElement e : live.seed.getAsJsonArray("buyers")) {
            if (e.getAsString().equals(owner(s.user))) {
                return true;
            }
        }
        return false;
    }

    private boolean booked(Live live, Session s) {
        return s.isLoggedIn() && bookings.getOrDefault(owner(s.user), Set.of()).contains(live.id);
    }

    // ---- live room: the BigBlueButton-style API ----

    private String joinUrl(String fullName, String room, String password) {
        String query = "fullName=" + enc(fullName) + "&meetingID=" + enc(room) + "&password=" + enc(password)
                + "&redirect=false";
        return base + "zhibo/bbb/api/join?" + query + "&checksum=" + sha1("join" + query + salt);
    }

    /** The member the join query names (checked), or null with the reason in why[0]. */
    private Member checkJoin(Map<String, String> p, String[] why, boolean create) {
        // The checksum is compared with one computed over a query rebuilt from fullName,
        // meetingID, password and redirect in that order, so a join URL with extra or reordered
        // parameters fails with checksumError here; BigBlueButton instead hashes the query string
        // exactly as sent, minus the checksum.
        String query = "fullName=" + enc(p.getOrDefault("fullName", "")) + "&meetingID="
                + enc(p.getOrDefault("meetingID", "")) + "&password=" + enc(p.getOrDefault("password", ""))
                + (p.containsKey("redirect") ? "&redirect=" + enc(p.get("redirect")) : "");
        Room room = rooms.get(p.getOrDefault("meetingID", ""));
        if (!sha1("join" + query + salt).equals(p.get("checksum"))) {
            why[0] = "checksumError";
        } else if (room == null) {
            why[0] = "notFound";
        } else if (p.getOrDefault("fullName", "").isEmpty()) {
            why[0] = "missingParamFullName";
        } else {
            // In this stub the room's passwords follow from its id ("mp" plus the id for a
            // moderator, "ap" plus the id for a viewer), whereas BigBlueButton compares the
            // password with the moderator and attendee passwords fixed when the meeting was
            // created.
            boolean moderator = ("mp" + room.id).equals(p.get("password"));
            if (!moderator && !("ap" + room.id).equals(p.get("password"))) {
                why[0] = "invalidPassword";
                return null;
            }
            // Members are keyed by full name, so a second join under the same name gets back the
            // same member, ids and auth token, while BigBlueButton creates a new user with a new
            // internal id on every join.
            Member m = room.members.get(p.get("fullName"));
            if (m == null && create) {
                m = new Member();
                m.fullName = p.get("fullName");
                m.internalId = "w_" + Integer.toHexString((room.id + "/" + m.fullName).hashCode())
                        + room.members.size();
                m.externalId = "ext_" + (room.members.size() + 1);
                m.authToken = Long.toHexString(Double.doubleToLongBits(Math.random()));
                room.members.put(m.fullName, m);
            }
            if (m != null) {
                m.moderator = moderator;
                return m;
            }
            why[0] = "notJoined";
        }
        return null;
    }

    Reply join(Map<String, String> p, Session s) {
        load(s);
        String[] why = new String[1];
        Member m = checkJoin(p, why, true);
        if (m == null) {
            return Reply.error(Status.FAILED, "<response><returncode>FAILED</returncode><messageKey>"
                    + why[0] + "</messageKey></response>");
        }
        JsonObject data = new JsonObject();
        data.addProperty("returncode", "SUCCESS");
        data.addProperty("meetingID", p.get("meetingID"));
        return Reply.ok("joined", data);
    }

    Reply config(Map<String, String> p, Session s) {
        load(s);
        JsonObject app = new JsonObject();
        app.addProperty("uri", base + "zhibo/bbb/room");
        app.addProperty("host", base + "zhibo/bbb/api/enter");
        JsonObject presentation = new JsonObject();
        presentation.addProperty("uri", base + "static/live-ppt/");
        JsonObject data = new JsonObject();
        data.add("application", app);
        data.add("presentation", presentation);
        return Reply.ok("config", data);
    }

    Reply enter(Map<String, String> p, Session s) {
        load(s);
        String[] why = new String[1];
        Member m = checkJoin(p, why, false);
        JsonObject response = new JsonObject();
        if (m == null) {
            response.addProperty("returncode", "FAILED");
            response.addProperty("messageKey", why[0]);
        } else {
            Room room = rooms.get(p.get("meetingID"));
            response.addProperty("returncode", "SUCCESS");
            response.addProperty("fullname", m.fullName);
            response.addProperty("confname", room.seed.get("name").getAsString());
            response.addProperty("meetingID", room.id);
            response.addProperty("externMeetingID", room.id);
            response.addProperty("externUserID", m.externalId);
            response.addProperty("internalUserID", m.internalId);
            response.addProperty("conference", room.id);
            response.addProperty("voicebridge", room.seed.get("voiceBridge").getAsString());
            response.addProperty("role", m.moderator ? "MODERATOR" : "VIEWER");
            response.addProperty("room", room.id);
            response.addProperty("authToken", m.authToken);
        }
        JsonObject data = new JsonObject();
        data.add("response", response);
        return Reply.ok("enter", data).flat();
    }

    // ---- live room: the room application ----

    Reply connect(Map<String, String> p, Session s) {
        load(s);
        Room room = rooms.get(p.getOrDefault("instance", ""));
        JsonArray args = array(p.get("args"));
        if (room == null || args.size() < 7) {
            return Reply.error(Status.FAILED, "NetConnection.Connect.Rejected");
        }
        String internalId = args.get(6).isJsonNull() ? "" : args.get(6).getAsString();
        for (Member m : room.members.values()) {
            if (m.internalId.equals(internalId)) {
                Client c = new Client();
                c.id = "c" + nextClient++;
                c.room = room;
                c.member = m;
                c.lastSeen = System.currentTimeMillis();
                clients.put(c.id, c);
                JsonObject data = new JsonObject();
                data.addProperty("code", "NetConnection.Connect.Success");
                data.addProperty("clientId", c.id);
                return Reply.ok("connected", data);
            }
        }
        return Reply.error(Status.FAILED, "NetConnection.Connect.Rejected");
    }

    Reply call(Map<String, String> p, Session s) {
        load(s);
        Client c = clients.get(p.getOrDefault("clientId", ""));
        if (c == null) {
            return Reply.error(Status.FAILED, "not connected");
        }
        c.lastSeen = System.currentTimeMillis();
        String method = p.getOrDefault("method", "");
        JsonArray args = array(p.get("args"));
        JsonObject arg = args.size() > 0 && args.get(0).isJsonObject() ? args.get(0).getAsJsonObject() : new JsonObject();
        Room room = c.room;
        if ("validateToken".equals(method)) {
            c.validated = c.member.internalId.equals(text(arg, "userId"))
                    && c.member.authToken.equals(text(arg, "authToken"));
            JsonObject result = new JsonObject();
            result.addProperty("valid", c.validated);
            result.addProperty("userId", c.member.internalId);
            if (c.validated) {
                JsonObject meeting = new JsonObject();
                meeting.addProperty("meetingID", room.id);
                meeting.addProperty("name", room.seed.get("name").getAsString());
                meeting.addProperty("streamUrl", base + "static/live-room.flv");
                meeting.addProperty("whiteboardId", whiteboardId(room));
                JsonObject user = new JsonObject();
                user.addProperty("userId", c.member.internalId);
                user.addProperty("name", c.member.fullName);
                user.addProperty("role", c.member.moderator ? "MODERATOR" : "VIEWER");
                JsonObject msg = new JsonObject();
                msg.add("meeting", meeting);
                msg.add("user", user);
                send(c, "joinMeetingReply", msg);
            }
            return result(result);
        }
        if (!c.validated) {
            return Reply.error(Status.FAILED, "token not validated");
        }
        switch (method) {
            case "chat.sendPublicMessage": {
                String message = text(arg, "message").trim();
                if (message.isEmpty() || message.length() > 500) {
                    return Reply.error(Status.FAILED, "消息不能为空或超过500字");
                }
                JsonObject m = new JsonObject();
                m.addProperty("fromUserID", c.member.internalId);
                m.addProperty("fromUsername", c.member.fullName);
                m.addProperty("fromTime", System.currentTimeMillis());
                m.addProperty("chatType", "PUBLIC_CHAT");
                m.addProperty("message", message);
                room.chat.add(m);
                JsonObject msg = new JsonObject();
                msg.add("message", m);
                broadcast(room, "ChatReceivePublicMessageCommand", msg);
                return result(JsonNull.INSTANCE);
            }
            case "chat.requestMessageHistory": {
                JsonObject msg = new JsonObject();
                msg.add("messages", room.chat.deepCopy());
                send(c, "ChatRequestMessageHistoryReply", msg);
                return result(JsonNull.INSTANCE);
            }
            case "presentation.getPresentationInfo": {
                JsonObject presentation = new JsonObject();
                presentation.addProperty("id", room.presentationId);
                presentation.addProperty("name", room.seed.getAsJsonObject("presentation").get("name").getAsString());
                presentation.add("currentPage", pageJson(room));
                JsonObject msg = new JsonObject();
                msg.add("presentation", presentation);
                send(c, "getPresentationInfoReply", msg);
                return result(JsonNull.INSTANCE);
            }
            case "whiteboard.requestAnnotationHistory": {
                String board = text(arg, "whiteboardId");
                JsonObject msg = new JsonObject();
                msg.addProperty("whiteboardId", board);
                msg.add("annotations", room.annotations.getOrDefault(board, new JsonArray()).deepCopy());
                send(c, "WhiteboardRequestAnnotationHistoryReply", msg);
                return result(JsonNull.INSTANCE);
            }
            default:
                return moderatorCall(c, method, arg);
        }
    }

    private Reply moderatorCall(Client c, String method, JsonObject arg) {
        Room room = c.room;
        if (!c.member.moderator) {
            return Reply.error(Status.FAILED, "no permission for " + method);
        }
        JsonObject msg = new JsonObject();
        switch (method) {
            case "presentation.gotoSlide": {
                int page = (int) number(arg, "page");
                if (page < 1 || page > room.pages.size()) {
                    return Reply.error(Status.FAILED, "no page " + page);
                }
                room.currentPage = page;
                msg.add("page", pageJson(room));
                broadcast(room, "goToSlideCallback", msg);
                break;
            }
            case "presentation.sendCursorUpdate":
                msg.addProperty("xPercent", number(arg, "xPercent"));
                msg.addProperty("yPercent", number(arg, "yPercent"));
                broadcast(room, "PresentationCursorUpdateCommand", msg);
                break;
            case "whiteboard.sendAnnotation": {
                if (!arg.has("annotation") || !arg.get("annotation").isJsonObject()) {
                    return Reply.error(Status.FAILED, "no annotation");
                }
                String board = whiteboardId(room);
                room.annotations.computeIfAbsent(board, k -> new JsonArray()).add(arg.get("annotation"));
                msg.addProperty("whiteboardId", board);
                msg.add("annotation", arg.get("annotation"));
                broadcast(room, "WhiteboardNewAnnotationCommand", msg);
                break;
            }
            case "whiteboard.undo": {
                String board = whiteboardId(room);
                JsonArray list = room.annotations.get(board);
                if (list != null && !list.isEmpty()) {
                    list.remove(list.size() - 1);
                }
                msg.addProperty("whiteboardId", board);
                broadcast(room, "WhiteboardUndoCommand", msg);
                break;
            }
            case "whiteboard.clear": {
                String board = whiteboardId(room);
                room.annotations.remove(board);
                msg.addProperty("whiteboardId", board);
                broadcast(room, "WhiteboardClearCommand", msg);
                break;
            }
            default:
                return Reply.error(Status.FAILED, "unknown method " + method);
        }
        return result(JsonNull.INSTANCE);
    }

    Reply poll(Map<String, String> p, Session s) {
        load(s);
        Client c = clients.get(p.getOrDefault("clientId", ""));
        JsonObject data = new JsonObject();
        if (c == null) {
            data.addProperty("closed", true);
            return Reply.ok("closed", data);
        }
        c.lastSeen = System.currentTimeMillis();
        JsonArray messages = new JsonArray();
        while (!c.queue.isEmpty()) {
            messages.add(c.queue.poll());
        }
        data.add("messages", messages);
        return Reply.ok("", data);
    }

    Reply close(Map<String, String> p, Session s) {
        load(s);
        clients.remove(p.getOrDefault("clientId", ""));
        return Reply.ok("closed", null);
    }

    private static Reply result(JsonElement result) {
        JsonObject data = new JsonObject();
        data.add("result", result);
        return Reply.ok("", data);
    }

    /** Queues a server call of onMessageFromServer(name, message) for the client. */
    private static void send(Client c, String name, JsonObject message) {
        JsonArray args = new JsonArray();
        args.add(name);
        args.add(message.deepCopy());
        JsonObject call = new JsonObject();
        call.addProperty("method", "onMessageFromServer");
        call.add("args", args);
        c.queue.add(call);
    }

    /** Sends to every validated client of the room; clients gone quiet are dropped first. */
    private void broadcast(Room room, String name, JsonObject message) {
        long now = System.currentTimeMillis();
        for (Iterator<Client> it = clients.values().iterator(); it.hasNext(); ) {
            Client c = it.next();
            if (now - c.lastSeen > CLIENT_TIMEOUT_MS) {
                it.remove();
            } else if (c.room == room && c.validated) {
                send(c, name, message);
            }
        }
    }

    private int countIn(String roomId) {
        int n = 0;
        for (Client c : clients.values()) {
            if (c.room.id.equals(roomId) && c.validated) {
                n++;
            }
        }
        return n;
    }

    private static String whiteboardId(Room room) {
        return room.presentationId + "/" + room.currentPage;
    }

    private static JsonObject pageJson(Room room) {
        JsonObject page = new JsonObject();
        page.addProperty("num", room.currentPage);
        page.addProperty("fileKey", room.pages.get(room.currentPage - 1));
        page.addProperty("version", 1);
        return page;
    }

    // ---- seed ----

    /** Reads the seed once and fixes the lives' times around today. */
    private void load(Session s) {
        if (seed != null) {
            return;
        }
        try {
            String text = Files.readString(s.store.dataDir().resolve("live.json"), StandardCharsets.UTF_8);
            seed = JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("api-server: cannot read seed file live.json", e);
        }
        base = s.baseUrl;
        pageSize = seed.get("page_size").getAsInt();
        salt = seed.get("salt").getAsString();
        for (JsonElement e : seed.getAsJsonArray("glive")) {
            Live live = live(e.getAsJsonObject(), "glive_id");
            glives.put(live.id, live);
        }
        for (JsonElement e : seed.getAsJsonArray("zhibo")) {
            Live live = live(e.getAsJsonObject(), "liveId");
            zhibos.put(live.id, live);
        }
        readSets(seed.getAsJsonObject("glive_subscriptions"), subscriptions);
        readSets(seed.getAsJsonObject("bookings"), bookings);
        for (Set<Integer> ids : bookings.values()) {
            for (int id : ids) {
                bookCounts.merge(id, 1, Integer::sum);
            }
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("rooms").entrySet()) {
            Room room = new Room();
            room.id = e.getKey();
            room.seed = e.getValue().getAsJsonObject();
            JsonObject presentation = room.seed.getAsJsonObject("presentation");
            room.presentationId = presentation.get("id").getAsString();
            for (JsonElement page : presentation.getAsJsonArray("pages")) {
                room.pages.add(page.getAsString());
            }
            for (Map.Entry<String, JsonElement> a : room.seed.getAsJsonObject("annotations").entrySet()) {
                room.annotations.put(a.getKey(), a.getValue().getAsJsonArray().deepCopy());
            }
            room.chat = room.seed.getAsJsonArray("chat").deepCopy();
            rooms.put(room.id, room);
        }
    }

    private static Live live(JsonObject o, String idKey) {
        Live live = new Live();
        live.seed = o;
        live.id = o.get(idKey).getAsInt();
        LocalDate today = LocalDate.now(ZONE);
        live.day = today.plusDays(o.get("day").getAsInt());
        if (o.has("from_now_min")) {
            live.start = now() + o.get("from_now_min").getAsLong() * 60;
        } else {
            LocalDateTime at = LocalDateTime.of(live.day, LocalTime.parse(o.get("at").getAsString()));
            live.start = at.atZone(ZONE).toEpochSecond();
        }
        live.end = live.start + o.get("minutes").getAsLong() * 60;
        return live;
    }

    private static void readSets(JsonObject from, Map<String, Set<Integer>> into) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            Set<Integer> ids = new HashSet<>();
            for (JsonElement id : e.getValue().getAsJsonArray()) {
                ids.add(id.getAsInt());
            }
            into.put(e.getKey(), ids);
        }
    }

    // ---- helpers ----

    private static String title(Live live) {
        return live.seed.get("title").getAsString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String clock(long seconds) {
        return LocalDateTime.ofEpochSecond(seconds, 0, ZONE.getRules().getOffset(
                java.time.Instant.ofEpochSecond(seconds))).format(HOUR);
    }

    /** Orders and bookings belong to the account's phone (the seed names it), else to its student id. */
    private static String owner(Store.User u) {
        return u.phone.isEmpty() ? "sid:" + u.studentId : u.phone;
    }

    private static boolean bool(JsonObject o, String key) {
        if (!o.has(key) || o.get(key).isJsonNull()) {
            return false;
        }
        JsonPrimitive v = o.getAsJsonPrimitive(key);
        return v.isBoolean() ? v.getAsBoolean() : v.isNumber() && v.getAsInt() != 0;
    }

    private static double number(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonArray array(String json) {
        try {
            JsonElement e = JsonParser.parseString(json == null ? "[]" : json);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
