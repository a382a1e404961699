/*
 * Requests one page of the user's lives with the myLive act and keeps the parsed lives for
 * getItems. type and page are sent as decimal strings, and parsing reuses
 * PlaybackListTask.parseLives on the list key.
 */
package com.belrefen.zhibo.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.http.BackListener;
import com.belrefen.zhibo.model.Zhibo;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * One page of the user's own lives, bought or booked (TkZhibo, act myLive): type 0 all of them,
 * 1 only those with a replay; the lives come in data.list.
 */
public class MyLiveTask extends BaseHttpTask {

    private final int type;
    private final int page;
    private List<Zhibo> items;

    public MyLiveTask(BackListener listener, short taskId, int type, int page) {
        super(listener, taskId);
        this.type = type;
        this.page = page;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.tkZhiboUrl;
        Map<String, String> map = new ArrayMap<>();
        ApiUrls.fillStudentParams(map, "myLive");
        map.put("type", String.valueOf(type));
        map.put("page", String.valueOf(page));
        return map;
    }

    @Override
    protected void parseResult(String data) throws JSONException {
        // An empty list when data is null or has no list key; getItems returns null only before
        // this has run.
        items = PlaybackListTask.parseLives(data, "list");
    }

    public List<Zhibo> getItems() {
        return items;
    }
}
