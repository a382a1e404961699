/*
 * Requests the emblem list for the current user's project from the sign endpoint. Each object in
 * "emblem_info" becomes an EmblemInfo, and the emblem wall URL from the same response is kept as
 * well.
 */
package com.belrefen.option.loader;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.option.model.EmblemInfo;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmblemInfoLoader extends BaseHttpTask {

    private List<EmblemInfo> emblemInfos;
    private String emblemWallUrl;

    public EmblemInfoLoader(BackListener back, short type) {
        super(back, type);
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.signUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("project_id", User.me().getProjectId() + "");
        ApiUrls.fillStudentParams(params, "getEmblemInfo");
        return params;
    }

    @Override
    protected void parseResult(String result) throws JSONException {
        if (!AppUtils.isNullOrEmpty(result)) {
            JSONObject dataObj = new JSONObject(result);
            JSONArray infos = dataObj.optJSONArray("emblem_info");
            // When the array is missing or empty, emblemInfos is not reset, so getEmblemInfos
            // returns null or the list from an earlier parse.
            if (infos != null && infos.length() > 0) {
                emblemInfos = new ArrayList<>();
                for (int i = 0; i < infos.length(); i++) {
                    JSONObject infoObj = infos.optJSONObject(i);
                    // Entries that are not JSON objects are skipped instead of failing the parse.
                    if (infoObj != null) {
                        emblemInfos.add(new EmblemInfo(infoObj));
                    }
                }
            }
            // optString yields an empty string, not null, when the key is absent.
            emblemWallUrl = dataObj.optString("emblem_wall_url");
        }
    }

    public List<EmblemInfo> getEmblemInfos() {
        return emblemInfos;
    }

    public String getEmblemWallUrl() {
        return emblemWallUrl;
    }
}
