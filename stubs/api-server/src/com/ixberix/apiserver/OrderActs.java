// Local stand-in for the learning platform's API server: orders and payment (create, list, detail, cancel, Alipay key, pay page).
package com.ixberix.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Order acts, as the app's order tasks send and read them. Orders are made unpaid and nothing
 * here marks one paid (Alipay's notification never comes); seed orders and the goods on sale are
 * in {@code orders.json}; the papers on sale are the paid papers of {@code tiku.json}.
 *
 * <pre>
 * apidea/Pay   act=createOrder  price, user_name, user_phone, bill_title, bill_name, bill_code,
 *                               bill_phone, bill_remark, bill_address; ret=1 + live_id, or
 *                               type=paper + paper_id, or type=course + course_id
 *                               -> data {order_id, rid}: a new unpaid order (or the unpaid one
 *                               already open for the same goods); the price is the goods' own
 * apidea/Pay   act=myOrder      page_num -> data {listReturn: [order row]}, newest first
 * apidea/Pay   act=cancelOrder  order_id -> an unpaid order of the caller becomes cancelled
 * apidea/Order act=orderDetail  order_id -> data {listReturn: order row + offerprice, coupon,
 *                               user_name, user_phone, bill_*}
 * apidea/Pay   act=accessCompleteOrder  page_num, type=paper -> data {listComplete: [{paper_title,
 *                               courseId, orderId, payPrice, paper_mj: [{paper_id, title, status,
 *                               pdid, type}]}]}: the caller's bought paper sets
 * apidea/Pay   act=getAlipayKey order_id (unpaid) -> data {info}: Base64 of JSON {partner, seller,
 *                               rsa_private} under AES/CBC/PKCS5, key and IV the two halves of the
 *                               request's token (ApiUrls.buildToken(studentId, sessionId,
 *                               "getAlipayKey")), as AlipayKeyTask opens it with CipherUtil
 * v/m.php/...  (GET)            the pay page: redirects to static/order_pay.html
 * </pre>
 * Order row: rid, order_id, title, type (1 live, 2 paper, 0 course), info_id, course_id,
 * subject_id, payprice, appprice, orderstatus (0 cancelled, 1 unpaid, 2 paid), ordertime
 * (seconds), img.
 */
final class OrderActs {
    static final int CANCELLED = 0;
    static final int UNPAID = 1;
    static final int PAID = 2;

    /** One order of a course, live or paper. */
    static final class Order {
        String owner;
        String rid;
        String orderId;
        int type;
        int infoId;
        int subjectId;
        String title = "";
        String img = "";
        double price;
        double offer;
        int status;
        long time;
        String userName = "";
        String userPhone = "";
        String billTitle = "";
        String billName = "";
        String billCode = "";
        String billPhone = "";
        String billRemark = "";
        String billAddress = "";
    }

    private JsonObject seed;
    private final List<Order> orders = new ArrayList<>();
    private String rsaPrivate;
    private int nextRid = 60001;
    private int nextNumber = 1;

    private OrderActs() {
    }

    static void register(ApiServer server, HttpServer http) {
        OrderActs acts = new OrderActs();
        server.route("Pay", "createOrder", acts::createOrder);
        server.route("Pay", "myOrder", acts::myOrder);
        server.route("Pay", "cancelOrder", acts::cancelOrder);
        server.route("Order", "orderDetail", acts::orderDetail);
        server.route("Pay", "accessCompleteOrder", acts::completeOrders);
        server.route("Pay", "getAlipayKey", acts::alipayKey);
        http.createContext("/v/m.php/", OrderActs::payPage);
    }

    // ---- acts ----

    Reply createOrder(Map<String, String> p, Session s) {
        load(s);
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        int type;
        String kind;
        String idParam;
        if ("1".equals(p.get("ret"))) {
            type = 1;
            kind = "live";
            idParam = "live_id";
        } else if ("paper".equals(p.get("type"))) {
            type = 2;
            kind = "paper";
            idParam = "paper_id";
        } else {
            type = 0;
            kind = "course";
            idParam = "course_id";
        }
        JsonObject goods = goods(kind, parseInt(p.get(idParam)), s);
        if (goods == null) {
            return Reply.error(Status.FAILED, "商品不存在或已下架");
        }
        String owner = owner(s.user);
        Order order = null;
        for (Order o : orders) {
            if (o.owner.equals(owner) && o.type == type && o.infoId == goods.get("id").getAsInt()) {
                if (o.status == PAID) {
                    return Reply.error(Status.FAILED, "您已购买过该商品");
                }
                if (o.status == UNPAID) {
                    order = o;
                }
            }
        }
        if (order == null) {
            order = newOrder(owner, type, goods, System.currentTimeMillis() / 1000);
            order.status = UNPAID;
            orders.add(order);
        }
        order.userName = p.getOrDefault("user_name", "");
        order.userPhone = p.getOrDefault("user_phone", "");
        if (p.containsKey("bill_title")) {
            order.billTitle = p.getOrDefault("bill_title", "");
            order.billName = p.getOrDefault("bill_name", "");
            order.billCode = p.getOrDefault("bill_code", "");
            order.billPhone = p.getOrDefault("bill_phone", "");
            order.billRemark = p.getOrDefault("bill_remark", "");
            order.billAddress = p.getOrDefault("bill_address", "");
        }
        JsonObject data = new JsonObject();
        data.addProperty("order_id", order.orderId);
        data.addProperty("rid", order.rid);
        return Reply.ok("下单成功", data);
    }

