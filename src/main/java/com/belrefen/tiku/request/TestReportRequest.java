/*
 * Fetches the report for one finished paper attempt, given its paper id and attempt log id. The
 * reply is spread over public fields: summary, share data, paper details, recommendations, weak
 * knowledge points and per-section statistics. parseResult stops early on a status other than 100,
 * on a missing paperData or on a missing paper_data array, so later fields can stay at their
 * defaults. Questions in every section go through parseQuestion into allQuestions, wrong ones also
 * go into wrongQuestions, and material questions get their children attached.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.belrefen.tiku.cache.QuestionHtmlCache;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.model.Recommend;
import com.belrefen.util.http.BaseTask;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷报告
 */
public class TestReportRequest extends BaseTask {

    // status The status of the query
    public int status;
    /**
     * Holds ret only when the status is not 100; otherwise it is null.
     */
    public String errorMessage;
    // score The score of the examination
    public String score;
    // type The type of the examination
    public int paperType;
    // itemcount The number of questions
    public int itemCount;
    // canContinue if allow continue test
    public int canContinue;
    // right_num The number of correct answers
    public int rightCount;
    // accuracy Accuracy
    public int accuracy;
    // title The name of the examination
    public String title;
    // cost_times Time-consuming examination time(s)
    public int costTimes;
    // data The details of examination subject
    public List<Question> allQuestions;
    // The wrongly answered questions
    public List<Question> wrongQuestions;
    // wrong_knowledge_point top5 The weak knowledge points
    public List<Question.Tag> weakTags;

    // 各题型统计：type、score、count、total、rank
    public List<Map<String, String>> sectionStats;

    // share_paper_info name
    public String shareName;
    // share_paper_info url
    public String shareUrl;
    /**
     * Null unless paperData.ads holds at least one entry.
     */
    public List<Recommend> recommends;

    /**
     * paperDetail: jb, pnum, avgnum, userScore
     */
    public int passScore;
    public int questionCount;
    public String averageScore;
    public String userScore;

    /**
     * Sent as pdid; pdlid carries paperLogId, which getPaperLogId also returns.
     */
    private int paperId;
    private int paperLogId;

    public TestReportRequest(BackListener l, short taskId, int id, int logId) {
        super(l, taskId);

        paperId = id;
        paperLogId = logId;

        url = TikuKeys.tikuUrl;
    }

    /**
     * Returns null for types that QuestionHtmlCache rejects, so callers skip those questions and
     * children. Every question it builds is marked to show its answer.
     */
    private Question parseQuestion(JSONObject data) {
        int type = data.optInt("type");
        if (!QuestionHtmlCache.isValidQuestionType(type)) {
            return null;
        }

        Question question = new Question();
        question.setItemId(data.optInt("ExamID"));
        // A JSON null userAnswer becomes an empty string rather than the text null.
        question.setUserAnswer(data.isNull("userAnswer") ? "" : data.optString("userAnswer"));
        question.setCorrectRate(data.optString("correctRate"));
        question.setShowAnswer(true);

        final String key1 = "yanswer", key2 = "answer";
        // The correct answer comes from yanswer, falling back to answer when yanswer is empty,
        // missing or the literal string null.
        String correctAnswer = data.optString(key1);
        if (TextUtils.isEmpty(correctAnswer) || "null".equals(correctAnswer)) {
            correctAnswer = data.optString(key2);
        }

        question.setCorrectAnswer(correctAnswer);
        // Only an istrue of 1 counts as right; 0, any other value or a missing key stores 2, which
        // marks the question wrong further down.
        question.setIsTrue(data.optInt("istrue") == 1 ? 1 : 2);
        question.setType(type);
        question.setPartnum(data.optInt("partnum"));
        question.setFavor(data.optInt("favorite") == 2);
        question.setNoteNum(data.optInt("notenum"));
        question.parseTags(data.optJSONArray("knowledge_point_tag"));

        // pid is set only when itempid is present; otherwise the Question keeps its default.
        if (data.has("itempid")) {
            question.setPid(data.optInt("itempid"));
        }

        return question;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new ArrayMap<String, String>();

        params.put("pdid", "" + paperId); // 试题ID
        params.put("pdlid", "" + paperLogId); // 试卷记录id

        TikuKeys.fillFundParams(params, "testReport");

        return params;
    }

