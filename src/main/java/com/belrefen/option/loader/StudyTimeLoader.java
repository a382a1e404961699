/*
 * Fetches study-time statistics for the current project and reads them into fields. These are a
 * per-day list from "do-list", a total from "do-all", the advised, average and maximum times, and
 * the beat percentage. Each day is stored as a FileUtil object holding its time and its date
 * string.
 */
package com.belrefen.option.loader;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.FileUtil;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据统计（做题时间信息）
 */
public class StudyTimeLoader extends BaseHttpTask {
    private int beat;
    /**
     * Null until a response with a non-empty "do-list" arrives, and not cleared when a later
     * response has none.
     */
    private List<FileUtil> studyTimes;
    private long allTimes;
    private int adviseTime;
    private int averageTime;
    private int maxTime;

    public StudyTimeLoader(BackListener back, short type) {
        super(back, type);
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.doTimeUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("project_id", User.me().getProjectId());
        ApiUrls.fillStudentParams(params, "getStudentDoTimeInfo");
        return params;
    }

    @Override
    protected void parseResult(String result) throws JSONException {
        if (!AppUtils.isNullOrEmpty(result)) {
            JSONObject dataObj = new JSONObject(result);
            JSONArray listArr = dataObj.optJSONArray("do-list");
            if (listArr != null && listArr.length() > 0) {
                studyTimes = new ArrayList<>();
                FileUtil peakFlowInfo;
                JSONObject lo;
                for (int i = 0; i < listArr.length(); i++) {
                    // Unlike the opt calls elsewhere, getJSONObject throws JSONException on an
                    // entry that is not an object. That stops the parse with studyTimes holding
                    // only the entries before it and the later fields unchanged.
                    lo = listArr.getJSONObject(i);
                    peakFlowInfo = new FileUtil();
                    peakFlowInfo.setStudyTime(lo.optLong("times"));
                    peakFlowInfo.setDate(lo.optString("todaydate"));
                    studyTimes.add(peakFlowInfo);
                }
            }
            JSONObject doAllObj = dataObj.optJSONObject("do-all");
            if (doAllObj != null) {
                // allTimes keeps its previous value when "do-all" is absent.
                allTimes = doAllObj.optLong("times");
            }
            // These top-level ints fall back to 0 when the keys are missing.
            adviseTime = dataObj.optInt("advise-time");
            averageTime = dataObj.optInt("average-time");
            maxTime = dataObj.optInt("max-time");
            // 打败了百分之多少的网校用户
            beat = dataObj.optInt("beat");
        }
    }

    public List<FileUtil> getStudyTimes() {
        return studyTimes;
    }

    public long getAllTimes() {
        return allTimes;
    }

    public int getAdviseTime() {
        return adviseTime;
    }

    public int getAverageTime() {
        return averageTime;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public int getBeat() {
        return beat;
    }
}
