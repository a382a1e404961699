/*
 * Shows one order's details: onInit looks up the child views and wires the cancel and pay buttons.
 * onSetData fills those views from an Order and picks the ViewFlipper page from the order status.
 * Clicks reach the inherited mUIEventListener as short event codes, and only the cancel click
 * sends the stored order, so onSetData must run first for that value to be non-null. A
 * ConfirmDialog confirmation sends the same code as cancel.
 */
package com.belrefen.order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.belrefen.common.framework.ConfirmDialog;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DateUtil;
import com.belrefen.pay.model.Order;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.funds.R;

/**
 * Description: 订单详情界面
 */
public class OrderDetailView extends AbsLinearLayout implements View.OnClickListener, ConfirmDialog.ConfirmListener {

    private ImageView courseImage;

    private TextView orderNumText;

    private TextView orderTimeText;

    private TextView courseTitleText;

    private TextView costText;

    private TextView discountText;

    private TextView couponText;

    private TextView priceText;

    private LinearLayout invoiceLayout;

    private TextView invoiceText;

    private TextView nameText;

    private TextView phoneText;

    private TextView addressText;

    private TextView zipCodeText;

    private ViewFlipper orderFlipper;

    /**
     * Set by onSetData and sent with the cancel event; it stays null until data has been bound.
     */
    private Order order;

    public OrderDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are dropped; ids other than the two wired buttons fall
        // through to default.
        if (mUIEventListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_order_cancel:
                mUIEventListener.update((short) 17, order);
                break;
            case R.id.tv_order_pay:
                // Unlike cancel, the pay event carries 0 instead of the order, so the receiver
                // must already know which order is shown.
                mUIEventListener.update((short) 16, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm(long orderId, Object... value) {
        // Reuses cancel's code 17 but passes 0 rather than the order; the orderId given by the
        // dialog is not forwarded.
        mUIEventListener.update((short) 17, 0);
    }

    @Override
    protected void onClose() {

    }

    @Override
    protected void onInit() {
        orderNumText = (TextView) findViewById(R.id.tv_order_num);
        orderTimeText = (TextView) findViewById(R.id.tv_order_time);
        courseImage = (ImageView) findViewById(R.id.img_course);
        courseTitleText = (TextView) findViewById(R.id.course_title);
        costText = (TextView) findViewById(R.id.tv_cost_production);
        discountText = (TextView) findViewById(R.id.tv_preferential_limited);
        couponText = (TextView) findViewById(R.id.tv_coupon);
        priceText = (TextView) findViewById(R.id.tv_order_price);
        invoiceText = (TextView) findViewById(R.id.tv_invoice);
        phoneText = (TextView) findViewById(R.id.tv_phone_number);
        invoiceLayout = (LinearLayout) findViewById(R.id.ll_invoice);
        // This id comes from com.belrefen.tiku.R, not the funds R used for the other views, so the
        // layout must define it under that package.
        nameText = (TextView) findViewById(com.belrefen.tiku.R.id.tv_name);
        addressText = (TextView) findViewById(R.id.tv_address);
        zipCodeText = (TextView) findViewById(R.id.tv_zip_code);

        orderFlipper = (ViewFlipper) findViewById(R.id.viewFlipper_order);
        findViewById(R.id.tv_order_cancel).setOnClickListener(this);
        findViewById(R.id.tv_order_pay).setOnClickListener(this);
    }

    @Override
    protected void onSetData(Object data) {
        /*显示订单详情信息*/
        order = (Order) data;
        orderNumText.setText(String.format(getResources().getString(R.string.pay_order_number), order.orderId));
        String time = order.orderTime;
        // orderTime is read as seconds and multiplied by 1000 to get milliseconds, e.g. "1500"
        // becomes 1500000; a non-numeric value skips this step, so the view keeps whatever text it
        // already had.
        if(AppUtils.isDigits(time)){
            orderTimeText.setText(String.format(
                    getResources().getString(R.string.pay_order_time),
                    DateUtil.formatTime(Long.valueOf(order.orderTime)*1000)));
        }
        // Concatenating with "" turns a null title into the text "null" instead of throwing.
        courseTitleText.setText(order.title+"");
        costText.setText("￥"+order.appPrice);
        discountText.setText("-￥"+order.offerPrice);
        couponText.setText("-￥"+order.coupon);
        priceText.setText("￥"+order.payPrice);
        // With no invoice title, the whole invoice block is hidden but its fields are not cleared,
        // so they keep text from any earlier order.
        if(AppUtils.isNullOrEmpty(order.billTitle)){
            invoiceLayout.setVisibility(GONE);
        }else{
            invoiceLayout.setVisibility(VISIBLE);
            invoiceText.setText(order.billTitle);
            nameText.setText(order.billName);
            phoneText.setText(order.billPhone);
            addressText.setText(order.billStreet);
            zipCodeText.setText(order.billPostcode);
        }

        /*显示选课信息*/
        Glide.with(mContext)
                .load(order.picUrl)
                .placeholder(R.drawable.ke_img_default)
                .into(courseImage);

        // Status 0 and 1 select flipper children 0 and 1; any other value, such as 5 or -1,
        // becomes 2, so the flipper needs at least three children.
        int status = order.orderStatus;
        if (status != 0 && status != 1) {
            status = 2;
        }
        orderFlipper.setDisplayedChild(status);
    }

    /**
     * Jumps back to child 0 whatever the bound order's status is.
     */
    public void showPrimaryPage() {
        orderFlipper.setDisplayedChild(0);
    }
}
