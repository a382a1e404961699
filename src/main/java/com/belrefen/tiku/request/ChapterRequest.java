/*
 * Loads a two-level chapter tree under a parent id and totals question counts and completion rates
 * across the top level. getParams sends the id and the user's context. parseResult builds
 * top-level Chapter objects, attaches their childlist entries as sons, and sums num and
 * already_rate as it goes. getStatusCodes maps server status codes to local values.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;
import android.util.SparseIntArray;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目录/考点
 *
 */
public class ChapterRequest extends BaseHttpTask {

    /**
     * Parent node whose children are requested.
     */
    private int icid;

    /**
     * Sums of num and already_rate over top-level chapters only; child entries never add to them.
     */
    public int totalNum, totalRate;
    private String type;
    /**
     * result
     */
    public List<Chapter> chapters;

    public ChapterRequest(BackListener backListener,
                          short taskFlag, int icid) {
        super(backListener, taskFlag);
        this.icid = icid;
        url = TikuKeys.tikuUrl;
    }

    /**
     * Missing fields fall back to 0 or an empty string through the opt getters. A null object
     * yields null so that callers can skip it. Every chapter gets this request's type.
     */
    private Chapter parseChapter(JSONObject itemObj) {
        if (itemObj == null) return null;
        Chapter item = new Chapter();
        item.setIcid(itemObj.optInt("icid"));
        item.setId(itemObj.optInt("id"));
        item.setNum(itemObj.optInt("num"));
        item.setTitle(itemObj.optString("title"));
        item.setRate(itemObj.optInt("already_rate"));
        item.setType(type);
        return item;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("icid", icid + "");
        params.put("type", type);
        params.put("empty_find_first", "y");
        // 公用参数
        params.put("project_id", User.me().getProjectId());
        params.put("subject_id", User.me().getSubjectId());
        TikuKeys.fillFundParams(params, "getAnotherCate");
        return params;
    }

    @Override
    protected void parseResult(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        JSONObject itemObj, subItemObj;
        Chapter item, subItem;
        int len = array.length();
        // An empty array leaves chapters null rather than an empty list, so readers must check for
        // null.
        if (len > 0) {
            chapters = new ArrayList<Chapter>();
            for (int i = 0; i < len; i++) {
                itemObj = array.getJSONObject(i);
                item = parseChapter(itemObj);
                if (item == null) continue;
                // With two top-level chapters of num 10 and 20 and rates 30 and 50, totalNum ends
                // at 30 and totalRate at 80.
                totalNum += item.getNum();
                totalRate += item.getRate();
                // childlist is optional; a chapter without it is added with no sons.
                JSONArray subArray = itemObj.optJSONArray("childlist");
                if (subArray != null) {
                    for (int j = 0, jLen = subArray.length(); j < jLen; j++) {
                        // optJSONObject returns null for a non-object entry, parseChapter passes
                        // that null on, and the loop skips it.
                        subItemObj = subArray.optJSONObject(j);
                        subItem = parseChapter(subItemObj);
                        if (subItem == null) continue;
                        subItem.setSon(true);
                        item.addSon(subItem);
                    }
                }
                // Marks the top-level item as a parent after its children have been attached.
                item.setSon(false);
                chapters.add(item);
            }
        }
    }

    @Override
    protected SparseIntArray getStatusCodes() {
        // Codes 100, 101, 200, 2100, 2200, 2300 and 3500 map to 0, and 104, 105 and 999 map to
        // 8192; BaseHttpTask decides how these values are used.
        SparseIntArray ret = new SparseIntArray();
        ret.put(100, 0);
        ret.put(101, 0);
        ret.put(200, 0);
        ret.put(2100, 0);
        ret.put(2200, 0);
        ret.put(2300, 0);
        ret.put(3500, 0);
        ret.put(104, 8192);
        ret.put(105, 8192);
        ret.put(999, 8192);
        return ret;
    }

}
