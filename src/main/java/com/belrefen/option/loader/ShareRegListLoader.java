/*
 * Loads the students who registered through the user's invite, using action getShareRegList at the
 * share-registration URL. parseResult resets the student list before anything else, so after a
 * parse getStudents is never null. An empty body or a missing list gives an empty list, and
 * elements that are not JSON objects are skipped.
 */
package com.belrefen.option.loader;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.option.model.StudentInfo;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请注册记录: the students who registered through the user's invite, and how many they are.
 */
public class ShareRegListLoader extends BaseHttpTask {

    private List<StudentInfo> students;
    /**
     * Read from reg_num on its own, not counted from the list; 0 when the key is absent.
     */
    private int regNum;

    public ShareRegListLoader(BackListener back, short type) {
        super(back, type);
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.shareRegUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.fillStudentParams(params, "getShareRegList");
        return params;
    }

    @Override
    protected void parseResult(String result) throws JSONException {
        // Created first so InviteRecordFragment's getItems gets an empty list, not null, when the
        // body is empty.
        students = new ArrayList<>();
        if (AppUtils.isNullOrEmpty(result)) {
            return;
        }
        JSONObject dataObj = new JSONObject(result);
        regNum = dataObj.optInt("reg_num");
        JSONArray list = dataObj.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.optJSONObject(i);
                if (obj != null) {
                    students.add(new StudentInfo(obj));
                }
            }
        }
    }

    public List<StudentInfo> getStudents() {
        return students;
    }

    public int getRegNum() {
        return regNum;
    }
}
