/*
 * Sends getCourseComment with the student parameters and the column id, then turns the reply's
 * comment_list into SubscribeCommentBean objects. BaseHttpTask takes the request from getParams
 * and hands the reply data to parseResult. The caller reads getResult once the task has reported
 * back to its BackListener under the given code.
 */
package com.belrefen.course.api;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.course.model.SubscribeCommentBean;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the readers' comments on one subscription column (TkCourse, act getCourseComment,
 * course_id), newest first.
 */
public class CommentTask extends BaseHttpTask {

    private final int id;
    private List<SubscribeCommentBean> result;

    public CommentTask(BackListener l, int id, short code) {
        super(l, code);
        this.id = id;
    }

    @Override
    protected Map<String, String> getParams() {
        // url is the base task's field and is set here, together with the parameters.
        url = ApiUrls.tkCourseUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.fillStudentParams(params, "getCourseComment");
        params.put("course_id", String.valueOf(id));
        return params;
    }

    @Override
    protected void parseResult(String data) throws JSONException {
        // result is created before anything is parsed. Once parseResult runs it is never null,
        // even when null data, a reply without comment_list, or bad JSON leaves it empty; it stays
        // null only if parseResult never runs.
        result = new ArrayList<SubscribeCommentBean>();
        JSONArray list = data == null ? null : new JSONObject(data).optJSONArray("comment_list");
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            // Entries that are not JSON objects are skipped, so the result can be shorter than
            // comment_list.
            JSONObject comment = list.optJSONObject(i);
            if (comment != null) {
                result.add(new SubscribeCommentBean(comment));
            }
        }
    }

    /** The comments, empty when there are none, null when they did not load. */
    public List<SubscribeCommentBean> getResult() {
        return result;
    }
}
