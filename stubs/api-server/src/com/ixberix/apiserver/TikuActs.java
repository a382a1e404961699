// Local stand-in for the learning platform's API server: the question bank (categories, questions, papers, notes, records).
package com.ixberix.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Question-bank acts, served from {@code data/tiku.json} (category tree, knowledge points,
 * questions with their answers and analyses, papers, paid papers) and each student's state kept in
 * memory: practice answers, wrong book, favourites, tags, paper attempts and their submissions,
 * notes. Answers are scored against the stored ones; a paid paper opens only for the phones its
 * seed entry lists under bought_by.
 *
 * <pre>
 * apidea/StartPage act=home                       -> {accuracy, item_num, study_time, module_info_status}
 * apidea/ act=getFirstCate                        -> [{icid, title, num, already_rate, exam_rate}] (categories)
 * apidea/Tiku act=getFirstCate icid_module        -> the same for the chapters (knowledge picker of a combo paper)
 * apidea/Tiku act=getAnotherCate icid             -> [{icid, id, title, num, already_rate, childlist}]
 * apidea/Tiku act=emptyOnebyOneData icid          -> clears the chapter's practice record
 * apidea/ act=doItemOneByOne icid                 -> [question rows, sub-questions after their parent with pid]
 * apidea/Tiku act=doItemOneByOneSubmit icid, do_item_record [{id, userAnswer}] -> {share_info}
 * apidea/Tiku act=getItemInfo item_id             -> {title, option, select, analysis, partnum, correctRate}
 * apidea/Tiku act=getItemInfoByUrl item_id, type title|analysis -> the HTML itself
 * apidea/Tiku act=favoriteExam item_id, isdel 2 add / 1 remove
 * apidea/Collection act=addCollection|cancelCollection item_id (question tag)
 * apidea/ act=cancelErrorItem item_id             -> status 3666 when removed from the wrong book
 * apidea/Tiku act=correct question_id, error_type, error_string
 * apidea/Tiku act=testPaper year, type 1 past / 2 mock
 * apidea/ and apidea/Tiku act=createPaper paper_id, etype (a listed or bought paid paper) or
 *                                         icids, num, type, rank, title_test, takes_test, etype (random)
 * apidea/Tiku act=exportPaper pdid, pdlid | repeatExam pdid -> {paper{pdid, paper_id, ..., paper_data}}
 * apidea/Tiku act=submitPaper etype, List [{rt, ualist "id|answer;...", submit_type, pdid}]
 * apidea/Tiku act=testReport pdid, pdlid (0 = the latest)
 * apidea/ act=getHistoryPaperList etype, page_num | apidea/Tiku act=exerciesHistoryListFund page_num
 * apidea/ act=getChargePaper page_num | getChargePaperDetail paper_id
 * apidea/ act=getUserItem r_type wrong|favorite, type, page_num, is_num | apidea/Tiku act=getOneItemDetails item_id
 * apidea/ act=getLikeItem knowledge_id, item_id   -> status 3666, {num, item_info}
 * apidea/Tiku act=abilityAssess
 * apidea/Note act=noteList item_id | noteListType type (status 0) | noteHandle | deleteNote | collect
 * apidea/Gateway act=get|post (host milano, url /v1/collection/...) -> top-level code
 * apidea/ChapterPoint act=getAllChapterAndStudentInfo | studentKnowIt | recordChapterPoint
 * </pre>
 */
final class TikuActs {

    /** Success status of cancelErrorItem and getLikeItem. */
    static final int OK_3666 = 3666;
    static final int PAGE_SIZE = 20;
    static final int NOTE_PAGE_SIZE = 10;
    static final int NOTE_MAX_LENGTH = 500;

    private TikuActs() {
    }

    static void register(ApiServer server) {
        server.route("StartPage", "home", TikuActs::home);
        server.route("", "getFirstCate", TikuActs::firstCate);
        server.route("Tiku", "getFirstCate", TikuActs::firstCate);
        server.route("Tiku", "getAnotherCate", TikuActs::anotherCate);
        server.route("Tiku", "emptyOnebyOneData", TikuActs::emptyRecord);
        server.route("", "doItemOneByOne", TikuActs::oneByOne);
        server.route("Tiku", "doItemOneByOneSubmit", TikuActs::oneByOneSubmit);
        server.route("Tiku", "getItemInfo", TikuActs::itemInfo);
        server.route("Tiku", "getItemInfoByUrl", TikuActs::itemHtml);
        server.route("Tiku", "favoriteExam", TikuActs::favorite);
        server.route("Collection", "addCollection", (p, s) -> tag(p, s, true));
        server.route("Collection", "cancelCollection", (p, s) -> tag(p, s, false));
        server.route("", "cancelErrorItem", TikuActs::cancelError);
        server.route("Tiku", "correct", TikuActs::correct);
        server.route("Tiku", "testPaper", TikuActs::testPaper);
        server.route("", "createPaper", TikuActs::createPaper);
        server.route("Tiku", "createPaper", TikuActs::createPaper);
        server.route("Tiku", "exportPaper", TikuActs::exportPaper);
        server.route("Tiku", "repeatExam", TikuActs::repeatExam);
        server.route("Tiku", "submitPaper", TikuActs::submitPaper);
        server.route("Tiku", "testReport", TikuActs::testReport);
        server.route("", "getHistoryPaperList", TikuActs::historyPapers);
        server.route("Tiku", "exerciesHistoryListFund", TikuActs::exerciseHistory);
        server.route("", "getChargePaper", TikuActs::chargePapers);
        server.route("", "getChargePaperDetail", TikuActs::chargePaperDetail);
        server.route("", "getUserItem", TikuActs::userItems);
        server.route("Tiku", "getOneItemDetails", TikuActs::itemDetails);
        server.route("", "getLikeItem", TikuActs::likeItems);
        server.route("Tiku", "abilityAssess", TikuActs::ability);
        server.route("Note", "noteList", TikuActs::noteList);
        server.route("Note", "noteListType", TikuActs::noteListType);
        server.route("Note", "noteHandle", TikuActs::noteHandle);
        server.route("Note", "deleteNote", TikuActs::deleteNote);
        server.route("Note", "collect", TikuActs::collectNote);
        server.route("Gateway", "get", TikuActs::surveyGet);
        server.route("Gateway", "post", TikuActs::surveyPost);
        server.route("ChapterPoint", "getAllChapterAndStudentInfo", TikuActs::testPoints);
        server.route("ChapterPoint", "studentKnowIt", TikuActs::knowIt);
        server.route("ChapterPoint", "recordChapterPoint", TikuActs::recordPoint);
    }

    // ---- state ----

    /** One practice or paper answer of a student. */
    static final class Answer {
        String answer;
        boolean right;
        long time;
    }

    /** A student's question-bank state. */
    static final class Student {
        final int id;
        /** The latest answer of each question answered, in practice or in a paper. */
        final Map<Integer, Answer> answers = new HashMap<>();
        /** Wrong book: question -> how many times it was answered wrong. */
        final Map<Integer, Integer> wrong = new LinkedHashMap<>();
        final Map<Integer, Long> wrongTime = new HashMap<>();
        final Map<Integer, Long> favorites = new LinkedHashMap<>();
        final Set<Integer> tags = new HashSet<>();
        /** Chapter practice record: leaf icid -> question -> answer. */
        final Map<Integer, Map<Integer, String>> chapterRecords = new HashMap<>();
        /** Test point -> 1 known / 0 not known. */
        final Map<Integer, Integer> know = new HashMap<>();
        /** Surveys answered, "partner_key:partner_id". */
        final Set<String> surveys = new HashSet<>();
        int lastPoint;
        int studySeconds;

        Student(int id) {
            this.id = id;
        }
    }

    /** A paper handed to a student (paper data, "pdid"); each submission is a log ("pdlid"). */
    static final class Attempt {
        int pdid;
        int studentId;
        /** The listed or paid paper it was made from, 0 for a random paper. */
        int paperId;
        int etype;
        String title;
        List<Integer> items = new ArrayList<>();
        int runtime;
        int itemScore = 1;
        final Map<Integer, String> answers = new HashMap<>();
        /** 0 open, 1 submitted. */
        int status;
        long created;
        long modified;
        final List<Integer> logs = new ArrayList<>();
    }

    /** One submission of an attempt, scored. */
    static final class Log {
        int pdlid;
        int pdid;
        int studentId;
        final Map<Integer, String> answers = new HashMap<>();
        final Map<Integer, Boolean> right = new HashMap<>();
        int rightCount;
        int total;
        double score;
        int cost;
        long time;
    }

    static final class Note {
        int noteId;
        int itemId;
        int studentId;
        String nickname = "";
        String img = "";
        String content = "";
        boolean pub = true;
        long regdate;
        final Set<Integer> collectors = new LinkedHashSet<>();
    }

