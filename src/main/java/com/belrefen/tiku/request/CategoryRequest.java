/*
 * Fetches the top-level category list for the current user's project and subject, and turns the
 * JSON array reply into Category objects in the public categories field. The constructor picks the
 * endpoint and seeds the parameter map, getParams adds the user and method fields, and parseResult
 * fills the result.
 */
package com.belrefen.tiku.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.tiku.model.Category;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取主模块
 *
 */
public class CategoryRequest extends BaseHttpTask {

    /**
     * Kept as a field so the module id that the second constructor puts in is still there when
     * getParams adds the rest.
     */
    private Map<String, String> params;
    /**
     * result
     */
    public List<Category> categories;

    public CategoryRequest(BackListener backListener,
                           short taskFlag) {
        super(backListener, taskFlag);
        params = new ArrayMap<String, String>();
        // Without a module id the request goes to the shared API root instead of the Tiku
        // endpoint.
        url = ApiUrls.apiRootUrl;
    }

    public CategoryRequest(BackListener backListener,
                           short taskFlag, int icidModule) {
        super(backListener, taskFlag);
        params = new ArrayMap<String, String>();
        // Sent as a decimal string; a module id of 7 goes out as "7".
        params.put("icid_module", icidModule + "");
        url = TikuKeys.tikuUrl;
    }

    @Override
    protected Map<String, String> getParams() {
        params.put("project_id", User.me().getProjectId());
        params.put("subject_id", User.me().getSubjectId());
        params.put("empty_find_first", "y");
        TikuKeys.fillFundParams(params,
                "getFirstCate");
        return params;
    }

    @Override
    protected void parseResult(String json) throws JSONException {

        // params is dropped once a response arrives, so the request is one-shot; getParams would
        // throw if it ran again.
        params = null;

        // The reply must be a bare JSON array; an object or malformed text throws JSONException to
        // the caller.
        JSONArray array = new JSONArray(json);
        JSONObject itemObj;
        // An empty array leaves categories as an empty list, not null.
        categories = new ArrayList<Category>();
        for (int i = 0, len = array.length(); i < len; i++) {
            itemObj = array.getJSONObject(i);
            categories.add(new Category(itemObj));
        }

    }
}
