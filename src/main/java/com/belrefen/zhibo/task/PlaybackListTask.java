/*
 * Requests one page of a subject's lives with the liveList act and stores them in the public items
 * field. Its static parseLives also serves the detail and my-live tasks. Each task builds its
 * params in getParams and turns the reply data into Zhibo objects in parseResult, with one
 * Zhibo.parse per JSON object.
 */
package com.belrefen.zhibo.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.http.BackListener;
import com.belrefen.zhibo.model.Zhibo;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a subject's live courses (TkZhibo, act liveList), all of them or only those with a
 * replay; the lives come in data.list.
 */
public class PlaybackListTask extends BaseHttpTask {

    private final int subjectId;
    private final boolean playbackOnly;
    private final int page;

    public ArrayList<Zhibo> items;

    public PlaybackListTask(BackListener listener, short taskId, int subjectId, boolean playbackOnly, int page) {
        super(listener, taskId);
        this.subjectId = subjectId;
        this.playbackOnly = playbackOnly;
        this.page = page;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.tkZhiboUrl;
        Map<String, String> map = new ArrayMap<>();
        ApiUrls.fillStudentParams(map, "liveList");
        map.put("subject_id", String.valueOf(subjectId));
        // The boolean goes out as "1" for replays only and "0" for all lives.
        map.put("is_playback", playbackOnly ? "1" : "0");
        map.put("page", String.valueOf(page));
        return map;
    }

    @Override
    protected void parseResult(String data) throws JSONException {
        items = parseLives(data, "list");
    }

    /** Reads the lives listed under a key of the data object (none when there is no data). */
    static ArrayList<Zhibo> parseLives(String data, String key) throws JSONException {
        ArrayList<Zhibo> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        // The whole data string must be one JSON object, or JSONException reaches the caller. A
        // missing or non-array key gives an empty list.
        JSONArray array = new JSONObject(data).optJSONArray(key);
        // Testing array in the loop condition keeps a null array from being indexed; the loop then
        // runs zero times.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Entries that are not objects are skipped, so an array of an object, the number 5 and
            // another object yields two lives.
            if (obj != null) {
                Zhibo zhibo = new Zhibo();
                zhibo.parse(obj);
                list.add(zhibo);
            }
        }
        return list;
    }
}
