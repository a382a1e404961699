/*
 * Sends one booking request for the given live id through BaseHttpTask; parseResult keeps nothing
 * from the reply data.
 */
package com.belrefen.zhibo.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.http.BackListener;

import java.util.Map;

/**
 * Books a live course for the user (TkZhibo, act bookLive); the server's text comes in message.
 */
public class BookingTask extends BaseHttpTask {

    private final String liveId;

    public BookingTask(BackListener listener, short taskId, String liveId) {
        super(listener, taskId);
        this.liveId = liveId;
    }

    @Override
    protected Map<String, String> getParams() {
        // The endpoint is set here, while the request is built, before the params are returned.
        url = ApiUrls.tkZhiboUrl;
        Map<String, String> map = new ArrayMap<>();
        ApiUrls.fillStudentParams(map, "bookLive");
        // live_id is put after the student params, so it replaces any key of the same name they
        // added.
        map.put("live_id", liveId);
        return map;
    }

    @Override
    protected void parseResult(String data) {
    }
}
