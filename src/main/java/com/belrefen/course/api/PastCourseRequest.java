/*
 * Loads the past-course list and replaces the local PastCourse table with it. It also builds a
 * CourseInfo for each course in memory. On a success status, checkResponse clears the table first,
 * then writes all new rows in one transaction tagged with the current student id. Last, it resets
 * the user's login date. A failure status only records retMsg, and a malformed top-level reply
 * throws JSONException to the caller.
 */
package com.belrefen.course.api;

import android.content.Context;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.course.model.CourseInfo;
import com.belrefen.db.GreenDaoUtils;
import com.belrefen.db.greendao.PastCourse;
import com.belrefen.db.greendao.UserDownload;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 往期课程
 */
public final class PastCourseRequest extends CourseRequest {
    /**
     * Filled during checkResponse in reply order, one CourseInfo per course object.
     */
    private List<CourseInfo> courseInfos;

    private Context context;

    private HashMap<String, String> params;

    /**
     * Set only when the reply has no data object; an empty courseList leaves it false.
     */
    public boolean noData;

    /**
     * Keeps the application context so the request does not hold on to an Activity.
     */
    public PastCourseRequest(Context c, BackListener l) {
        super(l, (short) 7);
        this.courseInfos = new ArrayList<CourseInfo>();
        this.context = c.getApplicationContext();
        noData = false;
    }

    @Override
    protected final boolean checkResponse(String response) throws JSONException {
        if (response != null) {
            JSONObject json = new JSONObject(response);
            int status = json.optInt("status");
            mapStatus(status);
            if (isStatusOk()) {
                JSONArray array;
                JSONObject data = json.optJSONObject("data");
                // The table is cleared before data is checked. A success reply with no courses
                // therefore leaves it empty.
                GreenDaoUtils.getPastCourseDao(context).deleteAll();
                if (data != null) {
                    array = data.optJSONArray("courseList");
                    if (array != null && array.length() > 0) {
                        List<PastCourse> courseList = new ArrayList<PastCourse>();
                        JSONObject o;
                        // Each stored row carries the current student id as text.
                        String uValue = "" + User.me().getStudentId();
                        // Download records loaded once before the loop and pruned in memory as
                        // matching course ids are found.
                        List<UserDownload> olds = GreenDaoUtils.getUserDownloadDao(context).queryBuilder().list();
                        for (int i = 0; i < array.length(); i++) {
                            o = array.getJSONObject(i);
                            long cid = o.optLong("courseId");
                            courseList.add(new PastCourse(
                                    Long.valueOf(cid), o.optString("projectId"),
                                    o.optString("subjectId"),
                                    o.optDouble("price"),
                                    o.optString("isApp"),
                                    o.optDouble("appPrice"),
                                    o.optString("picUrl"),
                                    o.optString("courseName"),
                                    o.optString("isPurchase"),
                                    o.optString("isBig"),
                                    "0",
                                    o.optString("teacherName"), o.optInt("rating"),
                                    uValue));
                            if (courseInfos != null) {
                                CourseInfo cI = new CourseInfo(o);
                                courseInfos.add(cI);
                            }
                            if(olds!=null&&olds.size()>0){
                                for(int j=0 ; j < olds.size(); j++){
                                    // After remove, the next element shifts into slot j, so j--
                                    // makes the loop test it too. For example, matches at 3 and 4
                                    // are both removed.
                                    if( olds.get(j).getCourseId().longValue()== cid){
                                        olds.remove(j);
                                        j--;
                                    }
                                }
                            }

                        }
                        // All rows are written in one transaction, and rows with an existing key
                        // are replaced.
                        GreenDaoUtils.getPastCourseDao(context).insertOrReplaceInTx(courseList);
                    }
                } else {
                    noData = true;
                }
                // Runs on every success status, whether or not courses were returned.
                User.me().reSetLoginDate(context);
            } else {
                retMsg = json.optString("ret");
            }
        }
        return true;
    }

    @Override
    protected final Map<String, String> prepare() {
        // Params are rebuilt on each call with the CourseListOvertime action.
        this.url = ApiUrls.courseUrl;
        params = new HashMap<String, String>();
        ApiUrls.fillStudentParams(params, "CourseListOvertime");
        return params;
    }

}
