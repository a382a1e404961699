/*
 * Process-wide holder of home page data, created on the first getInstance call; other screens read
 * the same HomePageBean through it, and two public fields carry objects from the home page onward.
 */
package com.belrefen.home.adapter;

import android.content.Context;

import com.belrefen.glive.fragment.LiveInfo;
import com.belrefen.home.model.HomePageBean;
import com.belrefen.util.loader.HomePageLoader;
import com.umeng.message.entity.UMessage;

/**
 * 作为数据缓存存储中心，提供给各个视图组件统一的数据访问源
 */
public class HomePageManager {

    private HomePageBean homePage;

    /** 首页到直播Fragment的数据传递通道 */
    public LiveInfo liveFragment;

    /** 首页PushMessage的数据传递通道 */
    public UMessage pushMessage;

    public static final HomePageManager getInstance() {
        if (instance == null)
            instance = new HomePageManager();
        return instance;
    }

    private static HomePageManager instance;

    public HomePageBean getHomePage(Context context) {
        // Loads only while nothing is cached, so calling setHomePage(null) makes the next read
        // load again.
        if (this.homePage == null)
            homePage = HomePageLoader.load(context);
        return homePage;
    }

    public void setHomePage(HomePageBean homePage) {
        this.homePage = homePage;
    }

}
