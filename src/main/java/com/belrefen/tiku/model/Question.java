/*
 * Models one exam question together with its tags, its child questions and the parsed detail
 * payload (Data, Select, Video). Question keeps the correct answer and the user's answer as
 * strings. Judge questions (type 3) use "1"/"0", and the other choice types use option letters
 * that match indexes through OPTIONS. The grading helpers (getCheckedOptions, getResultOptions,
 * isMyRight, isDone) branch on type, and type 5 defers to its sons. isRight lets a stored isTrue
 * flag of 1 or 2 override the computed result. Data.parse reads a detail JSON string into the
 * stem, the options, the analysis and, when flagged, a Video.
 */
package com.belrefen.tiku.model;

import android.content.Context;
import android.text.TextUtils;

import com.belrefen.common.util.CipherUtil;
import com.belrefen.tiku.cache.QuestionHtmlCache;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试题类型 单选 type=1, 多选 type=2, 判断 type=3, 综合题 type=5
 */
public class Question implements Serializable {
    /**
     * Maps option index i to the letter at i, so index 0 is 'A' and index 2 is 'C'. Only indexes 0
     * to 25 exist, so partnum must stay at or below 26 for the per-option loops.
     */
    private static final String OPTIONS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final long serialVersionUID = -8009139596866039887L;
    private String date;
    private String title;// 题干
    private String correctAnswer;// 正确答案
    /**
     * Starts as "" rather than null, so a fresh question reads as unanswered in isDone and
     * getCheckedOptions.
     */
    private String userAnswer = "";// 用户答案
    private String correctRate;// 正确率
    private int num;
    private int type;// 试题类型 1:单选 2:多选 3:判断 5:综合题
    private int indexInList;
    /**
     * Only 1 and 2 short-circuit isRight; 0 and any other value fall through to isMyRight.
     */
    private int isTrue;// 是否正确（1代表对，2代表错，其余按作答判断）
    private List<KnowledgePointBean> knowledge_point;
    /**
     * Number of options. It sizes the arrays from getCheckedOptions and getResultOptions, and at 0
     * or below those return null for non-judge types.
     */
    private int partnum;
    private int noteNum;
    private int itemId;
    private int pid;

    private boolean isShowAnswer = false;
    private boolean isHistory = false;
    /**
     * Read only when type is 5: isDone needs any son answered and isMyRight needs every son right.
     */
    private List<Question> sons;// 综合题子试题
    private int currentDisplaySonIndex;

    private boolean isFavor;// 收藏
    private boolean isTopicTag;// 题目标签
    private List<Tag> tags;

    public static class KnowledgePointBean implements Serializable {
        private String fid;
        private String definition;
        @SerializedName("title")
        private String titleX;
        private String knowledge_id;
        private Object score;

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getDefinition() {
            return definition;
        }

        public void setDefinition(String definition) {
            this.definition = definition;
        }

        public String getTitleX() {
            return titleX;
        }

        public void setTitleX(String titleX) {
            this.titleX = titleX;
        }

        public String getKnowledge_id() {
            return knowledge_id;
        }

        public void setKnowledge_id(String knowledge_id) {
            this.knowledge_id = knowledge_id;
        }

        public Object getScore() {
            return score;
        }

        public void setScore(Object score) {
            this.score = score;
        }
    }

    public void addSon(Question son) {
        // Created on first add, so getSons returns null until a child is added or setSons is
        // called.
        if (sons == null) {
            sons = new ArrayList<Question>();
        }
        sons.add(son);
    }

    public void addTag(Tag tag) {
        // Same lazy creation as sons; getTagTitles treats a null or empty list as no tags.
        if (tags == null) {
            tags = new ArrayList<Tag>();
        }
        tags.add(tag);
    }

    /**
     * 获取答题记录
     */
    public String getAnswer(Context context) {
        String answer = userAnswer;
        // Judge answers are stored as "1"/"0" codes and shown as text from QuestionHtmlCache;
        // other types return the raw letter string. getMyAnswer and getUserAnswer(Context) repeat
        // this logic.
        if (type == 3) {
            answer = QuestionHtmlCache.getJudgeOptionText(context, userAnswer);
        }
        return answer;
    }