    /** The seed content and all students' state of one server. */
    static final class Bank {
        final String baseUrl;
        final JsonArray categories;
        /** icid -> category, chapter or section node; parent icid of each. */
        final Map<Integer, JsonObject> nodes = new LinkedHashMap<>();
        final Map<Integer, Integer> parents = new HashMap<>();
        /** All questions, sub-questions included; top-level ones in seed order. */
        final Map<Integer, JsonObject> items = new LinkedHashMap<>();
        final List<JsonObject> topItems = new ArrayList<>();
        final Map<Integer, Integer> sonParent = new HashMap<>();
        final Map<Integer, JsonObject> knowledge = new LinkedHashMap<>();
        final List<JsonObject> papers = new ArrayList<>();
        final List<JsonObject> chargePapers = new ArrayList<>();
        final JsonArray ads;
        /** Attempts a student starts with (by phone): the bought paper sets orders.json lists. */
        final List<JsonObject> seedAttempts = new ArrayList<>();
        final Map<Integer, Student> students = new HashMap<>();
        final Map<Integer, Attempt> attempts = new LinkedHashMap<>();
        final Map<Integer, Log> logs = new LinkedHashMap<>();
        final List<Note> notes = new ArrayList<>();
        final List<JsonObject> corrections = new ArrayList<>();
        /** Site-wide counts per question: [right, answered]. */
        final Map<Integer, int[]> siteStats = new HashMap<>();
        int nextPdid = 50001;
        int nextPdlid = 80001;
        int nextNoteId = 90001;
        final Random random = new Random(7);

        Bank(Path dataDir, String baseUrl) {
            this.baseUrl = baseUrl;
            JsonObject seed;
            try {
                String text = Files.readString(dataDir.resolve("tiku.json"), StandardCharsets.UTF_8);
                seed = JsonParser.parseString(text.replace("{base}", baseUrl)).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException("api-server: cannot read seed file tiku.json", e);
            }
            categories = seed.getAsJsonArray("categories");
            for (JsonElement c : categories) {
                JsonObject cat = c.getAsJsonObject();
                nodes.put(cat.get("icid").getAsInt(), cat);
                for (JsonElement ch : cat.getAsJsonArray("chapters")) {
                    JsonObject chapter = ch.getAsJsonObject();
                    nodes.put(chapter.get("icid").getAsInt(), chapter);
                    parents.put(chapter.get("icid").getAsInt(), cat.get("icid").getAsInt());
                    for (JsonElement se : chapter.getAsJsonArray("sections")) {
                        JsonObject section = se.getAsJsonObject();
                        nodes.put(section.get("icid").getAsInt(), section);
                        parents.put(section.get("icid").getAsInt(), chapter.get("icid").getAsInt());
                    }
                }
            }
            for (JsonElement k : seed.getAsJsonArray("knowledge")) {
                knowledge.put(k.getAsJsonObject().get("id").getAsInt(), k.getAsJsonObject());
            }
            for (JsonElement i : seed.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                topItems.add(item);
                items.put(id(item), item);
                if (item.has("sons")) {
                    for (JsonElement so : item.getAsJsonArray("sons")) {
                        JsonObject son = so.getAsJsonObject();
                        items.put(id(son), son);
                        sonParent.put(id(son), id(item));
                    }
                }
            }
            seed.getAsJsonArray("papers").forEach(e -> papers.add(e.getAsJsonObject()));
            seed.getAsJsonArray("charge_papers").forEach(e -> chargePapers.add(e.getAsJsonObject()));
            ads = seed.getAsJsonArray("ads");
            if (seed.has("seed_attempts")) {
                seed.getAsJsonArray("seed_attempts").forEach(e -> seedAttempts.add(e.getAsJsonObject()));
            }
        }

        Student student(int id) {
            return students.computeIfAbsent(id, Student::new);
        }
    }

    private static final Map<Store, Bank> BANKS = new WeakHashMap<>();

    private static Bank bank(Session s) {
        return BANKS.computeIfAbsent(s.store, st -> new Bank(st.dataDir(), s.baseUrl));
    }

    /** The caller's state; a guest (not logged in) reads through student 0. */
    private static Student me(Session s) {
        Bank b = bank(s);
        if (!s.isLoggedIn()) {
            return b.student(0);
        }
        Student st = b.students.get(s.user.studentId);
        if (st == null) {
            st = b.student(s.user.studentId);
            seedAttempts(b, st, s.user.phone);
        }
        return st;
    }

    /** Gives a new student the attempts the seed lists for its phone, submitted when they carry answers. */
    private static void seedAttempts(Bank b, Student st, String phone) {
        for (JsonObject seed : b.seedAttempts) {
            if (!str(seed, "phone").equals(phone)) continue;
            int paperId = seed.get("paper_id").getAsInt();
            JsonObject paper = listedPaper(b, paperId);
            if (paper == null) paper = chargePaper(b, paperId);
            if (paper == null) continue;
            List<Integer> items = new ArrayList<>();
            paper.getAsJsonArray("items").forEach(e -> items.add(e.getAsInt()));
            Attempt a = newAttempt(b, st, paperId, seed.get("etype").getAsInt(), str(paper, "title"), items,
                    paper.get("runtime").getAsInt(), paper.get("item_score").getAsInt());
            b.attempts.remove(a.pdid);
            a.pdid = seed.get("pdid").getAsInt();
            b.attempts.put(a.pdid, a);
            if (seed.has("answers")) {
                Map<Integer, String> answers = new HashMap<>();
                seed.getAsJsonObject("answers").entrySet()
                        .forEach(e -> answers.put(Integer.parseInt(e.getKey()), e.getValue().getAsString()));
                score(b, st, a, answers, seed.has("cost") ? seed.get("cost").getAsInt() : 0);
            }
        }
    }

    private static Reply needLogin() {
        return Reply.error(Status.FAILED, "请先登录");
    }

    // ---- small helpers ----

    private static int id(JsonObject item) {
        return item.get("item_id").getAsInt();
    }

    private static int type(JsonObject item) {
        return item.get("type").getAsInt();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        return toInt(p.get(key), def);
    }