    @Override
    protected void parseResult(String data) throws JSONException {

        JSONObject jobj = new JSONObject(data);
        JSONArray ja = null;
        JSONObject o = null;

        status = jobj.optInt("status");

        // Any status other than 100 keeps the message and leaves every other field at its default.
        if (status != 100) {
            errorMessage = jobj.optString("ret");
            return;
        }

        // 详细的试卷报告
        jobj = jobj.optJSONObject("data");
        JSONObject paperDetail = jobj.optJSONObject("paperDetail");
        JSONObject sharePInfo = jobj.optJSONObject("share_paper_info");

        // canContinue is 0 only when is_go_on is present and equals 0; a missing key or any other
        // value gives 1.
        if (jobj.has("is_go_on") && jobj.optInt("is_go_on") == 0) {
            this.canContinue = 0;
        } else {
            this.canContinue = 1;
        }

        // getString throws JSONException if name or url is missing, which ends parsing of the
        // whole report.
        if (sharePInfo != null) {
            shareName = sharePInfo.getString("name");
            shareUrl = sharePInfo.getString("url");
        }

        if (paperDetail != null) {
            passScore = paperDetail.optInt("jb");
            questionCount = paperDetail.optInt("pnum");
            averageScore = paperDetail.optString("avgnum");
            userScore = paperDetail.optString("userScore");
        }

        // From here on, jobj is the paperData object. The share and paperDetail values are already
        // stored, so returning here keeps them.
        jobj = jobj.optJSONObject("paperData");
        if (jobj == null) {
            return;
        }

        score = jobj.optString("score");
        paperType = jobj.optInt("type");
        itemCount = jobj.optInt("itemcount");
        rightCount = jobj.optInt("right_num");
        accuracy = jobj.optInt("accuracy");
        // title uses getString, so a missing title throws and the fields below stay unset.
        title = jobj.getString("title");
        costTimes = jobj.optInt("cost_times");

        // 推荐数据
        ja = jobj.optJSONArray("ads");
        if (ja != null && ja.length() > 0) {
            recommends = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                o = ja.getJSONObject(i);
                recommends.add(new Recommend(o));

            }
        }

        // 薄弱知识点
        JSONObject wrongKnJ = jobj.optJSONObject("wrong_knowledge_point");
        if (wrongKnJ != null) {
            ja = wrongKnJ.optJSONArray("top5");
            weakTags = new ArrayList<Question.Tag>();
            for (int i = 0; i < ja.length(); i++) {
                o = ja.getJSONObject(i);

                Question.Tag tag = new Question.Tag();
                tag.setId(o.optInt("id"));
                tag.setTitle(o.optString("title"));
                tag.setDefinition(o.optString("defination"));
                weakTags.add(tag);

            }
        }

        // 各题型的统计和题目详情
        JSONArray paperDataJA = jobj.optJSONArray("paper_data");
        if (paperDataJA == null) {
            return;
        }
        // The three lists are created only when paper_data exists, so all three are null if it is
        // absent.
        sectionStats = new ArrayList<Map<String, String>>();
        allQuestions = new ArrayList<Question>();
        wrongQuestions = new ArrayList<Question>();

        Map<String, String> section;

        int len = paperDataJA.length();
        JSONObject ppObj;
        for (int i = 0; i < len; i++) {
            ppObj = paperDataJA.getJSONObject(i);

            // 答题类型统计信息
            section = new ArrayMap<String, String>();
            section.put("type", ppObj.optString("examtype"));
            section.put("score", "" + ppObj.optInt("usertypesocre"));
            // count is the section's right answers over its total; for example, isture 3 and len 5
            // give 3/5. rank appends a percent sign, so 80 becomes 80%.
            section.put("count", ppObj.optInt("isture") + "/" + ppObj.optInt("len"));
            section.put("total", "" + ppObj.optInt("typesocre"));
            section.put("rank", ppObj.optString("typepercentum") + "%");
            sectionStats.add(section);

            // pdata：某类型答题的详情
            ja = ppObj.optJSONArray("pdata");
            // A section without pdata still keeps its statistics entry.
            if (ja == null) {
                continue;
            }
            int iLen = ja.length();
            for (int j = 0; j < iLen; j++) {
                o = ja.getJSONObject(j);

                Question q = parseQuestion(o);
                if (q == null) {
                    continue;
                }

                // 解析材料题
                if (q.getType() == 5) {
                    // For type 5, children come from sonitem and go through the same
                    // parseQuestion, so children of rejected types are dropped.
                    JSONArray sonsJA = o.optJSONArray("sonitem");
                    if (sonsJA != null && sonsJA.length() > 0) {
                        int sonLen = sonsJA.length();
                        for (int k = 0; k < sonLen; k++) {
                            o = sonsJA.getJSONObject(k);
                            Question son = parseQuestion(o);
                            if (son == null) {
                                continue;
                            }
                            q.addSon(son);
                        }
                    }
                }

                // The index is the position in allQuestions across all sections, counting only
                // kept questions; for example, with three in the first section, the second
                // question of the next section gets 4.
                q.setIndexInList(allQuestions.size());
                allQuestions.add(q);

                if (q.getIsTrue() == 2) {
                    wrongQuestions.add(q);
                }
            }

        }

    }

    public int getPaperLogId() {
        return paperLogId;
    }

}
