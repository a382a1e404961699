/*
 * Requests how many questions the user has done in the current project and keeps the "do-num"
 * count from the response.
 */
package com.belrefen.option.loader;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:获取做题数量统计
 */
public class StudentDoItemNumLoader extends BaseHttpTask {
    private int doItemNum;

    public StudentDoItemNumLoader(BackListener back, short type) {
        super(back, type);
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.otherUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("project_id", User.me().getProjectId());
        ApiUrls.fillStudentParams(params, "getStudentDoItemNum");
        return params;
    }

    @Override
    protected void parseResult(String result) throws JSONException {
        if (!AppUtils.isNullOrEmpty(result)) {
            JSONObject dataObj = new JSONObject(result);
            // The key contains a hyphen. A missing or non-numeric value gives 0, which cannot be
            // told apart from a real count of zero.
            doItemNum = dataObj.optInt("do-num");
        }
    }

    /**
     * Returns 0 before any response has been parsed.
     */
    public int getDoItemNum() {
        return doItemNum;
    }
}
