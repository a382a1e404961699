/*
 * Submits the answers given since the last submission for the questions held in the shared
 * TikuSession, one record per answered item. getParams walks the session's questions and grades
 * each newly done one. It marks that question to show its answer, collects it into
 * answeredQuestions and wrongQuestions, and sends the records as a JSON array with the chapter,
 * project and subject. parseResult keeps any share info and sets the session's submitted flag.
 * Both lists are null until getParams runs, and each run replaces them.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.model.ShareInfo;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 逐题提交答题记录
 */

public class SubmitOneByOneRequest extends BaseHttpTask {

    public SubmitOneByOneRequest(BackListener backListener, short taskId) {
        super(backListener, taskId);
        url = TikuKeys.tikuUrl;
    }

    public List<Question> answeredQuestions;

    public List<Question> wrongQuestions;

    /**
     * Adds one {id, userAnswer} object to the array. A JSONException is printed and that answer is
     * left out; the request still goes ahead.
     */
    private void appendAnswer(JSONArray answerListJA, Question q) {

        try {
            JSONObject answerObj = new JSONObject();
            answerObj.put("id", q.getItemId());
            answerObj.put("userAnswer", q.getUserAnswer());
            answerListJA.put(answerObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Map<String, String> getParams() {
        List<Question> questions = TikuSession.getInstance().questions;

        answeredQuestions = new ArrayList<>();
        wrongQuestions = new ArrayList<>();

        JSONArray answerListJA = new JSONArray();

        if (questions != null) {
            boolean answer;
            for (int i = 0; i < questions.size(); i++) {

                Question q = questions.get(i);

                // For type 5, the children are sent, not the parent. A parent counts as answered
                // only if at least one child is newly done, and it is right only if every such
                // child is right; for example, one right and one wrong child give isTrue 2.
                if (q.getType() == 5) {

                    answer = false;
                    // Scored on the newly answered children only; the session's sons stay as they are.
                    boolean right = true;

                    List<Question> sons = q.getSons();
                    if (sons != null && sons.size() > 0) {

                        // 找出所有回答了的子题目
                        for (Question son : sons) {
                            // Children already in history or not yet done are neither sent nor
                            // graded.
                            if (son.isHistory() || !son.isDone()) {
                                continue;
                            }
                            this.appendAnswer(answerListJA, son);
                            son.setShowAnswer(true);
                            right &= son.isMyRight();
                            answer = true;
                        }

                    }

                    if (!answer) {
                        // 材料题所有的子题目都没回答
                        continue;
                    }

                    q.setShowAnswer(true);
                    q.setIsTrue(right ? 1 : 2);

                    answeredQuestions.add(q);
                    if (!right) {
                        wrongQuestions.add(q);
                    }

                } else {
                    // Other questions already in history or not done are skipped, so only new
                    // answers are sent and listed.
                    if (q.isHistory()) {
                        continue;
                    }

                    if (!q.isDone()) {
                        continue;
                    }

                    q.setShowAnswer(true);
                    boolean rightFlag = q.isMyRight();
                    q.setIsTrue(rightFlag ? 1 : 2);

                    appendAnswer(answerListJA, q);

                    answeredQuestions.add(q);

                    if (!rightFlag) {
                        wrongQuestions.add(q);
                    }
                }
            }
        }

        Map<String, String> params = new ArrayMap<>();
        Chapter chapter = TikuSession.getInstance().chapter;
        // Without a chapter in the session, icid is sent as 0.
        params.put("icid", chapter != null ? (chapter.getIcid() + "") : "0"); // 章节id
        params.put("project_id", User.me().getProjectId());
        params.put("subject_id", User.me().getSubjectId());
        params.put("do_item_record", answerListJA.toString());

        TikuKeys.fillFundParams(params, "doItemOneByOneSubmit");

        return params;
    }

    private ShareInfo shareInfo;

    @Override
    protected void parseResult(String data) throws JSONException {
        // A null reply leaves shareInfo null and the session's submitted flag unchanged.
        if (data == null) {
            return;
        }

        JSONObject jobj = new JSONObject(data);
        jobj = jobj.optJSONObject("share_info");
        if (jobj != null) {
            shareInfo = new ShareInfo(jobj);
        }

        TikuSession.getInstance().submitted = true;

    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

}
