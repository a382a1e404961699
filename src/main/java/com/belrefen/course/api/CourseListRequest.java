/*
 * Fetches either the subscribed course list or its sub-list from tkCourseUrl, with the choice
 * fixed at construction. The project, subject and student ids come from the current User each time
 * getParams runs. parseResult turns each object in course_list into a SubscribeBean.
 */
package com.belrefen.course.api;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.course.model.SubscribeBean;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseListRequest extends BaseHttpTask {
    /**
     * One per instance (it was static, so a new instance changed the action of an earlier one not
     * yet sent).
     */
    private String actionName ;

    /**
     *
     * @param isList true 时请求课程列表，否则请求课程子列表
     */
    public CourseListRequest(BackListener l,boolean isList, short taskCode) {
        // taskCode is passed in by the caller, so one class serves both list kinds under different
        // codes.
        super(l, taskCode);
        actionName=isList?"getCourseList":"getCourseSubList";
    }

    private ArrayList<SubscribeBean> courseList;

    @Override
    protected Map<String, String> getParams() {
        // A new map is built on every call, so user changes made between construction and sending
        // are picked up.
        this.url=ApiUrls.tkCourseUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("project_id", "" + User.me().getProjectId());
        params.put("subject_id", "" + User.me().getSubjectId());
        params.put("student_id", "" + User.me().getStudentId());

        ApiUrls.fillStudentParams(params, actionName);
        return params;
    }


    /**
     * A malformed top-level reply throws JSONException to the caller.
     */
    @Override
    protected void parseResult(String responseData) throws JSONException {
        if (!AppUtils.isNullOrEmpty(responseData)) {
            JSONObject response = new JSONObject(responseData);
            JSONArray jsonArray = response.optJSONArray("course_list");
            // If course_list is absent or empty, courseList stays null rather than empty, so
            // getCourseList callers must check for null.
            if (jsonArray != null && jsonArray.length() > 0) {
                courseList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    // Non-object entries give null from optJSONObject and are skipped.
                    if (jsonObject != null) {
                        SubscribeBean subscribeBean = new SubscribeBean(jsonObject);
                        courseList.add(subscribeBean);
                    }
                }
            }
        }
    }

    public ArrayList<SubscribeBean> getCourseList() {
        return courseList;
    }
}
