/*
 * Requests one page of the paid paper list for the current project and subject, and turns each
 * array entry into a VipPaper through VipPaper.parse. The page number is fixed at construction,
 * and getParams builds a fresh map on each call.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.tiku.model.VipPaper;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取VIP试卷列表
 *
 */
public final class ChargePaperRequest extends BaseHttpTask {

    private int pageNum;
    /**
     * result
     */
    public List<VipPaper> vipPapers;

    /**
     * Method name handed to fillFundParams to choose the server call.
     */
    private String apiMethod = "getChargePaper";

    public ChargePaperRequest(int pageNum, short taskFlag,
                              BackListener backListener) {
        super(backListener, taskFlag);
        this.pageNum = pageNum;
        url = ApiUrls.apiRootUrl;
    }

    @Override
    protected final Map<String, String> getParams() {
        Map<String, String> params = new ArrayMap<>();

        params.put("project_id", User.me().getProjectId());
        params.put("subject_id", User.me().getSubjectId());

        // page_num 第几页
        params.put("page_num", pageNum + "");

        // is_finish 是否完成，固定传1
        params.put("is_finish", "1");
        // Adds the shared fields for apiMethod to the map before it is returned.
        ApiUrls.fillFundParams(params, apiMethod);
        return params;
    }

    @Override
    protected final void parseResult(String json) throws JSONException {
        JSONArray arry = new JSONArray(json);
        int mLen = arry.length();
        // An empty page leaves vipPapers null, not an empty list.
        if (mLen > 0) {
            vipPapers = new ArrayList<VipPaper>();
            for (int i = 0; i < mLen; i++) {
                JSONObject itemObj = arry.getJSONObject(i);
                // getJSONObject throws if an entry is not an object, which ends the parse with the
                // list only partly filled.
                vipPapers.add(VipPaper.parse(itemObj));
            }
        }
    }
}