    private static int toInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String plain(String html) {
        return html.replaceAll("<[^>]*>", "").trim();
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        if (from >= all.size()) {
            return Collections.emptyList();
        }
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** Sorted capital letters of a choice answer: "C,A" -> "AC". */
    private static String letters(String answer) {
        char[] c = answer.toUpperCase().replaceAll("[^A-Z]", "").toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    /** Scores an answer against the stored one, the way Question.isMyRight does. */
    static boolean isRight(JsonObject item, String answer) {
        if (answer == null || answer.trim().isEmpty() || "null".equals(answer)) {
            return false;
        }
        String correct = str(item, "answer");
        switch (type(item)) {
            case 1:
            case 2:
            case 7:
                return !letters(answer).isEmpty() && letters(answer).equals(letters(correct));
            default:
                return answer.trim().equals(correct.trim());
        }
    }

    /** Records an answer: the student's latest answer, the wrong book and the site counts. */
    private static boolean record(Bank b, Student st, int itemId, String answer) {
        JsonObject item = b.items.get(itemId);
        if (item == null) {
            return false;
        }
        boolean right = isRight(item, answer);
        Answer a = new Answer();
        a.answer = answer;
        a.right = right;
        a.time = now();
        st.answers.put(itemId, a);
        if (!right) {
            // The wrong book holds top-level questions: a sub-question files its parent.
            int bookId = b.sonParent.getOrDefault(itemId, itemId);
            st.wrong.merge(bookId, 1, Integer::sum);
            st.wrongTime.put(bookId, a.time);
        }
        int[] stats = b.siteStats.computeIfAbsent(itemId, k -> new int[2]);
        stats[1]++;
        if (right) {
            stats[0]++;
        }
        st.studySeconds += 30;
        return right;
    }

    private static String correctRate(Bank b, JsonObject item) {
        int[] stats = b.siteStats.get(id(item));
        int seedRate = item.has("rate") ? item.get("rate").getAsInt() : 60;
        if (stats == null || stats[1] == 0) {
            return seedRate + "%";
        }
        // The seed rate stands for ten earlier answers.
        return Math.round((seedRate * 10 + stats[0] * 100.0) / (10 + stats[1])) + "%";
    }

    private static int partnum(JsonObject item) {
        int type = type(item);
        if (type == 3) {
            return 2;
        }
        return item.has("options") ? item.getAsJsonArray("options").size() : 0;
    }

    /** The knowledge points of a question (a sub-question takes its parent's). */
    private static List<Integer> knowledgeIds(Bank b, JsonObject item) {
        JsonObject owner = item;
        Integer parent = b.sonParent.get(id(item));
        if (parent != null) {
            owner = b.items.get(parent);
        }
        List<Integer> ids = new ArrayList<>();
        if (owner.has("knowledge")) {
            owner.getAsJsonArray("knowledge").forEach(e -> ids.add(e.getAsInt()));
        }
        return ids;
    }

    private static JsonArray knowledgeTags(Bank b, JsonObject item) {
        JsonArray tags = new JsonArray();
        for (int k : knowledgeIds(b, item)) {
            JsonObject kp = b.knowledge.get(k);
            if (kp == null) continue;
            JsonObject t = new JsonObject();
            t.addProperty("knowledge_id", k);
            t.addProperty("title", str(kp, "title"));
            t.addProperty("definition", str(kp, "definition"));
            tags.add(t);
        }
        return tags;
    }

    private static int noteCount(Bank b, int itemId) {
        int n = 0;
        for (Note note : b.notes) {
            if (note.itemId == itemId) n++;
        }
        return n;
    }

    /** The leaf icids under an icid (the icid itself when it has no children). */
    private static Set<Integer> leaves(Bank b, int icid) {
        Set<Integer> out = new LinkedHashSet<>();
        boolean hasChild = false;
        for (Map.Entry<Integer, Integer> e : b.parents.entrySet()) {
            if (e.getValue() == icid) {
                hasChild = true;
                out.addAll(leaves(b, e.getKey()));
            }
        }
        if (!hasChild) {
            out.add(icid);
        }
        return out;
    }

    private static List<JsonObject> itemsUnder(Bank b, int icid) {
        Set<Integer> leafIds = leaves(b, icid);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : b.topItems) {
            if (leafIds.contains(item.get("icid").getAsInt())) out.add(item);
        }
        return out;
    }

    /** Questions counted in a subtree: a composite question counts as one. */
    private static int done(Student st, List<JsonObject> items) {
        int n = 0;
        for (JsonObject item : items) {
            if (answered(st, item)) n++;
        }
        return n;
    }

    private static boolean answered(Student st, JsonObject item) {
        if (item.has("sons")) {
            for (JsonElement so : item.getAsJsonArray("sons")) {
                if (st.answers.containsKey(id(so.getAsJsonObject()))) return true;
            }
            return false;
        }
        return st.answers.containsKey(id(item));
    }

    // ---- home, categories, chapters ----

    static Reply home(Map<String, String> p, Session s) {
        Student st = me(s);
        int right = 0;
        for (Answer a : st.answers.values()) {
            if (a.right) right++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("accuracy", st.answers.isEmpty() ? 0 : right * 100 / st.answers.size());
        data.addProperty("item_num", st.answers.size());
        data.addProperty("study_time", String.valueOf(st.studySeconds));
        JsonObject app = new JsonObject();
        app.addProperty("is_open", "1");
        app.addProperty("open_subject", p.getOrDefault("subject_id", ""));
        JsonObject status = new JsonObject();
        status.add("app_paper", app);
        data.add("module_info_status", status);
        return Reply.ok("成功", data);
    }

    /**
     * Without icid_module: the categories, rate = percent of their questions practised. With it
     * (the knowledge picker of a combo paper): the chapters.
     */
    static Reply firstCate(Map<String, String> p, Session s) {
        Bank b = bank(s);
        Student st = me(s);
        JsonArray out = new JsonArray();
        boolean chapters = p.containsKey("icid_module");
        for (JsonElement c : b.categories) {
            JsonObject cat = c.getAsJsonObject();
            List<JsonObject> nodes = new ArrayList<>();
            if (chapters) {
                cat.getAsJsonArray("chapters").forEach(e -> nodes.add(e.getAsJsonObject()));
            } else {
                nodes.add(cat);
            }
            for (JsonObject node : nodes) {
                int icid = node.get("icid").getAsInt();
                List<JsonObject> items = itemsUnder(b, icid);
                JsonObject o = new JsonObject();
                o.addProperty("icid", icid);
                o.addProperty("title", str(node, "title"));
                o.addProperty("num", items.size());
                o.addProperty("already_rate", items.isEmpty() ? 0 : done(st, items) * 100 / items.size());
                o.addProperty("exam_rate", cat.has("exam_rate") ? cat.get("exam_rate").getAsInt() : 60);
                out.add(o);
            }
        }
        return Reply.ok("成功", out);
    }

    /** The chapters of a category with their sections; already_rate = questions practised. */
    static Reply anotherCate(Map<String, String> p, Session s) {
        Bank b = bank(s);
        Student st = me(s);
        JsonObject cat = b.nodes.get(intParam(p, "icid", 0));
        if (cat == null || !cat.has("chapters")) {
            return Reply.ok("暂无章节", new JsonArray());
        }
        JsonArray out = new JsonArray();
        for (JsonElement ch : cat.getAsJsonArray("chapters")) {
            JsonObject chapter = ch.getAsJsonObject();
            JsonObject o = chapterJson(b, st, chapter);
            JsonArray childs = new JsonArray();
            for (JsonElement se : chapter.getAsJsonArray("sections")) {
                childs.add(chapterJson(b, st, se.getAsJsonObject()));
            }
            o.add("childlist", childs);
            out.add(o);
        }
        return Reply.ok("成功", out);
    }

    private static JsonObject chapterJson(Bank b, Student st, JsonObject node) {
        int icid = node.get("icid").getAsInt();
        List<JsonObject> items = itemsUnder(b, icid);
        JsonObject o = new JsonObject();
        o.addProperty("icid", icid);
        o.addProperty("id", icid);
        o.addProperty("title", str(node, "title"));
        o.addProperty("num", items.size());
        int practised = 0;
        for (int leaf : leaves(b, icid)) {
            Map<Integer, String> rec = st.chapterRecords.get(leaf);
            if (rec == null) continue;
            for (JsonObject item : items) {
                if (item.get("icid").getAsInt() != leaf) continue;
                if (rec.containsKey(id(item)) || (item.has("sons") && anySonIn(item, rec))) practised++;
            }
        }
        o.addProperty("already_rate", practised);
        return o;
    }

    private static boolean anySonIn(JsonObject item, Map<Integer, String> rec) {
        for (JsonElement so : item.getAsJsonArray("sons")) {
            if (rec.containsKey(id(so.getAsJsonObject()))) return true;
        }
        return false;
    }

    static Reply emptyRecord(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) return needLogin();
        Student st = me(s);
        for (int leaf : leaves(bank(s), intParam(p, "icid", 0))) {
            st.chapterRecords.remove(leaf);
        }
        return Reply.ok("练习记录已清除", null);
    }

    // ---- chapter practice ----

    /** A question row of doItemOneByOne (QuestionListTask). */
    private static JsonObject practiceRow(Bank b, Student st, JsonObject item, int pid, Map<Integer, String> rec) {
        JsonObject o = new JsonObject();
        o.addProperty("item_id", id(item));
        o.addProperty("type", type(item));
        o.addProperty("pid", pid);
        o.addProperty("partnum", partnum(item));
        o.addProperty("correctRate", correctRate(b, item));
        o.addProperty("correct_answer", str(item, "answer"));
        o.addProperty("isTopicTag", st.tags.contains(id(item)) ? 1 : 0);
        o.addProperty("is_favorite", st.favorites.containsKey(id(item)) ? 2 : 1);
        o.addProperty("notenum", noteCount(b, id(item)));
        o.add("knowledge_point_tag", knowledgeTags(b, item));
        String answer = rec == null ? null : rec.get(id(item));
        if (answer != null) {
            o.addProperty("userAnswer", answer);
            o.addProperty("istrue", isRight(item, answer) ? 1 : 2);
        } else {
            o.addProperty("userAnswer", "");
            o.addProperty("istrue", "");
        }
        return o;
    }

    static Reply oneByOne(Map<String, String> p, Session s) {
        Bank b = bank(s);
        Student st = me(s);
        JsonArray out = new JsonArray();
        int icid = intParam(p, "icid", 0);
        for (JsonObject item : itemsUnder(b, icid)) {
            Map<Integer, String> rec = st.chapterRecords.get(item.get("icid").getAsInt());
            out.add(practiceRow(b, st, item, 0, rec));
            if (item.has("sons")) {
                for (JsonElement so : item.getAsJsonArray("sons")) {
                    out.add(practiceRow(b, st, so.getAsJsonObject(), id(item), rec));
                }
            }
        }
        return Reply.ok("成功", out);
    }

    static Reply oneByOneSubmit(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) return needLogin();
        Bank b = bank(s);
        Student st = me(s);
        JsonArray record;
        try {
            record = JsonParser.parseString(p.getOrDefault("do_item_record", "[]")).getAsJsonArray();
        } catch (RuntimeException e) {
            return Reply.error(Status.FAILED, "答题记录格式错误");
        }
        int right = 0;
        int total = 0;
        for (JsonElement e : record) {
            JsonObject o = e.getAsJsonObject();
            int itemId = o.get("id").getAsInt();
            String answer = str(o, "userAnswer");
            JsonObject item = b.items.get(itemId);
            if (item == null) continue;
            Integer parent = b.sonParent.get(itemId);
            JsonObject top = parent == null ? item : b.items.get(parent);
            int leaf = top.get("icid").getAsInt();
            st.chapterRecords.computeIfAbsent(leaf, k -> new HashMap<>()).put(itemId, answer);
            total++;
            if (record(b, st, itemId, answer)) right++;
        }
        JsonObject share = new JsonObject();
        share.addProperty("url", b.baseUrl + "static/ad.html");
        share.addProperty("title", "我在基金从业题库完成了章节练习");
        share.addProperty("content", "本次练习" + total + "题，答对" + right + "题，一起来刷题吧！");
        JsonObject data = new JsonObject();
        data.add("share_info", share);
        data.addProperty("right_num", right);
        data.addProperty("total", total);
        return Reply.ok("提交成功", data);
    }

