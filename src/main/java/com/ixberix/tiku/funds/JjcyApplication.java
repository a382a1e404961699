/*
 * The Application subclass, which keeps a static reference to itself. It installs MultiDex before
 * onCreate. In onCreate it sets up DensityUtil and runs initSdks only if the stored
 * "PRIVACY_POLICY_AGREE" flag is true. initSdks is public, so other code can run it later. It
 * loads the user, then sets up the router, push, the channel, X5, MobSDK and crash reporting, in
 * that order.
 */
package com.ixberix.tiku.funds;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belrefen.account.model.User;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.common.util.LoginPrefs;
import com.ixberix.tiku.funds.config.PushClickHandler;
import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class JjcyApplication extends Application {
    /**
     * Set at the start of onCreate; getInstance returns null before then.
     */
    private static JjcyApplication instance;


    private void initRouter(Application app) {
        ARouter.init(app);
    }

    public static JjcyApplication getInstance() {
        return instance;
    }

    private void initUmeng() {
        // Turns off Umeng's automatic per-activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);

        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        // 注册推送
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });

        // Notification taps are handled by PushClickHandler.
        mPushAgent.setNotificationClickHandler(new PushClickHandler());
    }

    private void initChannel() {
        try {
            // A failure here is only logged and SDK setup carries on, leaving
            // DensityUtil.channel and the analytics and push channels unset.
            String APP_CHANNEL = com.b.a.b.a_2.a(this);
            // The same channel string goes to DensityUtil, the analytics config and the push
            // message channel.
            DensityUtil.channel = APP_CHANNEL;
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, AnalyticsConfig.getAppkey(this), APP_CHANNEL));
            PushAgent.getInstance(this).setMessageChannel(APP_CHANNEL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initReserved() {
    }

    /**
     * Runs only from onCreate here, and only when the privacy flag is true; calling it twice sets
     * up each SDK again.
     */
    public void initSdks() {
        // 小能
        com.xiaoneng.chat.ChatHelper.init(this, getString(R.string.app_name));

        User.me().load(this);

        initRouter(this);

        initUmeng();

        initChannel();

        //x5浏览器初始化
        QbSdk.initX5Environment(getApplicationContext(), null);

        // 社交初始化
        MobSDK.init(this);

        // 崩溃上报腾讯bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes in secondary dex files can load before
        // onCreate runs.
        MultiDex.install(this);
    }

    public void exitApp() {
        // Kills the app's own process at once; the System.exit call after it normally never runs.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run later during startup can call getInstance.
        instance = this;
        DensityUtil.init(this);
        initReserved();

        // With no stored agreement the default false applies, and no third-party SDK is set up at
        // launch.
        if (LoginPrefs.getDefaultBoolean(this, "PRIVACY_POLICY_AGREE", false)) {
            initSdks();
        }

    }
}
