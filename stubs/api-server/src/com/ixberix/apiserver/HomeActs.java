// Local stand-in for the learning platform's API server: the home page, adverts, news feed, version check and the "mine" page's counters.
package com.ixberix.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * The acts of the start path, the home page and the "mine" page, as their tasks send and read
 * them. Seed content is in {@code home.json} (news days are offsets from today); the invitation
 * codes and the app ratings are kept per account phone, in memory. The home page's sign state is
 * the one of apidea/Sign getSignInfo (OptionActs).
 *
 * <pre>
 * apidea/primary act=getFundHome    subject_id -> data {banner_tiku, courseInfo, gdinfoAll, gdinfo
 *                                     {data: [{title, arcurl}]}, getinfoUrl, task {today_paper
 *                                     {title, etype, item_num}, do_info: null}, exercise,
 *                                     exam_activity, glive, guide_course, column_goods, sign
 *                                     {is_sign, sign_num}, show_mode}
 * apidea/Other   act=kJCYIndexPage  the same page
 * apigateway/sparta/v1/advert/getlist  pa_ids "22-29-" -> {code: 0, message, result: [{title,
 *                                     pic_url, url, bg_color, action_id}]} at the top level
 * apidea/secondly/getGdInfo act=getGdIndex  page (from 1), limit, type ("all10" = all) -> data
 *                                     {max, data: [{title, arcurl, pubdate (s), litpic, click}]},
 *                                     newest first
 * apidea/Version/index act=getVersion appVersion -> data {listReturn: {vtype, vtitle, vinfo,
 *                                     vpath, appVersion}}: the latest version, the app compares
 * apidea/invitation act=getCode     -> data {InvitationCode}, one code per account
 * apidea/Other   act=getStudentDoItemNum -> data {"do-num"}: the questions answered, as
 *                                     apidea/StartPage home (TikuActs) counts them
 * apidea/Other   act=getStudentCoin -> data {coin_num}
 * apidea/Other   act=checkHadCommentApp -> data {had_commect_app: 1 once the account rated the app}
 * apidea/Other   act=studentLikeApp -> records the rating
 * empty/static-resource/privicay/usageProtocol.html, privicay.html (GET) -> static/option_*.html
 * member/api/event/add  event_ename, student_id, ... -> logged (event reports)
 * fund/invitefriend, muses/mall/home/38 (GET) -> static/home_invite.html, home_mall.html
 * fund/news/specific?Url=<arcurl> (GET) -> the article (a page of this server)
 * </pre>
 * All but the home page, the adverts, the news and the version need a login (else 103).
 */
public final class HomeActs {
    private static final long DAY_SECONDS = 24 * 60 * 60;
    private static final Map<ApiServer, HomeActs> BY_SERVER = new WeakHashMap<>();

    private final ApiServer server;
    private JsonObject seed;
    private JsonObject version;
    private final Map<String, String> invitationCodes = new HashMap<>();
    private final Set<String> ratedApp = new HashSet<>();