    // ---- question content ----

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    static Reply itemInfo(Map<String, String> p, Session s) {
        Bank b = bank(s);
        JsonObject item = b.items.get(intParam(p, "item_id", 0));
        if (item == null) {
            return Reply.error(Status.FAILED, "试题不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("title", str(item, "title"));
        JsonArray select = new JsonArray();
        StringBuilder option = new StringBuilder();
        if (item.has("options")) {
            JsonArray options = item.getAsJsonArray("options");
            for (int i = 0; i < options.size(); i++) {
                JsonObject o = new JsonObject();
                o.addProperty("item_id", id(item));
                o.addProperty("option", String.valueOf(LETTERS.charAt(i)));
                o.addProperty("item_option", options.get(i).getAsString());
                select.add(o);
                option.append("<p>").append(LETTERS.charAt(i)).append(". ")
                        .append(options.get(i).getAsString()).append("</p>");
            }
        }
        data.addProperty("option", option.toString());
        data.add("select", select);
        data.addProperty("analysis", analysisHtml(item));
        data.addProperty("isvideo", 0);
        data.addProperty("translate", "");
        data.addProperty("partnum", partnum(item));
        data.addProperty("correctRate", correctRate(b, item));
        return Reply.ok("成功", data);
    }

    private static String analysisHtml(JsonObject item) {
        String html = str(item, "analysis");
        if (type(item) == 4 || type(item) == 6) {
            html = "<p>参考答案：" + str(item, "answer") + "</p>" + html;
        }
        return html;
    }

    /** The stem or the analysis as an HTML fragment (loaded into the web views and cached). */
    static Reply itemHtml(Map<String, String> p, Session s) {
        JsonObject item = bank(s).items.get(intParam(p, "item_id", 0));
        if (item == null) {
            return Reply.html("<p>试题不存在</p>");
        }
        return Reply.html("analysis".equals(p.get("type")) ? analysisHtml(item) : str(item, "title"));
    }

    static Reply favorite(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) return needLogin();
        Student st = me(s);
        int itemId = intParam(p, "item_id", 0);
        if (!bank(s).items.containsKey(itemId)) {
            return Reply.error(Status.FAILED, "试题不存在");
        }
        if ("2".equals(p.get("isdel"))) {
            st.favorites.put(itemId, now());
            return Reply.ok("收藏成功", null);
        }
        st.favorites.remove(itemId);
        return Reply.ok("已取消收藏", null);
    }

    static Reply tag(Map<String, String> p, Session s, boolean add) {
        if (!s.isLoggedIn()) return needLogin();
        Student st = me(s);
        int itemId = intParam(p, "item_id", 0);
        if (add) {
            st.tags.add(itemId);
        } else {
            st.tags.remove(itemId);
        }
        return Reply.ok(add ? "标记成功" : "已移除标记", null);
    }

    static Reply cancelError(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) return needLogin();
        Student st = me(s);
        int itemId = intParam(p, "item_id", 0);
        if (st.wrong.remove(itemId) == null) {
            return Reply.error(Status.FAILED, "该题不在错题本中");
        }
        st.wrongTime.remove(itemId);
        return new Reply(OK_3666, "移除成功", null);
    }

    static Reply correct(Map<String, String> p, Session s) {
        String text = p.getOrDefault("error_string", "").trim();
        if (text.isEmpty()) {
            return Reply.error(Status.FAILED, "请填写纠错内容");
        }
        JsonObject o = new JsonObject();
        o.addProperty("question_id", intParam(p, "question_id", 0));
        o.addProperty("error_type", intParam(p, "error_type", 0));
        o.addProperty("error_string", text);
        o.addProperty("student_id", s.isLoggedIn() ? s.user.studentId : 0);
        bank(s).corrections.add(o);
        System.out.println("[api-server] question correction: " + o);
        return Reply.ok("感谢您的纠错", null);
    }

    // ---- papers ----

    private static JsonObject listedPaper(Bank b, int paperId) {
        for (JsonObject paper : b.papers) {
            if (paper.get("paper_id").getAsInt() == paperId) return paper;
        }
        return null;
    }

    private static JsonObject chargePaper(Bank b, int paperId) {
        for (JsonObject paper : b.chargePapers) {
            if (paper.get("paper_id").getAsInt() == paperId) return paper;
        }
        return null;
    }

    /** The paid paper the server offers, or null: the goods a paper order buys. */
    static JsonObject chargePaper(Session s, int paperId) {
        return chargePaper(bank(s), paperId);
    }

    private static boolean bought(JsonObject chargePaper, Session s) {
        if (!s.isLoggedIn()) return false;
        for (JsonElement e : chargePaper.getAsJsonArray("bought_by")) {
            if (e.getAsString().equals(s.user.phone)) return true;
        }
        return false;
    }

    private static Attempt latestAttempt(Bank b, int studentId, int paperId) {
        Attempt found = null;
        for (Attempt a : b.attempts.values()) {
            if (a.studentId == studentId && a.paperId == paperId) found = a;
        }
        return found;
    }

    /** The caller's attempt by its pdid; else its latest attempt of the paper with that id. */
    private static Attempt attempt(Bank b, Student st, int pdid) {
        Attempt a = b.attempts.get(pdid);
        if (a != null && a.studentId == st.id) return a;
        Attempt open = null;
        Attempt any = null;
        for (Attempt x : b.attempts.values()) {
            if (x.studentId != st.id || x.paperId != pdid) continue;
            any = x;
            if (x.status == 0) open = x;
        }
        return open != null ? open : any;
    }

    private static Attempt newAttempt(Bank b, Student st, int paperId, int etype, String title,
                                      List<Integer> items, int runtime, int itemScore) {
        Attempt a = new Attempt();
        while (b.attempts.containsKey(b.nextPdid)) {
            b.nextPdid++;
        }
        a.pdid = b.nextPdid++;
        a.studentId = st.id;
        a.paperId = paperId;
        a.etype = etype;
        a.title = title;
        a.items = new ArrayList<>(items);
        a.runtime = runtime;
        a.itemScore = itemScore;
        a.created = now();
        a.modified = a.created;
        b.attempts.put(a.pdid, a);
        return a;
    }

    static Reply testPaper(Map<String, String> p, Session s) {
        Bank b = bank(s);
        Student st = me(s);
        String year = p.getOrDefault("year", "").trim();
        int type = intParam(p, "type", 1);
        JsonArray out = new JsonArray();
        for (JsonObject paper : b.papers) {
            if (paper.get("type").getAsInt() != type) continue;
            if (!year.isEmpty() && !year.equals(str(paper, "year"))) continue;
            int paperId = paper.get("paper_id").getAsInt();
            Attempt a = latestAttempt(b, st.id, paperId);
            JsonObject o = new JsonObject();
            o.addProperty("paper_id", paperId);
            o.addProperty("title", str(paper, "title"));
            o.addProperty("pdid", a == null ? 0 : a.pdid);
            o.addProperty("pdlid", a == null || a.logs.isEmpty() ? 0 : a.logs.get(a.logs.size() - 1));
            // 999 not started, 0 started and not submitted, 1 submitted
            o.addProperty("stu_status", a == null ? 999 : a.status);
            o.addProperty("people_total", paper.get("people_total").getAsInt() + participants(b, paperId).size());
            o.addProperty("avg_score", str(paper, "avg_score"));
            out.add(o);
        }
        return Reply.ok(out.size() == 0 ? "暂无试卷" : "成功", out);
    }

    private static Set<Integer> participants(Bank b, int paperId) {
        Set<Integer> out = new HashSet<>();
        for (Log l : b.logs.values()) {
            Attempt a = b.attempts.get(l.pdid);
            if (a != null && a.paperId == paperId) out.add(l.studentId);
        }
        return out;
    }

