/*
 * Runs the third-party login request built from the params map and reports to a LoginListener.
 * start needs a listener, cancels any request still held, shows loading and starts a
 * WechatLoginTask. onTaskBack hides loading, then copies the returned ids into the current user
 * and calls onLoginSuccess or onLoginError.
 */
package com.belrefen.share;

import com.belrefen.account.model.User;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.StringUtils;
import com.belrefen.share.task.WechatLoginTask;
import com.belrefen.util.http.BackListener;

import java.util.Map;

/**
 * 负责第三方登陆的工具类
 */
public class WechatLoginManager implements BackListener {

    private LoginListener listener;
    //登陆信息
    private Map<String, Object> params;
    private WechatLoginTask task;

    public void start() {
        if (listener == null) {
            return;
        }
        if (task != null) {
            task.cancel();
        }
        listener.showLoading(true);
        task = new WechatLoginTask(this, (short) 34, params);
        task.start();
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public void onTaskBack(short result) {
        if (listener == null) {
            return;
        }
        listener.showLoading(false);
        short taskId = BaseHttpTask.getTaskId(result);
        short code = BaseHttpTask.getResultCode(result);

        // Only results carrying this manager's task id are handled, and a null task ends the
        // handling quietly.
        if (taskId == 34) {
            if (task == null) {
                return;
            }
            if (code != 0) {
                listener.onLoginError(task.message);
            } else {
                // A null user produces no callback at all, after loading has already been hidden.
                User user = task.getUser();
                if (user != null) {
                    if (user.getBindStatus() == 1) {
                        User.me().setSheQunStudentId(user.getSheQunStudentId());
                        User.me().setStudentFlag(user.getStudentFlag());
                    } else {
                        if (StringUtils.isBlank(User.me().getNickname())) {
                            User.me().setNickname(params.get("nickname").toString());
                        }
                        User.me().setSheQunStudentId(user.getSheQunStudentId());
                        User.me().setStudentFlag(user.getSheQunStudentId());
                    }

                    listener.onLoginSuccess(user);
                }
            }
        }
    }
}
