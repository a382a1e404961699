/*
 * An HTTP task that subscribes to or unsubscribes from one live for the current user's project;
 * the response body is ignored.
 */
package com.belrefen.glive.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.http.BackListener;

import java.util.Map;

public class SubscribeLiveTask extends BaseHttpTask {
    private long liveId;
    private int subscribe;

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.gLiveUrl;
        Map<String, String> map = new ArrayMap<>();
        map.put("project_id", User.me().getProjectId());
        // The live id is sent as decimal text and issub as "1" or "0".
        map.put("glive_id", String.valueOf(liveId));
        map.put("issub", String.valueOf(subscribe));
        ApiUrls.fillStudentParams(map, "subGLive");
        return map;
    }

    @Override
    protected void parseResult(String s) {

    }

    /**
     * Leaves the listener null, actId 0, and liveId and subscribe at 0.
     */
    protected SubscribeLiveTask() {
        super(null, (short) 0);
    }

    /**
     * Subscribes (1) to or unsubscribes (0) from the live; the listener hears actId.
     */
    public SubscribeLiveTask(BackListener listener, short actId, long liveId, int subscribe) {
        super(listener, actId);
        this.liveId = liveId;
        this.subscribe = subscribe;
    }
}
