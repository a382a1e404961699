/*
 * Shows one order's details. onInit reads the current order from OrderPayManager and loads it with
 * task code 11, and the result fills an OrderDetailView. The view's buttons come back through
 * update: code 17 asks for confirmation to cancel, and code 16 opens the web payment page.
 * Confirming starts a cancel task with code 12. On success the view returns to its primary page,
 * and setTimestamp(1, false) writes the key that MyOrderFragment checks before reloading course
 * orders.
 */
package com.belrefen.order.fragment;

import android.view.View;

import com.belrefen.common.framework.BaseFragment2;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.UmengStats;
import com.belrefen.order.adapter.OrderPayManager;
import com.belrefen.order.task.CancelOrderTask;
import com.belrefen.order.task.OrderDetailTask;
import com.belrefen.order.view.OrderDetailView;
import com.belrefen.pay.model.Order;
import com.belrefen.util.AppStateManager;
import com.belrefen.util.http.BackListener;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.tiku.funds.R;

/**
 * 订单详情页面
 */
public class OrderDetailFragment extends BaseFragment2 implements
        ConfirmDialog.ConfirmListener, BackListener, UIEventListener {

    /**
     * Set only by a successful detail load. update ignores every event until this holds an order
     * with a non-empty orderId, and onConfirm cancels this order.
     */
    private Order order;
    private OrderDetailTask detailTask;
    private CancelOrderTask payTask;
    private OrderDetailView detailView;

    @Override
    protected int getBody() {
        return R.layout.order_fm_detail;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.belrefen.media.R.id.gen_btn_topleft) {
            finish();
        }
    }

    @Override
    public void onClose() {
        AppUtils.cancelAll(detailTask, payTask);
    }

    @Override
    public void onInit() {
        View view = root.findViewById(R.id.order_fm_detail_sl);
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        UmengStats.reportSimpleEvent(mActivity, "OrderDetails");
        setTitle(R.string.pay_order_detail);
        addBackImage();
        detailView = (OrderDetailView) root.findViewById(R.id.order_item);
        detailView.setUIEventListener(this);
        OrderPayManager manager = OrderPayManager.getInstance();
        // The order to load is read from the shared OrderPayManager rather than from arguments, so
        // it must be set there before this screen starts.
        Order current = manager.order;

        showProgressDialog();
        detailTask = new OrderDetailTask(this, (short) 11, current, true);
        detailTask.start();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onTaskBack(short taskId) {
        short tc = BaseHttpTask.getTaskId(taskId);
        short code = BaseHttpTask.getResultCode(taskId);
        String message;
        // Hidden for every task code, including codes not handled below.
        hideProgressDialog();
        switch (tc) {
            case 11:
                if (detailTask == null) return;
                if (code == 0) {
                    order = detailTask.getOrder();
                    detailView.setData(order, 0);
                } else {
                    // Code 16384 shows a fixed no-network message instead of the task's own
                    // message.
                    if (code == 16384) {
                        toast(R.string.no_net_exception);
                    } else {
                        message = detailTask.message;
                        toast(message);
                    }
                }
                // Cleared so that a repeated code-11 result returns early.
                detailTask = null;
                break;
            case 12:
                if (payTask == null) return;
                if (code == 0) {
                    detailView.showPrimaryPage();
                    AppStateManager.getInstance().setTimestamp(1, false);
                } else {
                    message = payTask.message;
                    toast(message);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void update(short what, Object... obj) {
        ConfirmDialog dialog;
        if (order == null || AppUtils.isNullOrEmpty(order.orderId))
            return;
        // This local shadows the field: case 17 puts the event's order into the dialog, while case
        // 16 and onConfirm use the loaded field.
        Order order;
        switch (what) {
            case 17:
                UmengStats.reportSimpleEvent(mActivity, "CancelOrder");
                order = (Order) obj[0];
                dialog = new ConfirmDialog(getResources().getString(R.string.order_is_cancel),
                        com.belrefen.media.R.layout.fm_confirm_dialog_call, order);
                dialog.setConfirmText("确定");
                dialog.setListener(this).show(getChildFragmentManager());
                break;
            case 16:
                OrderPayManager.openPayPage(this.order, mActivity, true);
                break;
        }
    }

    @Override
    public void onConfirm(long myTimeStamp, Object... os) {
        // The dialog's arguments are not read, so the cancel always targets the loaded order.
        payTask = new CancelOrderTask(this, order, (short) 12);
        payTask.start();
    }
}