    private HomeActs(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server, HttpServer http) {
        HomeActs acts = new HomeActs(server);
        // The consent dialog's links (ProtocolUrls on the empty base): the pages of mp/usageProtocol, mp/privacyPolicy.
        http.createContext("/empty/static-resource/privicay/usageProtocol.html",
                ex -> OptionActs.page(ex, "option_usage_protocol.html"));
        http.createContext("/empty/static-resource/privicay/privicay.html",
                ex -> OptionActs.page(ex, "option_privacy_policy.html"));
        http.createContext("/fund/invitefriend", ex -> OptionActs.page(ex, "home_invite.html"));
        http.createContext("/muses/mall/home/", ex -> OptionActs.page(ex, "home_mall.html"));
        http.createContext("/fund/news/specific", HomeActs::newsPage);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, acts);
        }
        server.route("primary", "getFundHome", (p, s) -> acts.load(s).homePage(p, s));
        server.route("Other", "kJCYIndexPage", (p, s) -> acts.load(s).homePage(p, s));
        server.route("sparta/v1/advert", "getlist", (p, s) -> acts.load(s).adverts(p));
        server.route("secondly/getGdInfo", "getGdIndex", (p, s) -> acts.load(s).news(p));
        server.route("Version/index", "getVersion", (p, s) -> acts.load(s).latestVersion());
        server.route("invitation", "getCode", (p, s) -> acts.load(s).invitationCode(s));
        server.route("Other", "getStudentDoItemNum", (p, s) -> acts.load(s).doneItems(p, s));
        server.route("Other", "getStudentCoin", (p, s) -> acts.load(s).coins(s));
        server.route("Other", "checkHadCommentApp", (p, s) -> acts.load(s).hadRated(s));
        server.route("Other", "studentLikeApp", (p, s) -> acts.load(s).rate(s));
        server.route("api/event", "add", HomeActs::event);
    }

    /**
     * For tests: the server answers getVersion with this version from now on (vtype 2 forced, 1
     * may be skipped).
     */
    public static void publishVersion(ApiServer server, int appVersion, int vtype) {
        HomeActs acts;
        synchronized (BY_SERVER) {
            acts = BY_SERVER.get(server);
        }
        synchronized (acts) {
            acts.loadSeed(Paths.get(System.getProperty(ApiServer.DATA_PROPERTY, ApiServer.DEFAULT_DATA_DIR)),
                    server.url());
            acts.version.addProperty("appVersion", appVersion);
            acts.version.addProperty("vtype", vtype);
        }
    }

    private HomeActs load(Session s) {
        loadSeed(s.store.dataDir(), s.baseUrl);
        return this;
    }

    private synchronized void loadSeed(Path dataDir, String baseUrl) {
        if (seed != null) {
            return;
        }
        try {
            String text = Files.readString(dataDir.resolve("home.json"), StandardCharsets.UTF_8);
            seed = JsonParser.parseString(text.replace("{base}", baseUrl)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("api-server: cannot read seed file home.json", e);
        }
        version = seed.getAsJsonObject("version").deepCopy();
    }

    // ---- home page ----

    Reply homePage(Map<String, String> p, Session s) {
        JsonObject page = seed.getAsJsonObject("home").deepCopy();
        JsonObject subjects = seed.getAsJsonObject("subjects");
        String subjectId = p.getOrDefault("subject_id", "");
        JsonObject subject = subjects.has(subjectId) ? subjects.getAsJsonObject(subjectId)
                : subjects.getAsJsonObject(subjects.keySet().iterator().next());
        page.add("exercise", subject.get("exercise"));
        JsonObject task = new JsonObject();
        task.add("today_paper", subject.get("today_paper").deepCopy());
        task.add("do_info", null);
        page.add("task", task);

        JsonArray headlines = new JsonArray();
        List<JsonObject> news = newsOfType("all10");
        int count = Math.min(seed.get("headlines").getAsInt(), news.size());
        for (int i = 0; i < count; i++) {
            JsonObject item = new JsonObject();
            item.add("title", news.get(i).get("title"));
            item.add("arcurl", news.get(i).get("arcurl"));
            headlines.add(item);
        }
        JsonObject gdinfo = new JsonObject();
        gdinfo.add("data", headlines);
        page.add("gdinfo", gdinfo);

        page.add("sign", signState(p, s));
        return Reply.ok("成功", page);
    }

    /** The user's sign state as apidea/Sign getSignInfo gives it; unsigned for a guest. */
    private JsonObject signState(Map<String, String> p, Session s) {
        JsonObject sign = new JsonObject();
        sign.addProperty("is_sign", 0);
        sign.addProperty("sign_num", 0);
        if (!s.isLoggedIn()) {
            return sign;
        }
        Reply info = server.dispatch("apidea", "Sign", asUser("getSignInfo", p, s));
        if (info.status == Status.OK && info.data.isJsonObject()) {
            JsonObject data = info.data.getAsJsonObject();
            sign.addProperty("is_sign", data.get("is_sign").getAsInt());
            sign.addProperty("sign_num", data.get("cont_sign").getAsInt());
        }
        return sign;
    }

    /** The params of another act asked for the same logged-in user (no token: an inside call). */
    private static Map<String, String> asUser(String act, Map<String, String> p, Session s) {
        Map<String, String> ask = new HashMap<>();
        ask.put("act", act);
        ask.put("student_id", String.valueOf(s.user.studentId));
        ask.put("session_id", s.sessionId);
        ask.put("project_id", p.getOrDefault("project_id", ""));
        ask.put("subject_id", p.getOrDefault("subject_id", ""));
        return ask;
    }

    // ---- adverts ----

    Reply adverts(Map<String, String> p) {
        JsonObject byPosition = seed.getAsJsonObject("adverts");
        JsonArray result = new JsonArray();
        for (String id : p.getOrDefault("pa_ids", "").split("-")) {
            if (byPosition.has(id)) {
                for (JsonElement e : byPosition.getAsJsonArray(id)) {
                    result.add(e.deepCopy());
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("code", 0);
        data.addProperty("message", "成功");
        data.add("result", result);
        return Reply.ok("成功", data).flat();
    }

    // ---- news ----

    Reply news(Map<String, String> p) {
        int page;
        int limit;
        try {
            page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
            limit = Math.max(1, Integer.parseInt(p.getOrDefault("limit", "8")));
        } catch (NumberFormatException e) {
            return Reply.error(Status.FAILED, "参数错误");
        }
        List<JsonObject> news = newsOfType(p.getOrDefault("type", "all10"));
        JsonArray list = new JsonArray();
        long now = System.currentTimeMillis() / 1000;
        for (int i = (page - 1) * limit; i < Math.min(page * limit, news.size()); i++) {
            JsonObject n = news.get(i);
            JsonObject item = new JsonObject();
            item.add("title", n.get("title"));
            item.add("arcurl", n.get("arcurl"));
            item.addProperty("pubdate", String.valueOf(now - n.get("days_ago").getAsLong() * DAY_SECONDS));
            item.add("litpic", n.get("litpic"));
            item.add("click", n.get("click"));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("max", news.size());
        data.add("data", list);
        return Reply.ok("成功", data);
    }

    /** The seed's news of a category ("all10": all), newest first. */
    private List<JsonObject> newsOfType(String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            if (type.equals("all10") || n.get("type").getAsString().equals(type)) {
                out.add(n);
            }
        }
        out.sort((a, b) -> Long.compare(a.get("days_ago").getAsLong(), b.get("days_ago").getAsLong()));
        return out;
    }

    // ---- version ----

    synchronized Reply latestVersion() {
        JsonObject data = new JsonObject();
        data.add("listReturn", version.deepCopy());
        return Reply.ok("成功", data);
    }

    // ---- the "mine" page ----

    Reply invitationCode(Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        String code = invitationCodes.computeIfAbsent(s.user.phone,
                phone -> s.store.randomHex(3).toUpperCase());
        JsonObject data = new JsonObject();
        data.addProperty("InvitationCode", code);
        return Reply.ok("成功", data);
    }

    Reply doneItems(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        // The questions the account has answered, as the question bank (apidea/StartPage home) counts them.
        Reply bank = server.dispatch("apidea", "StartPage", asUser("home", p, s));
        int done = 0;
        if (bank.status == Status.OK && bank.data.isJsonObject() && bank.data.getAsJsonObject().has("item_num")) {
            done = bank.data.getAsJsonObject().get("item_num").getAsInt();
        }
        JsonObject data = new JsonObject();
        data.addProperty("do-num", done);
        return Reply.ok("成功", data);
    }

    Reply coins(Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        JsonObject data = new JsonObject();
        data.addProperty("coin_num", perPhone("coins", s));
        return Reply.ok("成功", data);
    }

    Reply hadRated(Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        JsonObject data = new JsonObject();
        data.addProperty("had_commect_app", ratedApp.contains(s.user.phone) ? 1 : 0);
        return Reply.ok("成功", data);
    }

    Reply rate(Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        ratedApp.add(s.user.phone);
        return Reply.ok("感谢您的评价", new JsonObject());
    }

    /** fund/news/specific?Url=<arcurl>: the news page around an article of this server, i.e. the article. */
    static void newsPage(HttpExchange ex) throws IOException {
        try (ex) {
            String query = ex.getRequestURI().getRawQuery();
            String url = query == null || !query.startsWith("Url=") ? ""
                    : URLDecoder.decode(query.substring(4), StandardCharsets.UTF_8);
            String local = "http://" + ex.getLocalAddress().getAddress().getHostAddress() + ":"
                    + ex.getLocalAddress().getPort() + "/static/";
            System.out.println("[api-server] GET fund/news/specific -> " + url);
            if (!url.startsWith(local)) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Location", url);
            ex.sendResponseHeaders(302, -1);
        }
    }

    /** member/api/event/add: the app's event reports (WeChat authorised, registered, phone bound), logged. */
    static Reply event(Map<String, String> p, Session s) {
        String name = p.getOrDefault("event_ename", "");
        if (name.isEmpty()) {
            return Reply.error(Status.FAILED, "缺少event_ename");
        }
        Map<String, String> event = new TreeMap<>(p);
        s.store.events.add(event);
        System.out.println("[api-server] event " + event);
        return Reply.ok("成功", null);
    }

    /** The seed's number for the account's phone under the key, 0 when it has none. */
    private int perPhone(String key, Session s) {
        JsonObject byPhone = seed.getAsJsonObject(key);
        return byPhone.has(s.user.phone) ? byPhone.get(s.user.phone).getAsInt() : 0;
    }
}
