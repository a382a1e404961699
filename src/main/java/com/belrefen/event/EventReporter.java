/*
 * Fire-and-forget reporting of account milestones. Each method builds an event with a fixed name
 * and starts a request with no callback.
 */
package com.belrefen.event;

/**
 * 上报事件辅助类 所有上报事件将都会在此管理
 * 本类中所有方法均为static 以方便上报
 */
public class EventReporter {

    /**
     * 上报微信授权成功
     */
    public static final void reportWxOauthSuccess() {
        EventData data = new EventData("app_wx_oauth_success");
        // The null callback is allowed, so the outcome of the request is never observed here.
        new EventRequest(null, data).start();
    }

    /**
     * 上报注册成功
     */
    public static final void reportRegisterSuccess() {
        EventData data = new EventData("app_register_success");
        new EventRequest(null, data).start();
    }


    /**
     * 上报绑定手机号成功
     */
    public static final void reportBindPhoneSuccess() {
        EventData data = new EventData("app_bind_phone_success");
        new EventRequest(null, data).start();
    }
}
