/*
 * Requests course info with is_learning=0 under task code 5. On a success status it wraps
 * data.courseInfo in a CourseInfo. checkResponse always returns true and swallows parse errors, so
 * callers must check isStatusOk and courseInfo for null.
 */
package com.belrefen.course.api;

import android.content.Context;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.course.model.CourseInfo;
import com.belrefen.course.model.Series;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CourseInfoRequest extends CourseRequest {

    public CourseInfo courseInfo;

    private Map<String, String> params;

    public ArrayList<Series> seriesList;

    public CourseInfoRequest(BackListener l, Context c, String cid) {
        super(l, (short) 5);
        params = new HashMap<String, String>();
        // String.valueOf on a null cid sends the text "null".
        params.put("course_id", String.valueOf(cid));
        params.put("is_learning", "0");

        ApiUrls.fillStudentParams(params, "getCourseInfo");

        seriesList = new ArrayList<Series>();
    }

    @Override
    protected final boolean checkResponse(String response) {
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                int status = json.optInt("status");
                mapStatus(status);
                // retMsg is taken for every status, not only for failures.
                retMsg = json.optString("ret");

                // A missing data or courseInfo object throws, and the empty catch leaves
                // courseInfo null while the status still reads as OK.
                if (isStatusOk() == true) {
                    JSONObject data = json.getJSONObject("data");
                    JSONObject courseInfo = data.getJSONObject("courseInfo");

                    this.courseInfo = new CourseInfo(courseInfo);
                }
            } catch (Exception e) {

            }
        }
        return true;
    }

    @Override
    protected final Map<String, String> prepare() {
        this.url = ApiUrls.courseUrl;
        return params;
    }
}
