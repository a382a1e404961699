/*
 * HTTP task that sends one analytics event. The constructor flattens an EventData into string
 * parameters. getParams points the task at the event endpoint and returns those parameters, and
 * the reply is ignored.
 */
package com.belrefen.event;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.util.http.BackListener;

import java.util.Map;

public class EventRequest extends BaseHttpTask {

    private Map<String, String> params;

    /**
     * @param back 请求回调 可为null
     * @param data 事件记录数据
     */
    public EventRequest(BackListener back, EventData data) {
        super(back, (short) 153);
        // Parameters are filled at construction, so the data's getters, including the user
        // lookups, run when the request is built.
        fillParams(data);
    }

    @Override
    protected Map<String, String> getParams() {
        // Sets the inherited url as a side effect each time the parameters are requested.
        url = ApiUrls.memberBaseUrl() + "api/event/add";
        return params;
    }

    /**
     * 填充参数
     *
     * @param data 事件记录数据
     */
    public void fillParams(EventData data) {
        final String E_NAME = "event_ename";
        final String STUDENT_ID = "student_id";
        final String APP_ID = "app_id";
        final String PAGE_URL = "page_url";
        final String APP_NAME = "app_name";
        final String BORW_TYPE = "brow_type";
        final String EXTEND_JSON = "extend_json";
        final String USER_EXTEND_JSON = "user_extend_json";
        final String EXTEND_ID = "extend_id";

        // Because the map is reused, a second fill overwrites the shared keys. It keeps an
        // extend_id from an earlier call when the new id is not positive.
        if (params == null) {
            params = new ArrayMap<>();
        }
        params.put(E_NAME, data.getEventName());
        params.put(STUDENT_ID, data.getStudentId2());
        params.put(APP_ID, data.getAppId());
        params.put(PAGE_URL, data.getPageUrl());
        params.put(APP_NAME, data.getAppName());
        params.put(BORW_TYPE, data.getBrowType());
        params.put(EXTEND_JSON, data.getExtendJson());
        params.put(USER_EXTEND_JSON, data.getUserExtendJson());
        if (data.getExtendId() > 0) {
            params.put(EXTEND_ID, String.valueOf(data.getExtendId()));
        }
    }

    @Override
    protected void parseResult(String result) {
        //不需要处理结果
    }
}
