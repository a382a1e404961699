/*
 * Loads one course for the detail page. getParams names the liveDetail act and the live id, and
 * parseResult fills the public detail and lessons fields for the caller to read once the task
 * reports back. Lesson parsing is shared with the list tasks through PlaybackListTask.parseLives.
 */
package com.belrefen.zhibo.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.http.BackListener;
import com.belrefen.zhibo.model.Zhibo;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A live course's detail for the user (TkZhibo, act liveDetail): data.detail, and for a series
 * its lessons in data.lessons.
 */
public class CourseDetailTask extends BaseHttpTask {

    private final String liveId;

    public Zhibo detail;
    public List<Zhibo> lessons;

    public CourseDetailTask(BackListener listener, short taskId, String liveId) {
        super(listener, taskId);
        this.liveId = liveId;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.tkZhiboUrl;
        Map<String, String> map = new ArrayMap<>();
        ApiUrls.fillStudentParams(map, "liveDetail");
        map.put("live_id", liveId);
        return map;
    }

    @Override
    protected void parseResult(String data) throws JSONException {
        // With no data, both fields keep their earlier values, which are null on a fresh task.
        if (data == null) {
            return;
        }
        // Reply data that is not a JSON object throws JSONException to the base task. A missing
        // detail object leaves detail null, while the lessons are still read.
        JSONObject obj = new JSONObject(data).optJSONObject("detail");
        if (obj != null) {
            Zhibo zhibo = new Zhibo();
            zhibo.parse(obj);
            detail = zhibo;
        }
        // Always a list, empty when there is no lessons key, as for a course that is not a series.
        lessons = PlaybackListTask.parseLives(data, "lessons");
    }
}
