/*
 * Tells the other service that one message was read, sending its id with act readSysMsg; the
 * reply's data is not used.
 */
package com.belrefen.index.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.http.BackListener;

import java.util.Map;

/**
 * 标记系统消息已读: marks one system message of the logged-in user read.
 */
public class SysInfoReadReq extends BaseHttpTask {

    private int messageId;

    public SysInfoReadReq(int messageId, BackListener listener, short taskId) {
        super(listener, taskId);
        this.messageId = messageId;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.otherUrl;
        Map<String, String> params = new ArrayMap<>();
        // The int id is sent as decimal text: 17 becomes "17".
        params.put("id", String.valueOf(messageId));
        ApiUrls.fillStudentParams(params, "readSysMsg");
        return params;
    }

    /**
     * Nothing to parse; the result code alone tells whether marking succeeded.
     */
    @Override
    protected void parseResult(String data) {
    }
}