    /**
     * A listed paper or a bought paid paper (paper_id), or a random paper built from the filters
     * (icids, num, type 3 all / 1 not done / 0 done / 2 wrong, rank 0-3, title_test, takes_test).
     */
    static Reply createPaper(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) return needLogin();
        Bank b = bank(s);
        Student st = me(s);
        int etype = intParam(p, "etype", 20);
        if (p.containsKey("paper_id") && !p.containsKey("num")) {
            int paperId = intParam(p, "paper_id", 0);
            JsonObject paper = listedPaper(b, paperId);
            if (paper == null) {
                paper = chargePaper(b, paperId);
                if (paper == null) {
                    return Reply.error(Status.FAILED, "试卷不存在");
                }
                if (!bought(paper, s)) {
                    return Reply.error(Status.FAILED, "请先购买该试卷");
                }
            }
            List<Integer> items = new ArrayList<>();
            paper.getAsJsonArray("items").forEach(e -> items.add(e.getAsInt()));
            Attempt a = newAttempt(b, st, paperId, etype, str(paper, "title"), items,
                    paper.get("runtime").getAsInt(), paper.get("item_score").getAsInt());
            return Reply.ok("成功", paperJson(b, st, a, false));
        }
        // random paper
        Set<Integer> leafIds = new HashSet<>();
        String icids = p.getOrDefault("icids", "").trim();
        if (!icids.isEmpty() && !"null".equals(icids)) {
            for (String icid : icids.split(",")) {
                try {
                    leafIds.addAll(leaves(b, Integer.parseInt(icid.trim())));
                } catch (NumberFormatException ignore) {
                }
            }
        }
        int filter = intParam(p, "type", 3);
        int rank = intParam(p, "rank", 0);
        int num = Math.max(1, Math.min(60, intParam(p, "num", 10)));
        List<JsonObject> pool = new ArrayList<>();
        for (JsonObject item : b.topItems) {
            if (!leafIds.isEmpty() && !leafIds.contains(item.get("icid").getAsInt())) continue;
            boolean done = answered(st, item);
            if (filter == 1 && done) continue;
            if (filter == 0 && !done) continue;
            if (filter == 2 && !st.wrong.containsKey(id(item))) continue;
            pool.add(item);
        }
        if (rank > 0) {
            List<JsonObject> ranked = new ArrayList<>();
            for (JsonObject item : pool) {
                if (item.get("difficulty").getAsInt() == rank) ranked.add(item);
            }
            if (!ranked.isEmpty()) pool = ranked;
        }
        if (pool.isEmpty()) {
            return Reply.error(Status.FAILED, "没有符合条件的试题");
        }
        Collections.shuffle(pool, b.random);
        List<Integer> items = new ArrayList<>();
        for (JsonObject item : pool.subList(0, Math.min(num, pool.size()))) {
            items.add(id(item));
        }
        String title = p.getOrDefault("title_test", "").trim();
        if (title.isEmpty()) title = "智能组卷";
        int minutes = Math.max(1, intParam(p, "takes_test", 30));
        Attempt a = newAttempt(b, st, 0, etype, title, items, minutes * 60, 1);
        return Reply.ok("组卷成功", paperJson(b, st, a, false));
    }

    static Reply exportPaper(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) return needLogin();
        Bank b = bank(s);
        Student st = me(s);
        Attempt a = attempt(b, st, intParam(p, "pdid", 0));
        if (a == null) return Reply.error(Status.FAILED, "试卷不存在");
        return Reply.ok("成功", paperJson(b, st, a, true));
    }

    /** Starts the attempt over: its answers are cleared, its submissions stay. */
    static Reply repeatExam(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) return needLogin();
        Bank b = bank(s);
        Student st = me(s);
        Attempt a = attempt(b, st, intParam(p, "pdid", 0));
        if (a == null) return Reply.error(Status.FAILED, "试卷不存在");
        a.answers.clear();
        a.status = 0;
        a.modified = now();
        return Reply.ok("成功", paperJson(b, st, a, false));
    }

    /** {paper{pdid, paper_id, type, itemcount, subject_id, title, runtime, paper_data[{pdata}]}} */
    private static JsonObject paperJson(Bank b, Student st, Attempt a, boolean withAnswers) {
        JsonObject paper = new JsonObject();
        paper.addProperty("pdid", a.pdid);
        paper.addProperty("paper_id", a.paperId != 0 ? a.paperId : a.pdid);
        paper.addProperty("type", String.valueOf(a.etype));
        paper.addProperty("itemcount", a.items.size());
        paper.addProperty("subject_id", "");
        paper.addProperty("title", a.title);
        paper.addProperty("runtime", a.runtime);
        JsonArray sections = new JsonArray();
        for (List<JsonObject> group : byType(b, a.items)) {
            JsonArray pdata = new JsonArray();
            for (JsonObject item : group) {
                JsonObject row = paperRow(b, st, item, withAnswers ? a.answers : null);
                if (item.has("sons")) {
                    JsonArray sons = new JsonArray();
                    for (JsonElement so : item.getAsJsonArray("sons")) {
                        sons.add(paperRow(b, st, so.getAsJsonObject(), withAnswers ? a.answers : null));
                    }
                    row.add("sonitem", sons);
                }
                pdata.add(row);
            }
            JsonObject section = new JsonObject();
            section.addProperty("examtype", typeName(type(group.get(0))));
            section.add("pdata", pdata);
            sections.add(section);
        }
        paper.add("paper_data", sections);
        JsonObject data = new JsonObject();
        data.add("paper", paper);
        return data;
    }

    private static JsonObject paperRow(Bank b, Student st, JsonObject item, Map<Integer, String> answers) {
        JsonObject o = new JsonObject();
        o.addProperty("ExamID", id(item));
        o.addProperty("type", type(item));
        o.addProperty("partnum", partnum(item));
        o.addProperty("correct_answer", str(item, "answer"));
        o.addProperty("favorite", st.favorites.containsKey(id(item)) ? 2 : 1);
        o.addProperty("notenum", noteCount(b, id(item)));
        o.addProperty("isTopicTag", st.tags.contains(id(item)) ? 1 : 0);
        o.add("knowledge_point_tag", knowledgeTags(b, item));
        String answer = answers == null ? null : answers.get(id(item));
        o.addProperty("userAnswer", answer == null ? "" : answer);
        o.addProperty("istrue", answer == null ? 0 : (isRight(item, answer) ? 1 : 2));
        return o;
    }

    /** The questions grouped by type, types in ascending order, seed order within a type. */
    private static List<List<JsonObject>> byType(Bank b, List<Integer> itemIds) {
        Map<Integer, List<JsonObject>> groups = new java.util.TreeMap<>();
        for (int itemId : itemIds) {
            JsonObject item = b.items.get(itemId);
            if (item == null) continue;
            groups.computeIfAbsent(type(item), k -> new ArrayList<>()).add(item);
        }
        return new ArrayList<>(groups.values());
    }

    static String typeName(int type) {
        switch (type) {
            case 1: return "单选题";
            case 2: return "多选题";
            case 3: return "判断题";
            case 4: return "填空题";
            case 5: return "综合题";
            case 6: return "简答题";
            case 7: return "不定项选择题";
            default: return "其他";
        }
    }

    /** Reads the submission ("id|answer;" pairs) and scores it against the attempt's questions. */
    static Reply submitPaper(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) return needLogin();
        Bank b = bank(s);
        Student st = me(s);
        JsonObject entry;
        try {
            JsonArray list = JsonParser.parseString(p.getOrDefault("List", "[]")).getAsJsonArray();
            if (list.size() == 0) return Reply.error(Status.FAILED, "没有提交的答案");
            entry = list.get(0).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.error(Status.FAILED, "答案格式错误");
        }
        Attempt a = attempt(b, st, toInt(str(entry, "pdid"), 0));
        if (a == null) return Reply.error(Status.FAILED, "试卷不存在");
        Map<Integer, String> submitted = new HashMap<>();
        for (String part : str(entry, "ualist").split(";")) {
            int bar = part.indexOf('|');
            if (bar <= 0) continue;
            try {
                String answer = part.substring(bar + 1);
                if ("null".equals(answer)) answer = "";
                submitted.put(Integer.parseInt(part.substring(0, bar).trim()), answer);
            } catch (NumberFormatException ignore) {
            }
        }
        Log log = score(b, st, a, submitted, toInt(str(entry, "rt"), 0));
        JsonObject data = new JsonObject();
        data.addProperty("pdid", a.pdid);
        data.addProperty("pdlid", log.pdlid);
        data.addProperty("score", formatScore(log.score));
        return Reply.ok("交卷成功", data);
    }

    /**
     * Scores a submission of the attempt: every question of the paper, unanswered ones wrong; a
     * composite question is right when all its sub-questions are. Answers are recorded (wrong ones
     * go to the wrong book), and the attempt is marked submitted.
     */
    private static Log score(Bank b, Student st, Attempt a, Map<Integer, String> submitted, int cost) {
        Log log = new Log();
        log.pdlid = b.nextPdlid++;
        log.pdid = a.pdid;
        log.studentId = st.id;
        log.time = now();
        log.cost = cost;
        a.answers.clear();
        for (int itemId : a.items) {
            JsonObject item = b.items.get(itemId);
            if (item == null) continue;
            boolean right;
            if (item.has("sons")) {
                right = true;
                for (JsonElement so : item.getAsJsonArray("sons")) {
                    int sonId = id(so.getAsJsonObject());
                    String answer = submitted.getOrDefault(sonId, "");
                    log.answers.put(sonId, answer);
                    a.answers.put(sonId, answer);
                    boolean sonRight = answer.isEmpty() ? false : record(b, st, sonId, answer);
                    log.right.put(sonId, sonRight);
                    right &= sonRight;
                }
            } else {
                String answer = submitted.getOrDefault(itemId, "");
                log.answers.put(itemId, answer);
                a.answers.put(itemId, answer);
                right = !answer.isEmpty() && record(b, st, itemId, answer);
            }
            log.right.put(itemId, right);
            log.total++;
            if (right) log.rightCount++;
        }
        log.score = log.rightCount * a.itemScore;
        a.status = 1;
        a.modified = log.time;
        a.logs.add(log.pdlid);
        b.logs.put(log.pdlid, log);
        st.studySeconds += log.cost;
        return log;
    }

    private static String formatScore(double score) {
        return score == Math.floor(score) ? String.valueOf((long) score) : String.valueOf(score);
    }

    static Reply testReport(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) return needLogin();
        Bank b = bank(s);
        Student st = me(s);
        int pdlid = intParam(p, "pdlid", 0);
        Log log = b.logs.get(pdlid);
        Attempt a;
        if (log != null && log.studentId == st.id) {
            a = b.attempts.get(log.pdid);
        } else {
            a = attempt(b, st, intParam(p, "pdid", 0));
            log = a == null || a.logs.isEmpty() ? null : b.logs.get(a.logs.get(a.logs.size() - 1));
        }
        if (a == null || log == null) {
            return Reply.error(Status.FAILED, "暂无考试报告");
        }
        // beaten: share of all submissions of this paper with a lower score
        int others = 0;
        int lower = 0;
        double sum = 0;
        for (Log l : b.logs.values()) {
            Attempt la = b.attempts.get(l.pdid);
            boolean samePaper = la != null && (a.paperId != 0 ? la.paperId == a.paperId : la.pdid == a.pdid);
            if (!samePaper) continue;
            sum += l.score;
            if (l == log) continue;
            others++;
            if (l.score < log.score) lower++;
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("jb", others == 0 ? 100 : lower * 100 / others);
        detail.addProperty("pnum", others + 1);
        detail.addProperty("avgnum", formatScore(Math.round(sum / (others + 1) * 10) / 10.0));
        detail.addProperty("userScore", formatScore(log.score));

        JsonObject paperData = new JsonObject();
        paperData.addProperty("score", formatScore(log.score));
        paperData.addProperty("type", a.etype);
        paperData.addProperty("itemcount", log.total);
        paperData.addProperty("right_num", log.rightCount);
        paperData.addProperty("accuracy", log.total == 0 ? 0 : log.rightCount * 100 / log.total);
        paperData.addProperty("title", a.title);
        paperData.addProperty("cost_times", log.cost);
        paperData.add("ads", b.ads.deepCopy());

        Map<Integer, Integer> weak = new LinkedHashMap<>();
        JsonArray sections = new JsonArray();
        for (List<JsonObject> group : byType(b, a.items)) {
            JsonArray pdata = new JsonArray();
            int right = 0;
            for (JsonObject item : group) {
                boolean ok = Boolean.TRUE.equals(log.right.get(id(item)));
                if (ok) {
                    right++;
                } else {
                    for (int k : knowledgeIds(b, item)) weak.merge(k, 1, Integer::sum);
                }
                JsonObject row = reportRow(b, st, item, log, 0);
                if (item.has("sons")) {
                    JsonArray sons = new JsonArray();
                    for (JsonElement so : item.getAsJsonArray("sons")) {
                        sons.add(reportRow(b, st, so.getAsJsonObject(), log, id(item)));
                    }
                    row.add("sonitem", sons);
                }
                pdata.add(row);
            }
            JsonObject section = new JsonObject();
            section.addProperty("examtype", typeName(type(group.get(0))));
            section.addProperty("usertypesocre", right * a.itemScore);
            section.addProperty("isture", right);
            section.addProperty("len", group.size());
            section.addProperty("typesocre", group.size() * a.itemScore);
            section.addProperty("typepercentum", right * 100 / group.size());
            section.add("pdata", pdata);
            sections.add(section);
        }
        paperData.add("paper_data", sections);
        JsonArray top5 = new JsonArray();
        weak.entrySet().stream().sorted((x, y) -> y.getValue() - x.getValue()).limit(5).forEach(e -> {
            JsonObject kp = b.knowledge.get(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("id", e.getKey());
            o.addProperty("title", kp == null ? "" : str(kp, "title"));
            o.addProperty("defination", kp == null ? "" : str(kp, "definition"));
            top5.add(o);
        });
        JsonObject wrongKnowledge = new JsonObject();
        wrongKnowledge.add("top5", top5);
        paperData.add("wrong_knowledge_point", wrongKnowledge);

        JsonObject share = new JsonObject();
        share.addProperty("name", "我在《" + a.title + "》中得了" + formatScore(log.score) + "分");
        share.addProperty("url", b.baseUrl + "static/ad.html");

        JsonObject data = new JsonObject();
        data.add("paperDetail", detail);
        data.add("share_paper_info", share);
        data.addProperty("is_go_on", a.status == 0 ? 0 : 1);
        data.add("paperData", paperData);
        return Reply.ok("成功", data);
    }

    private static JsonObject reportRow(Bank b, Student st, JsonObject item, Log log, int pid) {
        JsonObject o = new JsonObject();
        o.addProperty("ExamID", id(item));
        o.addProperty("type", type(item));
        o.addProperty("partnum", partnum(item));
        o.addProperty("yanswer", str(item, "answer"));
        o.addProperty("userAnswer", log.answers.getOrDefault(id(item), ""));
        o.addProperty("correctRate", correctRate(b, item));
        o.addProperty("istrue", Boolean.TRUE.equals(log.right.get(id(item))) ? 1 : 2);
        o.addProperty("favorite", st.favorites.containsKey(id(item)) ? 2 : 1);
        o.addProperty("notenum", noteCount(b, id(item)));
        o.add("knowledge_point_tag", knowledgeTags(b, item));
        if (pid != 0) o.addProperty("itempid", pid);
        return o;
    }

    private static List<Attempt> attemptsOf(Bank b, int studentId, int etype) {
        List<Attempt> out = new ArrayList<>();
        for (Attempt a : b.attempts.values()) {
            if (a.studentId == studentId && (etype < 0 || a.etype == etype)) out.add(a);
        }
        out.sort(Comparator.comparingLong((Attempt a) -> a.modified).thenComparingInt(a -> a.pdid).reversed());
        return out;
    }

    static Reply historyPapers(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) return needLogin();
        Bank b = bank(s);
        JsonArray out = new JsonArray();
        for (Attempt a : page(attemptsOf(b, me(s).id, intParam(p, "etype", 20)), intParam(p, "page_num", 1), PAGE_SIZE)) {
            JsonObject o = new JsonObject();
            o.addProperty("pdid", a.pdid);
            o.addProperty("status", a.status);
            o.addProperty("title", a.title);
            o.addProperty("project_id", intParam(p, "project_id", 0));
            o.addProperty("subject_id", intParam(p, "subject_id", 0));
            o.addProperty("type", a.etype);
            o.addProperty("sub_time", a.modified);
            out.add(o);
        }
        if (out.size() == 0 && intParam(p, "page_num", 1) == 1) {
            return Reply.error(Status.NO_DATA, "暂无组卷记录");
        }
        return Reply.ok("成功", out);
    }

    static Reply exerciseHistory(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) return needLogin();
        Bank b = bank(s);
        JsonArray out = new JsonArray();
        for (Attempt a : page(attemptsOf(b, me(s).id, -1), intParam(p, "page_num", 1), PAGE_SIZE)) {
            JsonObject o = new JsonObject();
            o.addProperty("title", a.title);
            o.addProperty("type", a.etype);
            o.addProperty("status", a.status);
            o.addProperty("paper_data_id", a.pdid);
            o.addProperty("paper_data_log_id", a.logs.isEmpty() ? 0 : a.logs.get(a.logs.size() - 1));
            o.addProperty("modifydate", a.modified);
            out.add(o);
        }
        // No rows: data null, which the app reads as "no history" (an empty list reads as a page).
        return out.size() == 0 ? Reply.ok("没有更多记录了", null) : Reply.ok("成功", out);
    }

    // ---- paid papers ----

    static Reply chargePapers(Map<String, String> p, Session s) {
        Bank b = bank(s);
        JsonArray out = new JsonArray();
        if (intParam(p, "page_num", 1) == 1) {
            for (JsonObject paper : b.chargePapers) {
                JsonObject o = new JsonObject();
                o.addProperty("paper_id", paper.get("paper_id").getAsInt());
                o.addProperty("title", str(paper, "title"));
                o.addProperty("price", paper.get("price").getAsDouble());
                // "3" bought (the app opens it), "1" not bought
                o.addProperty("orderstatus", bought(paper, s) ? "3" : "1");
                o.addProperty("teacherName", str(paper, "teacherName"));
                o.addProperty("mj_num", str(paper, "mj_num"));
                out.add(o);
            }
        }
        return Reply.ok("成功", out);
    }

    static Reply chargePaperDetail(Map<String, String> p, Session s) {
        JsonObject paper = chargePaper(bank(s), intParam(p, "paper_id", 0));
        if (paper == null) {
            return Reply.error(Status.FAILED, "试卷不存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("num", paper.get("num").getAsInt());
        o.addProperty("img", str(paper, "img"));
        o.addProperty("title", str(paper, "title"));
        o.addProperty("name", str(paper, "name"));
        return Reply.ok("成功", o);
    }

    // ---- wrong book, favourites ----

    static Reply userItems(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) return needLogin();
        Bank b = bank(s);
        Student st = me(s);
        boolean favorites = "favorite".equals(p.get("r_type"));
        List<Integer> ids = new ArrayList<>(favorites ? st.favorites.keySet() : st.wrong.keySet());
        Collections.reverse(ids);
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String key : new String[]{"radio", "multi", "judge", "indefinite", "shortanswer", "comprehensive"}) {
            counts.put(key, 0);
        }
        int type = intParam(p, "type", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (int itemId : ids) {
            JsonObject item = b.items.get(itemId);
            if (item == null) continue;
            String key = countKey(type(item));
            if (key != null) counts.merge(key, 1, Integer::sum);
            if (type != 0 && type(item) != type) continue;
            JsonObject o = new JsonObject();
            o.addProperty("item_id", itemId);
            o.addProperty("title", plain(str(item, "title")));
            o.addProperty("type", type(item));
            long time = favorites ? st.favorites.get(itemId) : st.wrongTime.getOrDefault(itemId, now());
            o.addProperty("date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(time * 1000)));
            o.addProperty("num", favorites ? 0 : st.wrong.get(itemId));
            JsonArray kps = new JsonArray();
            for (int k : knowledgeIds(b, item)) {
                JsonObject kp = b.knowledge.get(k);
                JsonObject x = new JsonObject();
                x.addProperty("fid", String.valueOf(k));
                x.addProperty("knowledge_id", String.valueOf(k));
                x.addProperty("title", kp == null ? "" : str(kp, "title"));
                x.addProperty("definition", kp == null ? "" : str(kp, "definition"));
                x.addProperty("score", kp == null ? 0 : kp.get("rank").getAsInt());
                kps.add(x);
            }
            o.add("knowledge_point", kps);
            rows.add(o);
        }
        JsonObject data = new JsonObject();
        if (!"false".equals(p.get("is_num"))) {
            JsonObject num = new JsonObject();
            counts.forEach((k, v) -> num.addProperty(k, String.valueOf(v)));
            data.add("num", num);
        }
        JsonArray item = new JsonArray();
        page(rows, intParam(p, "page_num", 1), PAGE_SIZE).forEach(item::add);
        data.add("item", item);
        return Reply.ok(item.size() == 0 ? (favorites ? "暂无收藏" : "暂无错题") : "成功", data);
    }

    private static String countKey(int type) {
        switch (type) {
            case 1: return "radio";
            case 2: return "multi";
            case 3: return "judge";
            case 7: return "indefinite";
            case 4:
            case 6: return "shortanswer";
            case 5: return "comprehensive";
            default: return null;
        }
    }

    private static JsonObject detailJson(Bank b, Student st, JsonObject item, int pid) {
        JsonObject o = new JsonObject();
        o.addProperty("item_id", id(item));
        o.addProperty("type", type(item));
        o.addProperty("yanswer", str(item, "answer"));
        o.addProperty("isfavorite", st.favorites.containsKey(id(item)) ? 2 : 1);
        o.addProperty("notenum", noteCount(b, id(item)));
        o.add("knowledge_point_tag", knowledgeTags(b, item));
        Answer a = st.answers.get(id(item));
        o.addProperty("userAnswer", a == null ? "null" : a.answer);
        o.addProperty("correctRate", correctRate(b, item));
        o.addProperty("partnum", partnum(item));
        o.addProperty("pid", pid);
        return o;
    }

    static Reply itemDetails(Map<String, String> p, Session s) {
        Bank b = bank(s);
        Student st = me(s);
        JsonObject item = b.items.get(intParam(p, "item_id", 0));
        if (item == null) {
            return Reply.error(Status.FAILED, "试题不存在");
        }
        JsonObject o = detailJson(b, st, item, b.sonParent.getOrDefault(id(item), 0));
        if (item.has("sons")) {
            JsonArray sons = new JsonArray();
            for (JsonElement so : item.getAsJsonArray("sons")) {
                sons.add(detailJson(b, st, so.getAsJsonObject(), id(item)));
            }
            o.add("sonitem", sons);
        }
        return Reply.ok("成功", o);
    }

    /** Other questions on the same knowledge point. */
    static Reply likeItems(Map<String, String> p, Session s) {
        Bank b = bank(s);
        Student st = me(s);
        int knowledge = intParam(p, "knowledge_id", 0);
        int exclude = intParam(p, "item_id", 0);
        JsonArray out = new JsonArray();
        for (JsonObject item : b.topItems) {
            if (id(item) == exclude || !knowledgeIds(b, item).contains(knowledge)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("item_id", id(item));
            o.addProperty("type", type(item));
            o.addProperty("correctRate", correctRate(b, item));
            o.addProperty("pid", 0);
            o.addProperty("partnum", partnum(item));
            o.addProperty("correct_answer", str(item, "answer"));
            o.addProperty("is_favorite", st.favorites.containsKey(id(item)) ? 2 : 1);
            o.addProperty("notenum", noteCount(b, id(item)));
            if (item.has("sons")) {
                JsonArray sons = new JsonArray();
                for (JsonElement so : item.getAsJsonArray("sons")) {
                    JsonObject son = so.getAsJsonObject();
                    JsonObject x = new JsonObject();
                    x.addProperty("item_id", id(son));
                    x.addProperty("correctRate", correctRate(b, son));
                    x.addProperty("partnum", partnum(son));
                    x.addProperty("type", type(son));
                    x.addProperty("pid", id(item));
                    x.addProperty("yanswer", str(son, "answer"));
                    sons.add(x);
                }
                o.add("sonitem", sons);
            }
            out.add(o);
        }
        if (out.size() == 0) {
            return Reply.error(Status.NO_DATA, "暂无相似题");
        }
        JsonObject data = new JsonObject();
        data.addProperty("num", out.size());
        data.add("item_info", out);
        return new Reply(OK_3666, "成功", data);
    }

    // ---- ability ----

    static Reply ability(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) return needLogin();
        Bank b = bank(s);
        Student st = me(s);
        int right = 0;
        Map<Integer, Integer> wrongByKnowledge = new LinkedHashMap<>();
        int wrongTotal = 0;
        for (Map.Entry<Integer, Answer> e : st.answers.entrySet()) {
            if (e.getValue().right) {
                right++;
                continue;
            }
            JsonObject item = b.items.get(e.getKey());
            if (item == null) continue;
            for (int k : knowledgeIds(b, item)) {
                wrongByKnowledge.merge(k, 1, Integer::sum);
                wrongTotal++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("isrecommend", 0);
        data.addProperty("recommend_course_id", 0);
        data.addProperty("recommend_course_name", "");
        data.addProperty("report_time", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        data.addProperty("item_total", st.answers.size());
        data.addProperty("study_suggest", "建议针对薄弱考点多做相似题练习。");
        data.addProperty("assess_suggest", "保持每日练习，巩固高频考点。");
        int accuracy = st.answers.isEmpty() ? 0 : right * 100 / st.answers.size();
        data.addProperty("accuracy", accuracy);
        JsonArray trend = new JsonArray();
        List<Log> mine = new ArrayList<>();
        for (Log l : b.logs.values()) {
            if (l.studentId == st.id) mine.add(l);
        }
        for (Log l : mine.subList(Math.max(0, mine.size() - 7), mine.size())) {
            JsonObject o = new JsonObject();
            o.addProperty("date", l.time);
            o.addProperty("score", l.total == 0 ? 0 : l.rightCount * 100.0 / l.total);
            trend.add(o);
        }
        data.add("trend_analysis", trend);
        data.addProperty("score", mine.isEmpty() ? accuracy : mine.get(mine.size() - 1).score);
        if (wrongTotal > 0) {
            JsonArray top5 = new JsonArray();
            final int total = wrongTotal;
            int[] inTop = {0};
            wrongByKnowledge.entrySet().stream().sorted((x, y) -> y.getValue() - x.getValue()).limit(5).forEach(e -> {
                JsonObject kp = b.knowledge.get(e.getKey());
                JsonObject o = new JsonObject();
                o.addProperty("id", e.getKey());
                o.addProperty("title", kp == null ? "" : str(kp, "title"));
                o.addProperty("rate", Math.round(e.getValue() * 1000.0 / total) / 10.0);
                inTop[0] += e.getValue();
                top5.add(o);
            });
            JsonObject wk = new JsonObject();
            wk.addProperty("other_rate", Math.round((total - inTop[0]) * 1000.0 / total) / 10.0);
            wk.add("top5", top5);
            data.add("wrong_knowledge_point", wk);
        }
        data.add("ads", b.ads.deepCopy());
        return Reply.ok("成功", data);
    }

    // ---- notes ----

    private static boolean visible(Note n, Student st) {
        return n.pub || n.studentId == st.id;
    }

    private static JsonObject noteJson(Note n, Student st) {
        JsonObject o = new JsonObject();
        o.addProperty("item_id", n.itemId);
        o.addProperty("note_id", n.noteId);
        o.addProperty("num", n.collectors.size());
        o.addProperty("content", n.content);
        o.addProperty("student_id", n.studentId);
        o.addProperty("isself", n.pub ? 0 : 1);
        o.addProperty("img", n.img);
        o.addProperty("nickname", n.nickname);
        o.addProperty("cai", n.collectors.contains(st.id) ? 1 : 0);
        o.addProperty("regdate", n.regdate);
        return o;
    }

    /** The notes of a question (item_id; a sub-question's notes are its parent's): own first, then newest. */
    static Reply noteList(Map<String, String> p, Session s) {
        Bank b = bank(s);
        Student st = me(s);
        int itemId = intParam(p, "item_id", 0);
        List<Note> notes = new ArrayList<>();
        for (Note n : b.notes) {
            if (n.itemId == itemId && visible(n, st)) notes.add(n);
        }
        notes.sort(Comparator.comparing((Note n) -> n.studentId != st.id).thenComparing(n -> -n.regdate));
        JsonArray out = new JsonArray();
        for (Note n : page(notes, intParam(p, "page_num", 1), NOTE_PAGE_SIZE)) {
            out.add(noteJson(n, st));
        }
        return Reply.ok(out.size() == 0 ? "暂无笔记" : "成功", out);
    }

    /**
     * My notes (written or collected), counted by question type; list of one type (0 = all).
     * Answers status 0, the shape NoteListTask reads for this act.
     */
    static Reply noteListType(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) return needLogin();
        Bank b = bank(s);
        Student st = me(s);
        List<Note> mine = new ArrayList<>();
        for (Note n : b.notes) {
            if (n.studentId == st.id || n.collectors.contains(st.id)) mine.add(n);
        }
        mine.sort(Comparator.comparing((Note n) -> -n.regdate));
        Map<Integer, Integer> byType = new java.util.TreeMap<>();
        int type = intParam(p, "type", 0);
        List<Note> listed = new ArrayList<>();
        for (Note n : mine) {
            JsonObject item = b.items.get(n.itemId);
            int t = item == null ? 0 : type(item);
            byType.merge(t, 1, Integer::sum);
            if (type == 0 || t == type) listed.add(n);
        }
        JsonArray types = new JsonArray();
        byType.forEach((t, count) -> {
            JsonObject o = new JsonObject();
            o.addProperty("name", typeName(t).replace("题", ""));
            o.addProperty("num", String.valueOf(count));
            o.addProperty("type", t);
            types.add(o);
        });
        JsonArray list = new JsonArray();
        for (Note n : page(listed, intParam(p, "page_num", 1), NOTE_PAGE_SIZE)) {
            list.add(noteJson(n, st));
        }
        JsonObject data = new JsonObject();
        data.add("item_type_num", types);
        data.add("list", list);
        return new Reply(0, list.size() == 0 ? "没有更多笔记了" : "成功", data);
    }

    private static boolean hasEmoji(String text) {
        return text.codePoints().anyMatch(c -> c >= 0x1F000 || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0xFE00 && c <= 0xFE0F));
    }

    /** Writes a note (type = its note id, 0 for a new one): at most 500 characters, no emoji. */
    static Reply noteHandle(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) return needLogin();
        Bank b = bank(s);
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            return Reply.error(Status.FAILED, "笔记内容不能为空");
        }
        if (content.codePointCount(0, content.length()) > NOTE_MAX_LENGTH) {
            return Reply.error(Status.FAILED, "笔记内容不能超过500字");
        }
        if (hasEmoji(content)) {
            return Reply.error(Status.FAILED, "笔记内容不能包含表情");
        }
        int itemId = intParam(p, "item_id", 0);
        if (!b.items.containsKey(itemId)) {
            return Reply.error(Status.FAILED, "试题不存在");
        }
        int noteId = intParam(p, "type", 0);
        Note note = null;
        if (noteId != 0) {
            for (Note n : b.notes) {
                if (n.noteId == noteId) note = n;
            }
            if (note == null || note.studentId != s.user.studentId) {
                return Reply.error(Status.FAILED, "只能修改自己的笔记");
            }
        } else {
            note = new Note();
            note.noteId = b.nextNoteId++;
            note.itemId = itemId;
            note.studentId = s.user.studentId;
            note.nickname = s.user.nickname;
            note.img = s.user.img;
            note.regdate = now();
            b.notes.add(note);
        }
        note.content = content;
        note.pub = !"1".equals(p.get("isself"));
        JsonObject data = new JsonObject();
        data.addProperty("note_id", note.noteId);
        return Reply.ok("保存成功", data);
    }

    static Reply deleteNote(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) return needLogin();
        Bank b = bank(s);
        int noteId = intParam(p, "note_id", 0);
        for (Note n : b.notes) {
            if (n.noteId == noteId) {
                if (n.studentId != s.user.studentId) {
                    return Reply.error(Status.FAILED, "只能删除自己的笔记");
                }
                b.notes.remove(n);
                return Reply.ok("删除成功", null);
            }
        }
        return Reply.error(Status.FAILED, "笔记不存在");
    }

    /** status "0" collects the note, "1" drops it. */
    static Reply collectNote(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) return needLogin();
        int noteId = intParam(p, "note_id", 0);
        for (Note n : bank(s).notes) {
            if (n.noteId == noteId) {
                if ("0".equals(p.get("status"))) {
                    n.collectors.add(s.user.studentId);
                    return Reply.ok("收藏成功", null);
                }
                n.collectors.remove(s.user.studentId);
                return Reply.ok("已取消收藏", null);
            }
        }
        return Reply.error(Status.FAILED, "笔记不存在");
    }

    // ---- survey (gateway to the collection service) ----

    private static String surveyKey(Map<String, String> p) {
        return p.getOrDefault("partner_key", "") + ":" + p.getOrDefault("partner_id", "") + ":"
                + p.getOrDefault("question", "");
    }

    /** code 0: already answered; 1: not yet (the app then shows the survey). */
    static Reply surveyGet(Map<String, String> p, Session s) {
        JsonObject data = new JsonObject();
        data.addProperty("code", me(s).surveys.contains(surveyKey(p)) ? 0 : 1);
        return Reply.ok("成功", data).flat();
    }

    static Reply surveyPost(Map<String, String> p, Session s) {
        me(s).surveys.add(surveyKey(p));
        System.out.println("[api-server] survey " + p.get("partner_key") + "/" + p.get("partner_id")
                + ": " + p.get("question") + " -> " + p.get("context"));
        JsonObject data = new JsonObject();
        data.addProperty("code", 0);
        return Reply.ok("成功", data).flat();
    }

    // ---- test points ----

    /** Each chapter with its knowledge points as test points; known/all = questions practised/total. */
    static Reply testPoints(Map<String, String> p, Session s) {
        Bank b = bank(s);
        Student st = me(s);
        JsonArray chapters = new JsonArray();
        for (JsonElement c : b.categories) {
            for (JsonElement ch : c.getAsJsonObject().getAsJsonArray("chapters")) {
                JsonObject chapter = ch.getAsJsonObject();
                int icid = chapter.get("icid").getAsInt();
                List<JsonObject> items = itemsUnder(b, icid);
                Map<Integer, List<JsonObject>> byKnowledge = new LinkedHashMap<>();
                for (JsonObject item : items) {
                    for (int k : knowledgeIds(b, item)) {
                        byKnowledge.computeIfAbsent(k, x -> new ArrayList<>()).add(item);
                    }
                }
                JsonArray sons = new JsonArray();
                int rank = 0;
                for (Map.Entry<Integer, List<JsonObject>> e : byKnowledge.entrySet()) {
                    JsonObject kp = b.knowledge.get(e.getKey());
                    if (kp == null) continue;
                    rank = Math.max(rank, kp.get("rank").getAsInt());
                    sons.add(pointJson(b, st, e.getKey(), str(kp, "title"), str(kp, "definition"),
                            kp.get("rank").getAsInt(), e.getValue(), icid));
                }
                JsonObject o = pointJson(b, st, icid, str(chapter, "title"),
                        "本章共" + sons.size() + "个考点。", rank, items, icid);
                o.add("son_chapter", sons);
                chapters.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("step", st.lastPoint == 0 ? 0 : 1);
        data.add("chapter_list", chapters);
        return Reply.ok("成功", data);
    }

    private static JsonObject pointJson(Bank b, Student st, int id, String name, String summary,
                                        int rank, List<JsonObject> items, int chapterId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("summary", summary);
        o.addProperty("summary_url", "data:text/html;charset=utf-8,"
                + URLEncoder.encode("<h3>" + name + "</h3><p>" + summary + "</p>", StandardCharsets.UTF_8).replace("+", "%20"));
        o.addProperty("rank", rank);
        o.addProperty("known", done(st, items));
        o.addProperty("all", items.size());
        o.addProperty("student_know", st.know.getOrDefault(id, 0));
        o.addProperty("chapter_id", chapterId);
        o.addProperty("share_url", "");
        o.addProperty("weight", items.size());
        return o;
    }

    static Reply knowIt(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) return needLogin();
        me(s).know.put(intParam(p, "chapter_id", 0), "1".equals(p.get("know_it")) ? 1 : 0);
        return Reply.ok("成功", null);
    }

    static Reply recordPoint(Map<String, String> p, Session s) {
        if (!s.isLoggedIn()) return needLogin();
        me(s).lastPoint = intParam(p, "point_id", 0);
        return Reply.ok("成功", null);
    }
}
