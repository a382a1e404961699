// Local stand-in for the learning platform's API server: HTTP front, dispatch, token and session checks.
package com.ixberix.apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the platform's API on 127.0.0.1. The app sends every service host to
 * {@code <url()><service>/...}; the path after the service names the module ("Other", "Members",
 * "api/member/otherLogin", ...) and the parameter {@code act} (form body or query) the action.
 * Files under {@code <data>/static/} are served at {@code <url()>static/...}.
 */
public final class ApiServer {
    public static final int DEFAULT_PORT = 8780;
    public static final String DATA_PROPERTY = "apiserver.data";
    public static final String DEFAULT_DATA_DIR = "stubs/api-server/data";
    /** The salt literal of ApiUrls.buildToken, as written there. */
    static final String TOKEN_SALT = "YOUR_TOKEN_SALT";
    static final Set<String> SERVICES =
            Set.of("member", "apidea", "e", "apigateway", "mp", "v", "zhibo", "fund", "muses", "empty");

    private final HttpServer http;
    private final ExecutorService executor;
    private final String url;
    private final Store store;
    /** "module#act", module lower-cased -> handler. */
    private final Map<String, Handler> routes = new HashMap<>();

    private ApiServer(HttpServer http, Path dataDir) {
        this.http = http;
        this.url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        this.store = new Store(dataDir, url);
        ContentActs.register(this);
        AccountActs.register(this);
        LiveActs.register(this);
        HomeActs.register(this, http);
        ProfileActs.register(this, store, http);
        OptionActs.register(this, http);
        OrderActs.register(this, http);
        CourseActs.register(this);
        TikuActs.register(this);
        MediaActs.register(this, store, http);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
    }

    /** Starts on 127.0.0.1:port (0 = a free port), with the data folder of -Dapiserver.data. */
    public static ApiServer start(int port) {
        Path dataDir = Paths.get(System.getProperty(DATA_PROPERTY, DEFAULT_DATA_DIR));
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ApiServer server = new ApiServer(http, dataDir);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("api-server: cannot listen on port " + port, e);
        }
    }

    /** "http://127.0.0.1:<port>/" */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The SMS code last sent to the phone (also printed as "SMS code for <phone>: <code>"), or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSmsCodes.get(phone);
        }
    }

    /** The event reports taken so far, each with the values the app sent. */
    public List<Map<String, String>> events() {
        synchronized (store) {
            return new ArrayList<>(store.events);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiServer server = start(port);
        System.out.println("api-server listening on " + server.url());
    }

    void route(String module, String act, Handler handler) {
        routes.put(module.toLowerCase(Locale.ROOT) + "#" + act, handler);
    }

    static String token(String studentId, String sessionId, String act) {
        String s = TOKEN_SALT + (sessionId == null ? "" : sessionId) + (act == null ? "" : act)
                + (studentId == null || studentId.isEmpty() ? "0" : studentId);
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/static/")) {
                serveStatic(ex, path.substring("/static/".length()));
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
            }
            String trimmed = path.replaceAll("^/+|/+$", "");
            int slash = trimmed.indexOf('/');
            String service = slash < 0 ? trimmed : trimmed.substring(0, slash);
            String module = slash < 0 ? "" : trimmed.substring(slash + 1);
            Reply reply;
            synchronized (store) {
                reply = dispatch(service, module, params);
            }
            System.out.println("[api-server] " + ex.getRequestMethod() + " " + trimmed
                    + (params.containsKey("act") ? " act=" + params.get("act") : "") + " -> " + reply.status);
            byte[] body = reply.toJson().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    private void serveStatic(HttpExchange ex, String name) throws IOException {
        Path root = store.dataDir().resolve("static").toAbsolutePath().normalize();
        Path file = root.resolve(name).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            System.out.println("[api-server] static file not found: " + name);
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        byte[] body = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            // The size without the body (the app's downloaders ask for it first).
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- dispatch ----

    /**
     * Finds the handler by module and act (the act param, or the path's last segment as in
     * "api/member/otherLogin"), then checks the token and the session, then runs it.
     */
    Reply dispatch(String service, String module, Map<String, String> p) {
        if (!SERVICES.contains(service)) {
            return unknown(service + "/" + module, p.get("act"));
        }
        String act = p.get("act");
        String key = module.toLowerCase(Locale.ROOT);
        Handler handler = act == null ? null : routes.get(key + "#" + act);
        int slash = module.lastIndexOf('/');
        if (handler == null && slash >= 0) {
            handler = routes.get(key.substring(0, slash) + "#" + module.substring(slash + 1));
            if (handler != null && act == null) act = module.substring(slash + 1);
        }
        if (handler == null) {
            return unknown(service + "/" + module, act != null ? act : module.substring(slash + 1));
        }

        // Token: only requests that carry both act and token (fill*Params add them together).
        if (p.containsKey("act") && p.containsKey("token")
                && !token(p.get("student_id"), p.get("session_id"), p.get("act")).equals(p.get("token"))) {
            return Reply.error(Status.TOKEN_ERROR, "token error");
        }

        // Session: a student id other than 0 must come with its open session. A WeChat-only user's
        // community id sent without a session (fillFundParams) is a guest. Event reports carry the
        // student id as reported data, with no session.
        String studentId = p.getOrDefault("student_id", "");
        String sessionId = p.getOrDefault("session_id", "");
        Store.User user = null;
        if (!studentId.isEmpty() && !studentId.equals("0") && !key.equals("api/event/add")) {
            boolean community = sessionId.isEmpty() && isInt(studentId)
                    && store.byCommunityId.containsKey(Integer.parseInt(studentId));
            if (!community) {
                user = store.sessionUser(sessionId);
                if (user == null || !String.valueOf(user.studentId).equals(studentId)) {
                    return Reply.error(Status.SESSION_EXPIRED, "登录已过期，请重新登录");
                }
            }
        }
        return handler.handle(p, new Session(store, url, user, user == null ? "" : sessionId));
    }

    private static Reply unknown(String where, String act) {
        System.out.println("[api-server] unknown act " + act + " on " + where);
        return Reply.error(Status.UNKNOWN_ACT, "unknown act " + act);
    }

    private static boolean isInt(String s) {
        return s.matches("[0-9]{1,9}");
    }
}