    Reply myOrder(Map<String, String> p, Session s) {
        load(s);
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        List<Order> mine = new ArrayList<>();
        String owner = owner(s.user);
        for (Order o : orders) {
            if (o.owner.equals(owner)) {
                mine.add(o);
            }
        }
        mine.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time)
                : Integer.compare(Integer.parseInt(b.rid), Integer.parseInt(a.rid)));
        JsonArray rows = new JsonArray();
        for (Order o : page(mine, p)) {
            rows.add(row(o));
        }
        JsonObject data = new JsonObject();
        data.add("listReturn", rows);
        return Reply.ok("成功", data);
    }

    Reply cancelOrder(Map<String, String> p, Session s) {
        load(s);
        Order o = mine(p, s);
        if (o == null) {
            return Reply.error(Status.FAILED, "订单不存在");
        }
        if (o.status != UNPAID) {
            return Reply.error(Status.FAILED, o.status == PAID ? "订单已支付，不能取消" : "订单已取消");
        }
        o.status = CANCELLED;
        return Reply.ok("订单已取消", null);
    }

    Reply orderDetail(Map<String, String> p, Session s) {
        load(s);
        Order o = mine(p, s);
        if (o == null) {
            return Reply.error(Status.FAILED, "订单不存在");
        }
        JsonObject detail = row(o);
        detail.addProperty("offerprice", money(o.offer));
        detail.addProperty("coupon", money(0));
        detail.addProperty("user_name", o.userName);
        detail.addProperty("user_phone", o.userPhone);
        detail.addProperty("bill_title", o.billTitle);
        detail.addProperty("bill_name", o.billName);
        detail.addProperty("bill_code", o.billCode);
        detail.addProperty("bill_phone", o.billPhone);
        detail.addProperty("bill_remark", o.billRemark);
        detail.addProperty("bill_address", o.billAddress);
        JsonObject data = new JsonObject();
        data.add("listReturn", detail);
        return Reply.ok("成功", data);
    }

    Reply completeOrders(Map<String, String> p, Session s) {
        load(s);
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("paper_orders")) {
            JsonObject po = e.getAsJsonObject();
            if (po.get("phone").getAsString().equals(s.user.phone)) {
                mine.add(po);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject po : page(mine, p)) {
            JsonObject row = new JsonObject();
            row.addProperty("paper_title", po.get("title").getAsString());
            row.addProperty("courseId", po.get("course_id").getAsInt());
            row.addProperty("orderId", po.get("order_id").getAsString());
            row.addProperty("payPrice", po.get("price").getAsDouble());
            row.add("paper_mj", po.get("papers").deepCopy());
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("listComplete", rows);
        return Reply.ok("成功", data);
    }

    Reply alipayKey(Map<String, String> p, Session s) {
        load(s);
        Order o = mine(p, s);
        if (o == null) {
            return Reply.error(Status.FAILED, "订单不存在");
        }
        if (o.status != UNPAID) {
            return Reply.error(Status.FAILED, o.status == PAID ? "订单已支付" : "订单已取消");
        }
        JsonObject account = new JsonObject();
        JsonObject alipay = seed.getAsJsonObject("alipay");
        account.addProperty("partner", alipay.get("partner").getAsString());
        account.addProperty("seller", alipay.get("seller").getAsString());
        account.addProperty("rsa_private", rsaPrivate());
        String key = ApiServer.token(String.valueOf(s.user.studentId), s.sessionId, "getAlipayKey");
        JsonObject data = new JsonObject();
        data.addProperty("info", encrypt(account.toString(), key.substring(0, key.length() / 2),
                key.substring(key.length() / 2)));
        return Reply.ok("成功", data);
    }

    /** The pay page the app opens (m.php/AppShopping/app_pay/rid/.. or m.php/Shopping/index/rid/..). */
    static void payPage(HttpExchange ex) throws IOException {
        try (ex) {
            System.out.println("[api-server] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath()
                    + " -> static/order_pay.html");
            ex.getResponseHeaders().set("Location", "/static/order_pay.html");
            ex.sendResponseHeaders(302, -1);
        }
    }

    // ---- state ----

    /** Reads the seed once: the goods, the paper sets bought and the course orders. */
    private void load(Session s) {
        if (seed != null) {
            return;
        }
        try {
            String text = Files.readString(s.store.dataDir().resolve("orders.json"), StandardCharsets.UTF_8);
            seed = JsonParser.parseString(text.replace("{base}", s.baseUrl)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("api-server: cannot read seed file orders.json", e);
        }
        for (JsonElement e : seed.getAsJsonArray("course_orders")) {
            JsonObject c = e.getAsJsonObject();
            String kind = c.get("type").getAsString();
            JsonObject goods = goods(kind, c.get("info_id").getAsInt(), s);
            if (goods == null) {
                continue;
            }
            int type = kind.equals("live") ? 1 : kind.equals("paper") ? 2 : 0;
            Order o = newOrder(c.get("phone").getAsString(), type, goods, c.get("time").getAsLong());
            o.orderId = c.get("order_id").getAsString();
            o.status = c.get("status").getAsInt();
            o.userName = c.has("user_name") ? c.get("user_name").getAsString() : "";
            o.userPhone = c.has("user_phone") ? c.get("user_phone").getAsString() : "";
            orders.add(o);
        }
    }

    private Order newOrder(String owner, int type, JsonObject goods, long time) {
        Order o = new Order();
        o.owner = owner;
        o.rid = String.valueOf(nextRid++);
        o.orderId = "JJ" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)
                + String.format("%04d", nextNumber++);
        o.type = type;
        o.infoId = goods.get("id").getAsInt();
        o.subjectId = goods.has("subject_id") ? goods.get("subject_id").getAsInt() : 0;
        o.title = goods.get("title").getAsString();
        o.img = goods.has("img") ? goods.get("img").getAsString() : "";
        o.price = goods.get("price").getAsDouble();
        o.offer = goods.has("offer") ? goods.get("offer").getAsDouble() : 0;
        o.time = time;
        return o;
    }

    /** The goods on sale of that kind ("course", "live", "paper": a paid paper) and id, or null. */
    private JsonObject goods(String kind, int id, Session s) {
        JsonObject paper = kind.equals("paper") ? TikuActs.chargePaper(s, id) : null;
        if (paper != null) {
            JsonObject goods = paper.deepCopy();
            goods.addProperty("id", id);
            return goods;
        }
        JsonArray list = seed.getAsJsonObject("goods").getAsJsonArray(kind);
        if (list != null) {
            for (JsonElement e : list) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The caller's order named by order_id, or null (also for a guest). */
    private Order mine(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) {
            return null;
        }
        String orderId = p.getOrDefault("order_id", "");
        for (Order o : orders) {
            if (o.orderId.equals(orderId) && o.owner.equals(owner(s.user))) {
                return o;
            }
        }
        return null;
    }

    /** Orders belong to the account's phone (seed orders name it), else to its student id. */
    private static String owner(Store.User u) {
        return u.phone.isEmpty() ? "sid:" + u.studentId : u.phone;
    }

    private JsonObject row(Order o) {
        JsonObject r = new JsonObject();
        r.addProperty("rid", o.rid);
        r.addProperty("order_id", o.orderId);
        r.addProperty("title", o.title);
        r.addProperty("type", o.type);
        r.addProperty("info_id", o.infoId);
        r.addProperty("course_id", o.type == 0 ? o.infoId : 0);
        r.addProperty("subject_id", o.subjectId);
        r.addProperty("payprice", Math.round((o.price - o.offer) * 100) / 100.0);
        r.addProperty("appprice", money(o.price));
        r.addProperty("orderstatus", o.status);
        r.addProperty("ordertime", String.valueOf(o.time));
        r.addProperty("img", o.img);
        return r;
    }

    /** Page page_num (from 1) of the list, page_size rows a page. */
    private <T> List<T> page(List<T> all, Map<String, String> p) {
        int size = seed.get("page_size").getAsInt();
        int page = Math.max(1, parseInt(p.get("page_num")));
        int from = (page - 1) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** The merchant's RSA private key (PKCS#8, Base64), made once per server. */
    private String rsaPrivate() {
        if (rsaPrivate == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                rsaPrivate = Base64.getEncoder().encodeToString(
                        generator.generateKeyPair().getPrivate().getEncoded());
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return rsaPrivate;
    }

    private static String encrypt(String plain, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String money(double yuan) {
        return String.format("%.2f", yuan);
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
