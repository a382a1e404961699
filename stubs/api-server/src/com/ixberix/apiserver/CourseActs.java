// Local stand-in for the learning platform's API server: courses, past courses and subscription columns.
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
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Course and subscription acts, from course.json and course_subscribe.json. A course is bought by
 * the phones in its "bought_by" and by nobody else: its lessons stay locked (is_order 0, isPurchase
 * "0") except the trial ones ("listentest" 1). Subscriptions and download logs are kept per user in
 * memory.
 *
 * <pre>
 * apidea/Course act=getCourseInfo|getSaasCourseInfo course_id, is_learning (1: with listSeries and
 *        studyStatus) -> data {courseInfo{..., is_order, isPurchase, isBuy[, listSeries]}[, studyStatus]}
 * apidea/Course act=CourseListOvertime -> data {courseList[bought courses whose courseEndTime has passed]}
 * apidea/Course act=synchroDownLog course_list|live_list (ids, comma separated) -> 100 stored,
 *        2100 when all were stored already
 * apidea/TkCourse act=getCourseList    project_id -> data {course_list[columns]}
 * apidea/TkCourse act=getCourseSubList -> data {course_list[the user's subscribed columns]}
 * apidea/TkCourse act=getCourseDetail  course_id -> data {column..., part_list[parts]}
 * apidea/TkCourse act=getCourseComment course_id -> data {comment_list[newest first]}
 * apidea/TkCourse act=subscribeCourse  course_id, state (1 subscribe, 0 cancel); login needed
 * </pre>
 */
final class CourseActs {

    private JsonArray courses;
    private JsonArray columns;
    /** Column id -> phones of its subscribers. */
    private final Map<Integer, Set<String>> subscribers = new HashMap<>();
    /** Phone -> "course:<id>" / "live:<id>" entries of its download log. */
    private final Map<String, Set<String>> downLogs = new HashMap<>();

    private CourseActs() {
    }

    static void register(ApiServer server) {
        CourseActs acts = new CourseActs();
        server.route("Course", "getCourseInfo", (p, s) -> acts.load(s).courseInfo(p, s));
        server.route("Course", "getSaasCourseInfo", (p, s) -> acts.load(s).courseInfo(p, s));
        server.route("Course", "CourseListOvertime", (p, s) -> acts.load(s).pastCourses(s));
        server.route("Course", "synchroDownLog", (p, s) -> acts.load(s).synchroDownLog(p, s));
        server.route("TkCourse", "getCourseList", (p, s) -> acts.load(s).columnList(p, s, false));
        server.route("TkCourse", "getCourseSubList", (p, s) -> acts.load(s).columnList(p, s, true));
        server.route("TkCourse", "getCourseDetail", (p, s) -> acts.load(s).columnDetail(p, s));
        server.route("TkCourse", "getCourseComment", (p, s) -> acts.load(s).comments(p, s));
        server.route("TkCourse", "subscribeCourse", (p, s) -> acts.load(s).subscribe(p, s));
    }

    /** Reads the seed files on first use. */
    private CourseActs load(Session s) {
        if (courses == null) {
            courses = read(s, "course.json").getAsJsonObject().getAsJsonArray("courses");
            columns = read(s, "course_subscribe.json").getAsJsonObject().getAsJsonArray("columns");
            for (JsonElement e : columns) {
                JsonObject c = e.getAsJsonObject();
                Set<String> phones = new LinkedHashSet<>();
                c.getAsJsonArray("subscribers").forEach(x -> phones.add(x.getAsString()));
                subscribers.put(c.get("id").getAsInt(), phones);
            }
        }
        return this;
    }

    // ---- courses ----

    Reply courseInfo(Map<String, String> p, Session s) {
        JsonObject course = course(p.getOrDefault("course_id", ""));
        if (course == null) {
            return Reply.error(Status.FAILED, "课程不存在");
        }
        boolean learning = "1".equals(p.get("is_learning"));
        JsonObject info = courseJson(course, s);
        JsonObject data = new JsonObject();
        if (learning) {
            info.add("listSeries", course.get("listSeries").deepCopy());
            JsonObject status = new JsonObject();
            JsonObject next = firstOpenMission(course, bought(course, s));
            status.add("next", next);
            data.add("studyStatus", status);
        }
        data.add("courseInfo", info);
        return Reply.ok("成功", data);
    }

    Reply pastCourses(Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.SESSION_EXPIRED, "请先登录");
        }
        JsonArray list = new JsonArray();
        String today = LocalDate.now().toString();
        for (JsonElement e : courses) {
            JsonObject c = e.getAsJsonObject();
            if (bought(c, s) && c.get("courseEndTime").getAsString().compareTo(today) < 0) {
                list.add(courseJson(c, s));
            }
        }
        JsonObject data = new JsonObject();
        data.add("courseList", list);
        return Reply.ok("成功", data);
    }

    Reply synchroDownLog(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.SESSION_EXPIRED, "请先登录");
        }
        String kind = p.containsKey("live_list") ? "live:" : "course:";
        String ids = p.getOrDefault(p.containsKey("live_list") ? "live_list" : "course_list", "");
        Set<String> log = downLogs.computeIfAbsent(s.user.phone, k -> new LinkedHashSet<>());
        boolean added = false;
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                added |= log.add(kind + id.trim());
            }
        }
        return added ? Reply.ok("同步成功", null) : new Reply(2100, "已同步", null);
    }

    /** The course fields the app reads, with this user's purchase flags. */
    private JsonObject courseJson(JsonObject course, Session s) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> m : course.entrySet()) {
            if (!m.getKey().equals("listSeries") && !m.getKey().equals("bought_by")) {
                o.add(m.getKey(), m.getValue().deepCopy());
            }
        }
        boolean bought = bought(course, s);
        o.addProperty("is_order", bought ? 1 : 0);
        o.addProperty("isPurchase", bought ? "1" : "0");
        o.addProperty("isBuy", bought ? 1 : 0);
        o.addProperty("courseProgres", "0");
        return o;
    }

    /** The first lesson the user may play: any lesson of a bought course, else a trial one. */
    private static JsonObject firstOpenMission(JsonObject course, boolean bought) {
        for (JsonElement series : course.getAsJsonArray("listSeries")) {
            for (JsonElement chapter : series.getAsJsonObject().getAsJsonArray("listChapter")) {
                for (JsonElement m : chapter.getAsJsonObject().getAsJsonArray("listMission")) {
                    JsonObject mission = m.getAsJsonObject();
                    boolean trial = mission.has("listentest") && mission.get("listentest").getAsInt() == 1;
                    if (mission.get("missionType").getAsInt() == 1 && (bought || trial)) {
                        JsonObject next = new JsonObject();
                        next.add("missionId", mission.get("missionId"));
                        next.add("missionName", mission.get("missionName"));
                        return next;
                    }
                }
            }
        }
        return new JsonObject();
    }

    private JsonObject course(String id) {
        for (JsonElement e : courses) {
            if (e.getAsJsonObject().get("courseId").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean bought(JsonObject course, Session s) {
        if (!s.isLoggedIn()) {
            return false;
        }
        for (JsonElement phone : course.getAsJsonArray("bought_by")) {
            if (phone.getAsString().equals(s.user.phone)) {
                return true;
            }
        }
        return false;
    }

    // ---- subscription columns ----

    Reply columnList(Map<String, String> p, Session s, boolean mine) {
        JsonArray list = new JsonArray();
        String projectId = p.getOrDefault("project_id", "");
        for (JsonElement e : columns) {
            JsonObject c = e.getAsJsonObject();
            boolean subscribed = subscribed(c, s);
            if (mine ? subscribed : projectId.isEmpty() || c.get("project_id").getAsString().equals(projectId)) {
                list.add(columnJson(c, s));
            }
        }
        JsonObject data = new JsonObject();
        data.add("course_list", list);
        return Reply.ok("成功", data);
    }

    Reply columnDetail(Map<String, String> p, Session s) {
        JsonObject c = column(p.getOrDefault("course_id", ""));
        if (c == null) {
            return Reply.error(Status.FAILED, "专栏不存在");
        }
        JsonObject o = columnJson(c, s);
        JsonArray parts = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("parts")) {
            JsonObject part = e.getAsJsonObject().deepCopy();
            // "id" is the column's: a downloaded part is kept under it (USER_DOWNLOAD, type 7)
            part.add("id", c.get("id"));
            part.add("project_id", c.get("project_id"));
            part.add("course_name", c.get("name"));
            parts.add(part);
        }
        o.add("part_list", parts);
        return Reply.ok("成功", o);
    }

    Reply comments(Map<String, String> p, Session s) {
        JsonObject c = column(p.getOrDefault("course_id", ""));
        if (c == null) {
            return Reply.error(Status.FAILED, "专栏不存在");
        }
        List<JsonObject> list = new ArrayList<>();
        c.getAsJsonArray("comments").forEach(e -> list.add(e.getAsJsonObject().deepCopy()));
        list.sort((a, b) -> Long.compare(b.get("appraisal_date").getAsLong(), a.get("appraisal_date").getAsLong()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        JsonObject data = new JsonObject();
        data.add("comment_list", out);
        return Reply.ok("成功", data);
    }

    Reply subscribe(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) {
            return Reply.error(Status.FAILED, "请先登录");
        }
        JsonObject c = column(p.getOrDefault("course_id", ""));
        if (c == null) {
            return Reply.error(Status.FAILED, "专栏不存在");
        }
        Set<String> phones = subscribers.get(c.get("id").getAsInt());
        if ("1".equals(p.get("state"))) {
            return phones.add(s.user.phone) ? Reply.ok("订阅成功", null) : Reply.error(Status.FAILED, "已订阅该专栏");
        }
        return phones.remove(s.user.phone) ? Reply.ok("已取消订阅", null) : Reply.error(Status.FAILED, "未订阅该专栏");
    }

    /** The column's list fields, with its subscriber count and this user's subscription. */
    private JsonObject columnJson(JsonObject c, Session s) {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"id", "name", "summary", "project_id", "is_update", "details_thumb",
                "cover_thumb", "share_url"}) {
            o.add(key, c.get(key));
        }
        o.addProperty("sub_num", c.get("sub_base").getAsInt() + subscribers.get(c.get("id").getAsInt()).size());
        o.addProperty("has_sub", subscribed(c, s) ? 1 : 0);
        return o;
    }

    private boolean subscribed(JsonObject c, Session s) {
        return s.isLoggedIn() && subscribers.get(c.get("id").getAsInt()).contains(s.user.phone);
    }

    private JsonObject column(String id) {
        for (JsonElement e : columns) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- seed files ----

    /** Reads a seed file; "{base}" in its strings becomes the server's URL. */
    private static JsonElement read(Session s, String name) {
        try {
            String text = Files.readString(s.store.dataDir().resolve(name), StandardCharsets.UTF_8);
            return withBase(JsonParser.parseString(text), s.baseUrl);
        } catch (IOException e) {
            throw new UncheckedIOException("api-server: cannot read seed file " + name, e);
        }
    }

    private static JsonElement withBase(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(m -> out.add(m.getKey(), withBase(m.getValue(), base)));
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            e.getAsJsonArray().forEach(x -> out.add(withBase(x, base)));
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(e.getAsString().replace("{base}", base));
        }
        return e;
    }
}