    public boolean[] getCheckedOptions() {
        // Judge questions always get two slots, where index 0 is the "1" option and index 1 is the
        // "0" option, so "1" gives {true, false}.
        if (type == 3) {
            return new boolean[]{"1".equals(userAnswer),
                    "0".equals(userAnswer)};
        }
        if (partnum <= 0) {
            return null;
        }
        boolean[] checkeds = new boolean[partnum];
        for (int i = 0; i < partnum; i++) {
            // Uses containment, so separators and order don't matter: "C,A" with partnum 4 gives
            // {true, false, true, false}.
            checkeds[i] = TextUtils.isEmpty(userAnswer) ? false : userAnswer
                    .contains(OPTIONS.charAt(i) + "");
        }
        return checkeds;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public String getCorrectAnswer(Context context) {
        String answer = correctAnswer;
        // Converts the correct answer the same way as the user answer, so both can be shown side
        // by side.
        if (type == 3) {
            answer = QuestionHtmlCache.getJudgeOptionText(context, correctAnswer);
        }
        return answer;
    }

    public String getCorrectRate() {
        return correctRate;
    }

    public int getCurrentDisplaySonIndex() {
        return currentDisplaySonIndex;
    }

    public String getDate() {
        return date;
    }

    public int getIndexInList() {
        return indexInList;
    }

    public int[] getIntCheckedOptions() {
        // Returns null when getCheckedOptions gives null or an empty array.
        boolean[] bools = getCheckedOptions();
        if (bools != null && bools.length != 0) {
            int[] ints = new int[bools.length];
            for (int i = 0; i < bools.length; i++) {
                // Checked becomes -1 and unchecked becomes 0, so {true, false} turns into {-1, 0}.
                ints[i] = (bools[i] ? -1 : 0);
            }
            return ints;
        }
        return null;
    }

    public int getIsTrue() {
        return isTrue;
    }

    public int getItemId() {
        return itemId;
    }

    public List<KnowledgePointBean> getKnowledge_point() {
        return knowledge_point;
    }

    public String getMyAnswer(Context context) {
        String answer = userAnswer;
        if (type == 3) {
            answer = QuestionHtmlCache.getJudgeOptionText(context, userAnswer);
        }
        return answer;
    }

    public int getNoteNum() {
        return noteNum;
    }

    public int getNum() {
        return num;
    }

    public int getPartnum() {
        return partnum;
    }

    public int getPid() {
        return pid;
    }

    /**
     * Codes each option as 0 (neither chosen nor correct), 1 (correct but not chosen), 2 (chosen
     * but wrong) or 3 (chosen and correct). For judge questions, index 0 is "1" and index 1 is
     * "0".
     */
    public int[] getResultOptions() {
        String mine = userAnswer;
        if (type == 3) {
            int[] values = new int[2];
            // An unanswered judge question only marks the correct slot, so correct "0" gives {0,
            // 1}.
            if (TextUtils.isEmpty(userAnswer)) {
                values[0] = "1".equals(correctAnswer) ? 1 : 0;
                values[1] = "0".equals(correctAnswer) ? 1 : 0;
            } else {
                // Any user answer other than "1" counts as choosing "0". For example, correct "1"
                // with answer "0" gives {1, 2}.
                if ("1".equals(correctAnswer)) {
                    if ("1".equals(userAnswer)) {
                        values[0] = 3;
                        values[1] = 0;
                    } else {
                        values[0] = 1;
                        values[1] = 2;
                    }
                } else {
                    if ("1".equals(userAnswer)) {
                        values[0] = 2;
                        values[1] = 1;
                    } else {
                        values[0] = 0;
                        values[1] = 3;
                    }
                }
            }
            return values;
        }
        if (partnum <= 0) {
            return null;
        }
        int[] values = new int[partnum];
        for (int i = 0; i < partnum; i++) {
            char c = OPTIONS.charAt(i);
            // Worked case: correct "AB", user "BC", partnum 4 gives A=1, B=3, C=2, D=0.
            // correctAnswer has to be non-null on this path.
            if (TextUtils.isEmpty(mine) || mine.indexOf(c) < 0) {
                if (correctAnswer.indexOf(c) >= 0) {
                    values[i] = 1;
                } else {
                    values[i] = 0;
                }
            } else {
                if (correctAnswer.indexOf(c) >= 0) {
                    values[i] = 3;
                } else {
                    values[i] = 2;
                }
            }
        }
        return values;
    }

    public List<Question> getSons() {
        return sons;
    }

    public String[] getTagTitles() {
        // Returns null rather than an empty array when there are no tags; titles come out in list
        // order.
        if (null == tags || tags.size() <= 0) {
            return null;
        }
        int len = tags.size();
        String[] temp = new String[len];
        for (int i = 0; i < len; i++) {
            temp[i] = tags.get(i).getTitle();
        }
        return temp;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public String getUserAnswer(Context context) {
        String answer = userAnswer;
        if (type == 3) {
            answer = QuestionHtmlCache.getJudgeOptionText(context, userAnswer);
        }
        return answer;
    }

    /**
     * @return 是否做答 对于综合题目 有一个做答便视之为做答
     */
    public boolean isDone() {
        boolean done;
        // A comprehensive question counts as done as soon as one son has a non-empty answer; with
        // no sons it is not done.
        if (type == 5) {
            done = false;
            if (null != sons && sons.size() > 0) {
                for (Question son : sons) {
                    if (!TextUtils.isEmpty(son.getUserAnswer())) {
                        done = true;
                        break;
                    }
                }
            }
        } else {
            done = !TextUtils.isEmpty(userAnswer);
        }
        return done;
    }

    public boolean isFavor() {
        return isFavor;
    }

    public boolean isHistory() {
        return isHistory;
    }

    /**
     * @return 是否做对 对于综合题目 仅以子题目都做对为做对 对于单个题目，做答用户做答情况。
     */
    public boolean isMyRight() {
        boolean right;
        String answer, myanswer;
        if (type == 3) {
            if (TextUtils.isEmpty(userAnswer)) {
                return false;
            }
            // A missing correct answer or the literal text "null" is treated as "0", so the user
            // answer "0" then counts as right.
            if (TextUtils.isEmpty(correctAnswer)
                    || "null".equals(correctAnswer)) {
                answer = "0";
            } else {
                answer = correctAnswer;
            }
            myanswer = userAnswer;
            right = answer.equals(myanswer);
        } else if (type == 1) {
            // Single choice needs an exact string match, with no trimming or separator removal.
            answer = correctAnswer;
            myanswer = userAnswer;
            right = answer.equals(myanswer);
        } else if (type == 5) {
            // Starts true and ANDs every son, so a type-5 question with no sons counts as right.
            // &= still calls isMyRight on every son after a false.
            right = true;
            if (null != sons && sons.size() != 0) {
                for (Question son : sons) {
                    right &= son.isMyRight();
                }
            }
        } else if (type != 4 && type != 6) {
            right = false;
            if (!TextUtils.isEmpty(userAnswer)
                    && !TextUtils.isEmpty(correctAnswer)) {
                answer = correctAnswer.replace(",", "").replace(" ", "");
                myanswer = userAnswer.replace(",", "").replace(" ", "");
                if (answer.length() != myanswer.length()) {
                    return right;
                }
                right = true;
                for (int i = 0; i < myanswer.length(); i++) {
                    if (answer.indexOf(myanswer.charAt(i)) < 0) {
                        return false;
                    }
                }
            }
        } else {
            // Types 4 and 6 compare the trimmed texts exactly.
            right = userAnswer != null && userAnswer.trim().equals(correctAnswer.trim());
        }
        return right;
    }

    public boolean isRight() {
        boolean right;
        // Example: isTrue 2 returns false even when the answers match. Only values other than 1
        // and 2 reach isMyRight.
        if (isTrue == 1) {
            right = true;
        } else {
            if (isTrue == 2) {
                right = false;
            } else {
                right = isMyRight();
            }
        }
        return right;
    }

    public boolean isShowAnswer() {
        return isShowAnswer;
    }

    public boolean isTopicTag() {
        return isTopicTag;
    }

    public void parseTags(JSONArray array) {
        // Appends to any existing tags instead of replacing them. Entries where Tag.parse returns
        // null, such as non-object items, are skipped.
        if (null != array && array.length() > 0) {
            int len = array.length();
            Tag tag;
            for (int i = 0; i < len; i++) {
                tag = Tag.parse(array.optJSONObject(i));
                if (null != tag) {
                    addTag(tag);
                }
            }
        }
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public void setCorrectRate(String correctRate) {
        this.correctRate = correctRate;
    }

    public void setCurrentDisplaySonIndex(int currentDisplaySonIndex) {
        this.currentDisplaySonIndex = currentDisplaySonIndex;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFavor(boolean isFavor) {
        this.isFavor = isFavor;
    }

    public void setHistory(boolean history) {
        isHistory = history;
    }

    public void setIndexInList(int indexInList) {
        this.indexInList = indexInList;
    }

    public void setIsTrue(int isTrue) {
        this.isTrue = isTrue;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setKnowledge_point(List<KnowledgePointBean> knowledge_point) {
        this.knowledge_point = knowledge_point;
    }

    public void setNoteNum(int noteNum) {
        this.noteNum = noteNum;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPartnum(int partnum) {
        this.partnum = partnum;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setShowAnswer(boolean isShowAnswer) {
        this.isShowAnswer = isShowAnswer;
    }

    public void setSons(List<Question> sons) {
        this.sons = sons;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicTag(boolean isTopicTag) {
        this.isTopicTag = isTopicTag;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    @Override
    public String toString() {
        return "";
    }

    /**
     * Tag id comes from "knowledge_id", not "id", and the title is trimmed.
     */
    public static class Tag implements Serializable {
        private int id;
        private String title;
        private String definition;

        public static final Tag parse(JSONObject jObject) {
            Tag tag = null;
            if (null != jObject) {
                tag = new Tag();
                tag.setId(jObject.optInt("knowledge_id"));
                // optString gives "" for a missing key, so trim() always has a string.
                tag.setTitle(jObject.optString("title").trim());
                tag.setDefinition(jObject.optString("definition"));
            }
            return tag;
        }

        public String getDefinition() {
            return definition;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public void setDefinition(String definition) {
            this.definition = definition;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Parses two video forms. If "vid" is present it is the older form and isNewVideo is false.
     * Otherwise the "sewise" object supplies the source id, which is also copied into vid, the
     * encryption type and the decrypted iv. parse leaves id and sewise unset, and title keeps its
     * default.
     */
    public static final class Video {
        private static final String TOKEN = "REPLACE_WITH_32_CHAR_VIDEO_TOKEN";
        private String title = "题目解析";
        private int id;
        private boolean isNewVideo;
        private String vid;// 视频id
        /*** 如果使用新视频地址，以下是对新视频地址的处理后得到的字段 */
        private String encSourceid;
        private String sewise;
        private String iv;
        private int encType;

        /**
         * jObject must be non-null, because optString is called on it straight away.
         */
        public static Video parse(JSONObject jObject) {
            Video video = new Video();
            video.vid = jObject.optString("vid");
            // isNewVideo becomes true even when "sewise" is absent; encSourceid and iv then stay
            // null.
            if (TextUtils.isEmpty(video.vid)) {// 没有vid 使用新视频地址
                JSONObject sewiseObject = jObject.optJSONObject("sewise");
                if (null != sewiseObject) {
                    video.encSourceid = sewiseObject.optString("sourceid");
                    video.encType = sewiseObject.optInt("enctype");
                    // Copying the source id into vid lets getVid serve both forms.
                    video.vid = video.encSourceid;

                    // Order matters: key_iv is first Base64-decoded, then
                    // decrypted with TOKEN split into its first 16 characters and the rest.
                    String keyIV = jObject.optString("key_iv");
                    byte[] keyIVData = android.util.Base64.decode(keyIV, android.util.Base64.DEFAULT);
                    keyIV = CipherUtil.decrypt(keyIVData, TOKEN.substring(0, 16),
                            TOKEN.substring(16));
                    video.iv = keyIV;
                }
                video.isNewVideo = true;
            } else {
                video.isNewVideo = false;
            }
            return video;
        }

        public String getEncSourceid() {
            return encSourceid;
        }

        public int getEncType() {
            return encType;
        }

        public int getId() {
            return id;
        }

        public String getIv() {
            return iv;
        }

        public String getSewise() {
            return sewise;
        }

        public String getTitle() {
            return title;
        }

        public String getVid() {
            return vid;
        }

        public boolean isNewVideo() {
            return isNewVideo;
        }

        @Override
        public String toString() {
            return "";
        }

    }

    /**
     * One answer option: item id from "item_id", option text from "item_option", and its letter
     * from "option".
     */
    public static class Select {
        private int itemid;
        private String content;
        private String option;// 选项，A B C D E F...

        public static Select parse(JSONObject jObject) {
            Select select = new Select();
            select.itemid = jObject.optInt("item_id");
            select.content = jObject.optString("item_option");
            select.option = jObject.optString("option");
            return select;
        }

        public static List<Select> parseList(JSONArray jArray) {
            // Always returns a list, which is empty when the array is null or has no entries.
            List<Select> selects = new ArrayList<Select>(5);
            if (null != jArray && jArray.length() > 0) {
                for (int i = 0, len = jArray.length(); i < len; i++) {
                    selects.add(parse(jArray.optJSONObject(i)));
                }
            }
            return selects;
        }

        public String getContent() {
            return content;
        }

        public int getItemid() {
            return itemid;
        }

        public String getOption() {
            return option;
        }

        @Override
        public String toString() {
            return "";
        }

    }

    public static class Data {
        private String title;// 题干
        private String option;
        private List<Select> selects;// 选项
        private String analysis;// 解析
        private Video video;
        private boolean hasVideo;
        private String translation;// 译文
        private String correctRate;
        private int partNum;

        /**
         * Fields are filled in source order inside the try. If the string is not valid JSON, the
         * exception is swallowed and a Data with default values is returned instead of being
         * thrown.
         */
        public static Data parse(String json) {
            Data data = new Data();
            try {
                JSONObject root = new JSONObject(json);
                data.title = root.optString("title");
                data.option = root.optString("option");
                data.correctRate = root.optString("correctRate");
                JSONArray array = root.optJSONArray("select");
                data.selects = Select.parseList(array);
                data.analysis = root.optString("analysis");
                root.optInt("isvideo");
                // Only an "isvideo" value of exactly 1 counts as having a video. Otherwise video
                // stays null and getVideo returns null.
                data.hasVideo = root.optInt("isvideo") == 1;
                data.translation = root.optString("translate");
                data.partNum = root.optInt("partnum");
                if (data.hasVideo) {
                    data.video = Video.parse(root.optJSONObject("app_video"));
                }
            } catch (JSONException e) {
            }
            return data;
        }

        public void addSelect(Select select) {
            // Null selects are ignored, and the list is created on first use.
            if (null == select) {
                return;
            }
            if (null == selects) {
                selects = new ArrayList<Select>(8);
            }
            selects.add(select);
        }

        public String getAnalysis() {
            return analysis;
        }

        public String getCorrectRate() {
            return correctRate;
        }

        public String getOption() {
            return option;
        }

        public int getPartNum() {
            return partNum;
        }

        public List<Select> getSelects() {
            return selects;
        }

        public String getTitle() {
            return title;
        }

        public String getTranslation() {
            return translation;
        }

        public Video getVideo() {
            return video;
        }

        public boolean hasVideo() {
            return hasVideo;
        }

        public List<String> selects() {
            // Returns the option texts in order, or null when there are no selects.
            List<String> options = null;
            if (selects != null && selects.size() > 0) {
                int len = selects.size();
                options = new ArrayList<String>(len);
                for (int i = 0; i < len; i++) {
                    options.add(selects.get(i).content);
                }
            }
            return options;
        }

        public void setCorrectRate(String correctRate) {
            this.correctRate = correctRate;
        }

        @Override
        public String toString() {
            return "Data [title=" + title + ", option=" + option + ", selects="
                    + selects + ", analysis=" + analysis + ", video=" + video
                    + ", translation=" + translation + "]";
        }
    }

}
