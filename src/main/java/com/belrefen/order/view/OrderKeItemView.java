/*
 * Renders one course order row and forwards its clicks as short event codes to the inherited
 * mUIEventListener. onSetData stores the Order, sets the title and paid price, and switches the
 * status area among three states: cancelled, awaiting payment with the not-paid group visible, and
 * paid. showPaySuccess and showCancelled are public, so a caller can also switch a row's state
 * directly without rebinding.
 */
package com.belrefen.order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.pay.model.Order;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.funds.R;

public class OrderKeItemView extends AbsLinearLayout implements View.OnClickListener {

    private TextView courseNameText;

    private TextView realPriceText;

    private TextView payStatusText;

    private TextView statusText;

    private View notPayGroup;

    private ImageView courseImage;

    /**
     * Holds the order from the last valid onSetData call; the cancel, pay and row clicks do
     * nothing while it is null.
     */
    private Order order;

    public OrderKeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showPaySuccess() {
        notPayGroup.setVisibility(GONE);
        statusText.setVisibility(VISIBLE);
        statusText.setTextColor(0xfffe3e3d);
        statusText.setText(R.string.order_pay_success);

        realPriceText.setTextColor(0xfffe3e3d);
        payStatusText.setText(R.string.order_txt_net_pay);
    }

    /**
     * Also sets the price label to the need-pay string, the same label unpaid orders use, while
     * the paid state uses the net-pay string.
     */
    public void showCancelled() {
        notPayGroup.setVisibility(GONE);
        statusText.setVisibility(VISIBLE);
        statusText.setTextColor(0xffa3a3a3);
        statusText.setText(R.string.order_yet_cancel);

        realPriceText.setTextColor(0xfffe3e3d);
        payStatusText.setText(R.string.order_txt_need_pay);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_tv_contact_us:
                // Contact-us is the only click sent without the order, so it works even before any
                // data is bound.
                if (null != mUIEventListener) {
                    mUIEventListener.update((short) 250);
                }
                break;
            case R.id.order_tv_cancel:
                if (null != mUIEventListener && null != order) {
                    mUIEventListener.update((short) 251,
                            order);
                }
                break;
            case R.id.order_tv_pay:
                if (null != mUIEventListener && null != order) {
                    mUIEventListener.update((short) 252,
                            order);
                }
                break;
            case R.id.ll_order_item:
                if (null != mUIEventListener && null != order) {
                    mUIEventListener.update((short) 253,
                            order);
                }
                break;

        }
    }

    @Override
    protected void onInit() {

        courseNameText = (TextView) findViewById(R.id.order_tv_courseName);
        realPriceText = (TextView) findViewById(R.id.order_tv_real_price);
        payStatusText = (TextView) findViewById(R.id.order_tv_txt_pay);
        statusText = (TextView) findViewById(R.id.order_tv_status);
        notPayGroup = findViewById(R.id.order_not_pay_group);
        courseImage = (ImageView) findViewById(R.id.order_iv_course);

        findViewById(R.id.order_tv_contact_us).setOnClickListener(this);
        findViewById(R.id.order_tv_cancel).setOnClickListener(this);
        findViewById(R.id.order_tv_pay).setOnClickListener(this);
        findViewById(R.id.ll_order_item).setOnClickListener(this);
    }

    @Override
    protected void onSetData(Object data) {
        // Null or non-Order data returns early, which keeps the previously bound order and texts
        // on screen.
        if (null == data || !(data instanceof Order)) {
            return;
        }
        order = (Order) data;

        courseNameText.setText(order.title);
        // Appending "" converts payPrice to a String for setText.
        realPriceText.setText(order.payPrice+"");
        // Only 0 and 1 have their own branches; 2 and every unknown status fall through to the
        // paid display.
        switch (order.orderStatus) {
            case 0: //取消
                showCancelled();
                break;
            case 1: //待付款
                // Shows the not-paid group and hides the status label, the reverse of both show
                // methods, so a reused row switching states is fully reset.
                notPayGroup.setVisibility(VISIBLE);
                statusText.setVisibility(GONE);

                realPriceText.setTextColor(0xfffe3e3d);
                payStatusText.setText(R.string.order_txt_need_pay);
                break;
            case 2:
            default://支付完成
                showPaySuccess();
                break;
        }
        // The placeholder drawable shows while picUrl is loading.
        Glide.with(mContext)
                .load(order.picUrl)
                .placeholder(R.drawable.ke_img_default)
                .into(courseImage);
    }

    @Override
    protected void onClose() {

    }

}
