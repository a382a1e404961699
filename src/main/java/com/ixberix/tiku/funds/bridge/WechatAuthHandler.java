/*
 * Connects WebView page requests to the WeChat authorization, account binding and login flows. It
 * answers the page by sending a javascript: call string to the UIEventListener with code 26504.
 * authWechat starts the flow: a logged-in user without a student flag gets a confirm dialog, with
 * this object set as the pending data, and a logged-out user is sent to the account page. A -1021
 * dialog result starts ShareSDK WeChat auth; onComplete2 passes the result to WechatLoginManager,
 * and onLoginSuccess either answers the page or runs a bind task whose result arrives in
 * onTaskBack. Callback names wait in fields between these steps, so a second request overwrites a
 * pending one.
 */
package com.ixberix.tiku.funds.bridge;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.belrefen.account.model.User;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.ToastUtils;
import com.belrefen.account.task.LoginTask;
import com.belrefen.share.LoginListener;
import com.belrefen.share.ShareHandler;
import com.belrefen.share.ShareListener;
import com.belrefen.share.WechatLoginManager;
import com.belrefen.share.task.WechatBindTask;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.belrefen.util.ui.dialog.DialogCallback;
import com.ixberix.tiku.funds.AccountActivity;
import com.ixberix.tiku.funds.CustDialogActivity;
import com.ixberix.tiku.funds.R;
import com.belrefen.common.framework.BaseHttpTask;
import com.mob.MobSDK;

import java.util.Map;

import org.json.JSONObject;

public class WechatAuthHandler implements ShareListener, LoginListener, BackListener, DialogCallback {

    private Activity activity;
    private WechatLoginManager shareHelper;
    private WechatBindTask authTask;
    private UIEventListener dialog;
    private LoginTask loginTask;

    /**
     * Pending authWechat callback name; it is cleared after the first successful answer so it
     * fires once.
     */
    private String callbackName;
    /**
     * Pending requestLogin callback name; it is never cleared, so a later task 19 result reuses
     * it.
     */
    private String callbackNameAlt;


