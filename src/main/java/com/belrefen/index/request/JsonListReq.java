/*
 * Base of the list requests to the other service. A subclass names the act and the item class;
 * getParams builds the student's parameters for that act; parseResult turns data into the list the
 * subclass hands out.
 */
package com.belrefen.index.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.data.JsonUtil;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list the other service's act gives for the student (ZixunListReq, SysInfoListReq): data is a
 * JSON array of the item type, an empty list when it is missing.
 */
public class JsonListReq<T> extends BaseHttpTask {

    private final String act;
    private final Class<T> type;
    private List<T> items;

    protected JsonListReq(BackListener listener, short taskId, String act, Class<T> type) {
        super(listener, taskId);
        this.act = act;
        this.type = type;
    }

    @Override
    protected Map<String, String> getParams() {
        // The target address is set here in getParams, before the parameters are built.
        url = ApiUrls.otherUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.fillStudentParams(params, act);
        return params;
    }

    @Override
    protected void parseResult(String data) {
        // Null data and a null from parseList both end as an empty list, so callers need no null
        // check after a parse. Before any parse, getItems returns null.
        items = data == null ? null : JsonUtil.parseList(data, type);
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    protected List<T> getItems() {
        return items;
    }
}
