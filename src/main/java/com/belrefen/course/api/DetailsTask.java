/*
 * Sends getCourseDetail with the column id and turns the whole reply data into one SubscribeBean,
 * whose constructor also builds the part list. process wraps the base class's handling and cancels
 * the task when the activity given through setActivity is finishing.
 */
package com.belrefen.course.api;

import android.app.Activity;
import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.course.model.SubscribeBean;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one subscription column with its parts (TkCourse, act getCourseDetail, course_id). The
 * reply of a screen that has closed meanwhile is dropped.
 */
public class DetailsTask extends BaseHttpTask {

    private final int id;
    private Activity activity;
    private SubscribeBean result;

    public DetailsTask(BackListener l, int id, short code) {
        super(l, code);
        this.id = id;
    }

    /** The screen the reply goes to. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.tkCourseUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.fillStudentParams(params, "getCourseDetail");
        params.put("course_id", String.valueOf(id));
        return params;
    }

    @Override
    protected void parseResult(String data) throws JSONException {
        // Null data leaves result null. Bad JSON throws before the assignment, so result keeps its
        // earlier value.
        result = data == null ? null : new SubscribeBean(new JSONObject(data));
    }

    @Override
    protected short process(String reply) {
        short back = super.process(reply);
        // The check comes after super.process, so the reply is parsed first and the task is
        // cancelled afterwards. Without setActivity no reply is ever dropped.
        if (activity != null && activity.isFinishing()) {
            cancel();
        }
        return back;
    }

    /** The column, or null when it did not load. */
    public SubscribeBean getResult() {
        return result;
    }
}
