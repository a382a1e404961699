/*
 * Fetches calendar data for a month range from ApiUrls.otherUrl and indexes it by date. Sign-in
 * records go into one map keyed by each entry's "today" string, and activity records go into
 * another keyed by their activity date. The caller sets the start and end months before the
 * request is built. It can also pass in its own maps through the setters, so parsed entries are
 * merged into them instead of into new maps. The first sign-in and the last activity from the same
 * response are stored separately and read back through their getters.
 */
package com.belrefen.option.loader;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.option.model.CalendarActivityInfo;
import com.belrefen.option.model.SignInfo;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarLoader extends BaseHttpTask {

    /**
     * Shared with the caller when supplied through setSignInfoMap; parseResult allocates a new map
     * only while this is still null, and activityInfoMap follows the same rule.
     */
    private Map<String, SignInfo> signInfoMap;//签到
    private Map<String, CalendarActivityInfo> activityInfoMap;//活动
    private String startMonth;
    private String endMonth;
    private SignInfo firstSign;
    private CalendarActivityInfo lastActivity;

    public CalendarLoader(BackListener back, short type) {
        super(back, type);
    }

    /**
     * Both month fields are put into the request as they are, so setStartMonth and setEndMonth
     * must be called before the params are built; otherwise the map holds null for them.
     */
    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.otherUrl;
        Map<String, String> param = new ArrayMap<>();
        param.put("start_month", startMonth);
        param.put("end_month", endMonth);
        param.put("project_id", User.me().getProjectId() + "");
        ApiUrls.fillStudentParams(param, "calender");
        return param;
    }

    @Override
    protected void parseResult(String result) throws JSONException {
        if (!AppUtils.isNullOrEmpty(result)) {
            JSONObject dataObj = new JSONObject(result);
            JSONObject signObj = dataObj.optJSONObject("sign_info");
            JSONArray signlist;
            JSONObject infoObj;
            if (null != signObj) {
                signlist = signObj.optJSONArray("sign_list");
                // An absent or empty sign_list leaves signInfoMap untouched, so it stays null if
                // the caller never set it.
                if (null != signlist && signlist.length() > 0) {
                    if (signInfoMap == null) {
                        signInfoMap = new ArrayMap<>();
                    }
                    String today;
                    for (int i = 0; i < signlist.length(); i++) {
                        infoObj = signlist.optJSONObject(i);
                        if (infoObj != null) {
                            today = infoObj.optString("today");
                            if (!AppUtils.isNullOrEmpty(today)) {
                                SignInfo signInfo = new SignInfo();
                                signInfo.setSignDate(today);
                                // A repeated date replaces the earlier entry, so each day holds at
                                // most one SignInfo, and only its date is filled in.
                                signInfoMap.put(today, signInfo);
                            }
                        }
                    }
                }
            }
            // infoObj is reused here, and the ternary avoids dereferencing a missing sign_info
            // object. When first_sign is absent, firstSign keeps whatever an earlier parse left.
            infoObj = null != signObj ? signObj.optJSONObject("first_sign") : null;
            if(null != infoObj) {
                firstSign = new SignInfo();
                // optString returns an empty string when "today" is missing, so firstSign can
                // carry an empty date.
                firstSign.setSignDate(infoObj.optString("today"));
            }

            JSONObject activityObj = dataObj.optJSONObject("activity_info");
            JSONArray activitylist;
            if (null != activityObj) {
                activitylist = activityObj.optJSONArray("activity_list");
                if (null != activitylist && activitylist.length() > 0) {
                    if (activityInfoMap == null) {
                        activityInfoMap = new ArrayMap<>();
                    }
                    CalendarActivityInfo activityInfo;
                    for (int i = 0; i < activitylist.length(); i++) {
                        infoObj = activitylist.optJSONObject(i);
                        if (infoObj != null) {
                            activityInfo = new CalendarActivityInfo(infoObj);
                            // The key is the date CalendarActivityInfo read from the JSON, so two
                            // activities on the same date leave only the later one in the map.
                            activityInfoMap.put(activityInfo.getActDate(), activityInfo);
                        }
                    }
                }
            }
            // Same guard as for first_sign: lastActivity is replaced only when the response
            // contains last_activity.
            infoObj = null != activityObj ? activityObj.optJSONObject("last_activity") : null;
            if(null != infoObj) {
                lastActivity = new CalendarActivityInfo(infoObj);
            }
        }
    }

    public void setSignInfoMap(Map<String, SignInfo> signInfoMap) {
        this.signInfoMap = signInfoMap;
    }

    public void setStartMonth(String startMonth) {
        this.startMonth = startMonth;
    }

    public void setActivityInfoMap(Map<String, CalendarActivityInfo> activityInfoMap) {
        this.activityInfoMap = activityInfoMap;
    }

    public void setEndMonth(String endMonth) {
        this.endMonth = endMonth;
    }

    public SignInfo getFirstSign() {
        return firstSign;
    }

    public CalendarActivityInfo getLastActivity() {
        return lastActivity;
    }
}
