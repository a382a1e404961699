/*
 * Submits a whole paper from the shared TikuSession in one request, packing every answer into a
 * hand-built JSON string. getParams calls buildAnswerJson, which calls buildUserAnswers to write
 * item|answer pairs and, in practice mode, to grade each question into answered and wrong. The
 * result is wrapped in a one-element array and sent as List with the exam type. parseResult marks
 * the session submitted and no longer answering, whatever the reply holds.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 提交试卷，先构建需要提交的json格式的数据，再进行请求。
 */
public class SubmitPaperRequest extends BaseHttpTask {

    private String submitType;

    // 接口名
    private final String submitAction = "submitPaper";

    private int requestType;

    private int examType;

    public List<Question> wrong;

    public List<Question> answered;

    public SubmitPaperRequest(BackListener backListener, short taskId, String type, int requestType) {
        super(backListener, taskId);

        submitType = type;

        this.requestType = requestType;
        url = TikuKeys.tikuUrl;

        // examType is read only once, here, so a later change to the session's exam type does not
        // change which lists exist or what etype is sent.
        examType = TikuSession.getInstance().examType;

        // answered and wrong exist only in practice mode, which is the only case in which
        // buildUserAnswers fills them; otherwise they stay null.
        if (isPracticeMode()) {
            answered = new ArrayList<>();
            wrong = new ArrayList<>();
        }
    }

    /**
     * Every key and value is quoted as a string; for example, rt=1 gives {"rt":"1"}. The trailing
     * comma is cut before the closing brace is added.
     */
    private String toJsonObject(Map<String, String> map) {
        StringBuilder json = new StringBuilder();
        json.append("{");
        for (String key : map.keySet()) {
            json.append("\"" + key + "\"");
            json.append(":");
            json.append("\"" + map.get(key) + "\"");
            json.append(",");
        }
        String result = null;
        if (json.length() > 1) {
            result = json.substring(0, json.length() - 1);
        }

        return result += "}";
    }

    private String buildAnswerJson(List<Question> list) {
        Map<String, String> p = new ArrayMap<String, String>();

        p.put("rt", "" + requestType);
        p.put("ualist", buildUserAnswers(list));
        p.put("regdate", "" + System.currentTimeMillis() / 1000); // 单位s
        p.put("submit_type", submitType);
        p.put("pdid", "" + (TikuSession.getInstance().paperId));

        return toJsonObject(p);
    }

    /**
     * A null list gives an empty ualist. Each entry is itemId|userAnswer followed by a semicolon;
     * for example, item 7 answered A gives 7|A;.
     */
    private String buildUserAnswers(List<Question> list) {
        if (list == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();

        final String type = "|";

        for (int i = 0; i < list.size(); i++) {

            Question q = list.get(i);

            // Type 5 parents contribute their children's answers instead of their own, and those
            // children are marked to show their answers. The parent is still graded as one
            // question in practice mode.
            if (q.getType() == 5) {
                List<Question> sons = q.getSons();
                if (sons != null && sons.size() > 0) {
                    for (Question son : sons) {
                        son.setShowAnswer(true);
                        sb.append((son.getItemId() + type + son.getUserAnswer()) + ";");
                    }
                }
            } else {
                sb.append((q.getItemId() + type + q.getUserAnswer()) + ";");
            }
            // 练习模式下记录答题结果
            if (isPracticeMode()) {
                boolean rightFlag = q.isMyRight();
                q.setIsTrue(rightFlag ? 1 : 2);

                q.setShowAnswer(true);
                answered.add(q);
                if (!rightFlag) {
                    wrong.add(q);
                }
            }

        }

        return sb.toString();
    }

    private boolean isPracticeMode() {
        return (examType == 2 || examType == 1);
    }

    /**
     * Joins the strings with commas inside brackets without quoting them; for example, a and b
     * give [a,b], and an empty list gives [].
     */
    public String toJsonArray(final List<String> data) {

        final String LEFT = "[", RIGHT = "]", dot = ",";

        String result = LEFT;

        for (int i = 0; i < data.size();) {
            result += data.get(i);
            if (data.size() != ++i) {
                result += dot;
            }
        }

        result += RIGHT;

        return result;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new ArrayMap<>();

        List<String> list = new ArrayList<String>();
        // 构建json数组
        list.add(buildAnswerJson(TikuSession.getInstance().questions));

        String jsonString = toJsonArray(list);

        params.put("etype", String.valueOf(examType));
        params.put("List", jsonString);

        TikuKeys.fillFundParams(params, submitAction);

        return params;
    }

    @Override
    protected void parseResult(String data) {
        TikuSession.getInstance().submitted = true;
        TikuSession.getInstance().answering = false;
    }

}
