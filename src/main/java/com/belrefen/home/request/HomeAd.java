/*
 * Loads home page banner ads for the current project and the caller's ad position ids. The
 * constructor fixes the tag and stores paIds. getParams sets the advert URL and mode and builds
 * the map each time it runs, and parseResult maps the reply to a HomeAdBean and keeps its result
 * list for getBanners.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.util.data.JsonUtil;
import com.belrefen.home.model.HomeAdBean;
import com.belrefen.home.model.HomePageBean;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.http.BaseTask;

import java.util.List;
import java.util.Map;

/**
 * 首页广告
 */

public class HomeAd extends BaseTask {
    private List<HomePageBean.BannerTikuBean> banners;
    private String paIds;

    public HomeAd(BackListener back, String paIds) {
        super(back, (short) 512);
        this.paIds = paIds;
    }

    @Override
    protected Map<String, String> getParams() {
        url = ApiUrls.advertListUrl;
        mode = 1;
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("project_id", User.me().getProjectId());
        // paIds is passed through unchanged, so its format is the caller's responsibility.
        params.put("pa_ids", paIds);
        return params;
    }

    @Override
    protected void parseResult(String data) {
        if (TextUtils.isEmpty(data)) return;
        HomeAdBean bean = JsonUtil.fromJson(data, HomeAdBean.class);
        // banners stays null when the reply is empty or cannot be mapped to a bean, and it is set
        // to null when the bean has no result.
        if (null != bean) this.banners = bean.result;
    }

    public List<HomePageBean.BannerTikuBean> getBanners() {
        return banners;
    }
}
