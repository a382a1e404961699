/*
 * Holds one process-wide payment state: a lazily created single instance keeps the current order,
 * which screens set directly, through startPay or through openPayPage. startPay starts an
 * order-creation task with task code 2595, and onTaskBack turns its result into events on the
 * CategoryListener passed to startPay. openPayPage builds a signed payment URL for the signed-in
 * user, stores the order as current and opens the order activity with that URL, so the screen that
 * is opened next can read the same order from getInstance().
 */
package com.belrefen.order.adapter;

import android.content.Context;
import android.content.Intent;

import com.belrefen.account.model.User;
import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.order.task.CreateOrderTask;
import com.belrefen.pay.model.Order;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.CategoryListener;
import com.ixberix.tiku.funds.OrderActivity;

import java.util.Random;

public class OrderPayManager implements BackListener {

    /**
     * Public and shared across screens: the list and detail fragments write and read it directly
     * instead of passing the order along with the launch.
     */
    public Order order;
    private CategoryListener callback;
    private CreateOrderTask payTask;

    public void startPay(Order order, CategoryListener listener) {
        this.order = order;
        this.callback = listener;
        // The code 2595 must match the case in onTaskBack, or the callback is never called for
        // this task.
        this.payTask = new CreateOrderTask(this, order, false,
                (short) 2595);
        this.payTask.start();
    }

    private OrderPayManager() {
    }

    private static OrderPayManager instance;

    public static final OrderPayManager getInstance() {
        // Locking on the class keeps two threads from each creating an instance on first use.
        synchronized (OrderPayManager.class) {
            if (instance == null) {
                instance = new OrderPayManager();
            }
        }
        return instance;
    }

    @Override
    public void onTaskBack(short taskId) {
        short tc = BaseHttpTask.getTaskId(taskId);
        short code = BaseHttpTask.getResultCode(taskId);
        switch (tc) {
            case 2595:
                // Event 170 fires for every return of this task, success or failure, before the
                // null check. Event 171 follows only when the result code is 0 and the order
                // already has a non-empty orderId.
                this.callback.onEvent(null, 170);
                if (this.payTask == null) {
                    return;
                }
                if (code == 0) {
                    if (order != null && !AppUtils.isNullOrEmpty(order.orderId)) {
                        this.callback.onEvent(null, 171);
                    }
                }
                break;
        }
    }

    public static void openPayPage(Order order, Context context, boolean fromApp) {
        if (order == null) return;

        String path;
        if (fromApp) {
            path = "m.php/AppShopping/app_pay/rid/";
        } else {
            path = "m.php/Shopping/index/rid/";
        }
        StringBuilder builder = new StringBuilder().append(ApiUrls.vBaseUrl());
        // The order id becomes the last path segment, and the query string follows the question
        // mark.
        builder.append(path).append(order.id).append("?");

        String act = "index";
        // The token is built from the student id as a string, the session id and the same act
        // value that the query sends, so all three must stay in step.
        String token = ApiUrls.buildToken(User.me().getStudentId() + "",
                User.me().getSessionId(), act);
        StringBuffer url = new StringBuffer();
        // The query carries the session id, student id, act and its token plus fixed flags. The
        // trailing _rnd value, from 0 to 999999, makes each generated URL different.
        url.append(builder.toString())
                .append("session_id=" + User.me().getSessionId()).append("&")
                .append("source=87").append("&")
                .append("tag=1").append("&")
                .append("student_id=" + User.me().getStudentId()).append("&")
                .append("act=" + act).append("&")
                .append("token=" + token).append("&")
                .append("is_ykt=1").append("&")
                .append("_rnd=" + new Random().nextInt(1000000));

        // Set before launching so that the opened page can find the order through the shared
        // instance.
        OrderPayManager.getInstance().order = order;

        Intent intent = new Intent();
        intent.putExtra("url", url.toString());
        OrderActivity.launchWithIntent(context, intent, (short) 5);
    }
}
