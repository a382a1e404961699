/*
 * Sends subscribeCourse with the column id and the wanted state, using the same student parameters
 * and URL as the other TkCourse tasks. parseResult stores nothing, so the task has no result for
 * the caller to read.
 */
package com.belrefen.course.api;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.http.BackListener;

import java.util.Map;

/**
 * Subscribes to a subscription column (state 1) or cancels the subscription (state 0): TkCourse,
 * act subscribeCourse, course_id and state. The reply carries no data.
 */
public class SubscribeTask extends BaseHttpTask {

    private final int id;
    private final int state;

    public SubscribeTask(BackListener l, int id, int state, short code) {
        super(l, code);
        this.id = id;
        this.state = state;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.tkCourseUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.fillStudentParams(params, "subscribeCourse");
        params.put("course_id", String.valueOf(id));
        // The state is sent exactly as given; nothing here limits it to 0 or 1.
        params.put("state", String.valueOf(state));
        return params;
    }

    @Override
    protected void parseResult(String data) {
    }
}