    public WechatAuthHandler(Activity activity, UIEventListener dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Only dotted identifiers such as foo.bar pass the check, giving e.g.
     * javascript:window.foo.bar("1"); names with spaces or brackets are dropped. The value goes
     * through String.valueOf and JSONObject.quote, so null becomes "null".
     */
    private void sendCallback(String prefix, String name, Object value) {
        if (name == null || !name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
            return;
        }
        dialog.update((short) 26504, prefix + name + "(" + JSONObject.quote(String.valueOf(value)) + ")");
    }

    /**
     * MobSDK must be initialized before the platform is fetched; the ShareHandler is given this
     * object and not kept, so the outcome arrives only through the ShareListener methods.
     */
    private void initShareSdk() {
        MobSDK.init(activity);
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        new ShareHandler(this, plat);
    }


    @Override
    public void onCancel2() {
        new ToastUtils(activity).showResource(R.string.auth_cancel);
    }

    @Override
    public void onResult(int resultCode, int pageType, long itemID) {
        // Only -1021 starts authorization; any other result code is ignored.
        switch (resultCode) {
            case -1021: //去授权
                initShareSdk();
                break;
        }
    }

    @Override
    public void onComplete2(Platform platform, Object obj) {
        // The result object is cast to a Map and passed to one WechatLoginManager, created on
        // first use with this object as its listener.
        if (Wechat.NAME.equals(platform.getName()) && obj != null) {
            Map data = (Map) obj;
            if (shareHelper == null) {
                shareHelper = new WechatLoginManager();
                shareHelper.setListener(this);
            }
            shareHelper.setParams(data);
            shareHelper.start();
        }
    }

    @Override
    public void onLoginSuccess(User user) {
        // With bind status 1 the page is answered at once. Otherwise the bind task (id 18) runs,
        // and the answer waits for onTaskBack.
        if (user.getBindStatus() == 1) { //已绑定
            if (!AppUtils.isNullOrEmpty(callbackName)) {
                // The flag is read from User.me() before login(activity, user) runs at the end of
                // the method, so it comes from the stored user, not from user.
                sendCallback("javascript:window.", callbackName, User.me().getStudentFlag());
                callbackName = null;
            }
            new ToastUtils(activity).showText("授权成功");
        } else {
            authTask = new WechatBindTask(this, (short) 18);
            // The student id and session come from the stored user, but the flag comes from the
            // newly returned user.
            authTask.setParams(User.me().getStudentId(), user.getStudentFlag(), User.me().getSessionId());
            authTask.start();
        }
        User.me().login(activity, user);
    }

    @Override
    public void onLoginError(String message) {
        new ToastUtils(activity).showText(message);
    }

    @Override
    public void showLoading(boolean loading) {
        dialog.update((short) 26505, loading);

    }

    @Override
    public void onError2() {
        new ToastUtils(activity).showResource(R.string.auth_error);
    }


    /**
     * Expects objects[0] to be a JSON string holding callback_name. A non-string or malformed JSON
     * is caught and only printed. A missing key gives an empty name, so no answer is ever sent.
     */
    public void authWechat(Object... objects) {
        if (objects.length < 1) {
            return;
        }
        try {
            String object = (String) objects[0];
            callbackName = new JSONObject(object).optString("callback_name");

            if (AppUtils.isNullOrEmpty(User.me().getStudentFlag())) { //未绑微信
                if (User.me().isLogin()) { //弹层
                    CustDialogActivity.showConfirm(activity, R.string.gen_hint_auth_wchat, 0);
                    CustDialogActivity.setPendingData(this);
                } else { //登录
                    AccountActivity.startPageWithSource(activity, (short) 1, (short) 1);
                }

            } else {  //已绑定
                sendCallback("javascript:window.", callbackName, User.me().getStudentFlag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers at once with the plain javascript: prefix, not window., and stores no name, so a
     * user sent to log in first gets no answer from this call.
     */
    public void fetchStudentId(Object[] objects) {
        if (objects.length < 1) {
            return;
        }
        try {
            String object = (String) objects[0];
            String fetchCallbackName = new JSONObject(object).optString("callback_name");

            if (User.me().isLogin()) {
                sendCallback("javascript:", fetchCallbackName, User.me().getStudentId());

            } else {
                AccountActivity.startPageWithSource(activity, (short) 1, (short) 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A logged-in user runs LoginTask id 19, which is answered in onTaskBack; a logged-out user
     * only goes to the account page and the task is not started.
     */
    public void requestLogin(Object[] objects) {
        if (objects.length < 1) {
            return;
        }
        try {
            String object = (String) objects[0];
            callbackNameAlt = new JSONObject(object).optString("callback_name");


            if (User.me().isLogin()) {
                loginTask = new LoginTask(this, (short) 19);
                loginTask.start();
            } else {
                AccountActivity.startPageWithSource(activity, (short) 1, (short) 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskBack(short back) {
        // back packs a task id and a result code, split apart by BaseHttpTask; a result of 0
        // counts as success for both tasks.
        short taskType = BaseHttpTask.getTaskId(back);
        short resultCode = BaseHttpTask.getResultCode(back);
        switch (taskType) {
            case 18:
                if (authTask == null) {
                    return;
                }
                if (resultCode == 0) {
                    if (!AppUtils.isNullOrEmpty(callbackName)) {
                        sendCallback("javascript:window.", callbackName, User.me().getStudentFlag());
                        callbackName = null;
                    }
                    new ToastUtils(activity).showText("授权成功");

                } else {
                    // On failure callbackName is kept, so a later successful bind can still answer
                    // the page.
                    new ToastUtils(activity).showText(authTask.message);
                }
                break;
            case 19:
                if (resultCode == 0) {
                    if (!AppUtils.isNullOrEmpty(callbackNameAlt)) {
                        sendCallback("javascript:window.", callbackNameAlt, loginTask.getResult());
                    }
                } else {
                    new ToastUtils(activity).showText(loginTask.message);
                }
                break;
        }

    }
}
