/*
 * Fetches related questions for a given item and knowledge point from the API root and turns them
 * into Question objects. getParams sends both ids with the getLikeItem action. parseResult records
 * status and message, and only when the status is 3666 does it read data.num into itemCount and
 * data.item_info into items. Each item is built by parseQuestion, with its position set as its
 * list index.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.BaseTask;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 猜你喜欢
public class LikeItemRequest extends BaseTask {

    private int itemId;
    private int knowledgeId;

    /**
     * Null unless the status was 3666 and item_info held at least one entry.
     */
    public List<Question> items;

    public int itemCount;

    public int status;
    public String message;

    public LikeItemRequest(BackListener l, short taskId, int itemId, int knowledgeId) {
        super(l, taskId);
        this.itemId = itemId;
        this.knowledgeId = knowledgeId;
        url = ApiUrls.apiRootUrl;
    }

    /**
     * Builds one Question and its children from sonitem. The parent reads its answer from
     * correct_answer but each child reads it from yanswer, and children get no favourite flag or
     * note count.
     */
    private Question parseQuestion(JSONObject o) {
        int type = o.optInt("type");
        Question question = new Question();
        question.setItemId(o.optInt("item_id"));
        question.setType(type);
        question.setCorrectRate(o.optString("correctRate"));
        question.setPid(o.optInt("pid"));
        question.setPartnum(o.optInt("partnum"));
        question.setCorrectAnswer(o.optString("correct_answer"));

        // A question is a favourite only when is_favorite equals 2; 1 or a missing key gives
        // false.
        question.setFavor(2 == o.optInt("is_favorite"));

        question.setNoteNum(o.optInt("notenum"));

        JSONArray sonsJA = o.optJSONArray("sonitem");
        JSONObject son;
        final String keyId = "yanswer";
        if (sonsJA != null) {
            int len = sonsJA.length();
            if (len > 0) {
                for (int j = 0; j < len; j++) {
                    son = sonsJA.optJSONObject(j);
                    Question q = new Question();
                    q.setItemId(son.optInt("item_id"));
                    q.setCorrectRate(son.optString("correctRate"));
                    q.setPartnum(son.optInt("partnum"));
                    q.setType(son.optInt("type"));
                    q.setPid(son.optInt("pid"));
                    q.setCorrectAnswer(son.optString(keyId));
                    question.addSon(q);
                }
            }
        }
        return question;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new ArrayMap<>();
        map.put("knowledge_id", "" + knowledgeId);
        map.put("item_id", "" + itemId);

        ApiUrls.fillFundParams(map, "getLikeItem");

        return map;
    }

    @Override
    protected void parseResult(String data) throws JSONException {
        JSONObject jobj = new JSONObject(data);
        status = jobj.optInt("status");
        message = jobj.optString("ret");
        // Any other status leaves items null and itemCount 0, with message holding the ret text.
        if (status != 3666) {
            return;
        }
        jobj = jobj.optJSONObject("data");
        if (jobj == null) {
            return;
        }
        itemCount = jobj.optInt("num");
        JSONArray ja = jobj.optJSONArray("item_info");
        if (ja == null) {
            return;
        }
        int len = ja.length();
        if (len > 0) {
            items = new ArrayList<>();
            Question temp;
            for (int i = 0; i < len; i++) {
                temp = parseQuestion(ja.optJSONObject(i));
                // The index matches the question's position in items; for example, the third entry
                // gets 2.
                temp.setIndexInList(i);
                items.add(temp);
            }
        }
    }

}
