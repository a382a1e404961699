/*
 * Requests the user profile from a ShareSDK platform and relays the result to a ShareListener. The
 * constructor registers this object for platform callbacks, drops any stored authorization and
 * asks for user info. Those callbacks may run on another thread, so they post messages to a
 * Handler on the constructing thread's Looper. handleMessage then turns each message into
 * onCancel2, onError2 or onComplete2.
 */
package com.belrefen.share;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * 分享的handler
 */
public class ShareHandler implements Handler.Callback, PlatformActionListener {

    private ShareListener listener;
    private Handler handler;

    /**
     * Must run on a thread with a Looper, since the Handler binds to it.
     */
    public ShareHandler(ShareListener listener, Platform platform) {
        this.listener = listener;
        handler = new Handler(this);
        platform.setPlatformActionListener(this);
        platform.removeAccount(true);
        platform.SSOSetting(false);
        platform.showUser(null);

    }

    /**
     * The message codes belong to this class: 4 is cancel, 5 is error and 6 is success. Success
     * carries the platform name and the result map, and the platform is looked up again by that
     * name. Always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (listener == null) {
            return false;
        }
        switch (msg.what) {
            case 5:
                listener.onError2();
                break;
            case 6:
                Object[] objs = (Object[]) msg.obj;
                Platform platform = ShareSDK.getPlatform((String) objs[0]);
                listener.onComplete2(platform, objs[1]);
                break;
            case 4:
                listener.onCancel2();
                break;
        }
        return false;
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        // Only the user-info action is relayed; other actions from the same platform are ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = 6;
            msg.obj = new Object[]{platform.getName(), res};
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable res) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(5);
        }
        // The stack trace is printed for every action, relayed or not.
        res.printStackTrace();
    }

}
