package com.belrefen.index.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.index.model.Zixun;
import com.belrefen.util.data.JsonUtil;
import com.belrefen.util.http.BackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 资讯列表: the project's news, data [{title, detail, litpic}], newest first.
 */
public class ZixunListReq extends BaseHttpTask {

    private List<Zixun> news;

    public ZixunListReq(BackListener listener, short taskId) {
        super(listener, taskId);
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.otherUrl;
        Map<String, String> params = new ArrayMap<>();
        ApiUrls.fillStudentParams(params, "getZixunList");
        return params;
    }

    @Override
    protected void parseResult(String data) {
        news = data == null ? null : JsonUtil.parseList(data, Zixun.class);
        if (news == null) {
            news = new ArrayList<>();
        }
    }

    public List<Zixun> getNews() {
        return news;
    }
}
