package com.belrefen.index.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.index.model.Sysinfo;
import com.belrefen.util.data.JsonUtil;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 系统消息列表: the logged-in user's system messages, data [{id, title, content, date, readed}].
 */
public class SysInfoListReq extends BaseHttpTask {

    private List<Sysinfo> messages;

    public SysInfoListReq(BackListener listener, short taskId) {
        super(listener, taskId);
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.otherUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.fillStudentParams(params, "getSysMsgList");
        return params;
    }

    @Override
    protected void parseResult(String data) {
        messages = data == null ? null : JsonUtil.parseList(data, Sysinfo.class);
        if (messages == null) {
            messages = new ArrayList<>();
        }
    }

    public List<Sysinfo> getMessages() {
        return messages;
    }
}
