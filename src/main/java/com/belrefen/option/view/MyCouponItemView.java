/*
 * Fills one coupon row with a type label, a spending condition, the face value, a validity range,
 * and a left background that switches on whether the coupon is currently valid. onSetData writes
 * to the views that onInit looks up, so onInit must run first.
 */
package com.belrefen.option.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.util.DateUtil;
import com.belrefen.option.model.CouponBean;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.funds.R;

public class MyCouponItemView extends AbsLinearLayout {

	private RelativeLayout leftBgLayout;
	private TextView typeText;
	private TextView priceText;
	private TextView infoText;
	private TextView validityText;

	public MyCouponItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onClose() {

	}

	@Override
	protected void onInit() {
		leftBgLayout = (RelativeLayout) findViewById(R.id.op_left_bg);
		typeText = (TextView) findViewById(R.id.op_tv_type);
		priceText = (TextView) findViewById(R.id.op_tv_coupon_price);
		infoText = (TextView) findViewById(R.id.tv_coupon_info);
		validityText = (TextView) findViewById(R.id.op_tv_validty);
	}

	@Override
	protected void onSetData(Object data) {
		if(data != null && data instanceof CouponBean) {
			Resources res = getResources();
			CouponBean bean = (CouponBean) data;
			// Only a type of exactly "1" is a voucher with no minimum spend. Any other value, null
			// included, is shown as a threshold coupon, with its needed price inserted into the
			// format string.
			if("1".equals(bean.getType())) {
				infoText.setText("无购买金额限制");
				typeText.setText("抵用券");
			}else {
				infoText.setText(String.format(res.getString(com.belrefen.tiku.R.string.tk_coupon_huod_tv), bean.getNeedPrice()));
				typeText.setText("满减券");
			}
			// A currently valid coupon gets the normal left background; any other gets the expired
			// one.
			boolean isTimeValidity = bean.isTimeValid();
			leftBgLayout.setBackgroundDrawable(isTimeValidity ? 
						getResources().getDrawable(R.drawable.option_item_coupon_left_bg) :
						getResources().getDrawable(R.drawable.option_item_coupon_left_out_bg));
			priceText.setText(String.valueOf(bean.getOfferPrice()));
			// Start and end times are in seconds. Multiplying by 1000L keeps the arithmetic in
			// long, since a value like 1700000000 seconds becomes 1700000000000 ms, far beyond the
			// int range.
			validityText.setText(DateUtil.formatDate(bean.getStartTime() * 1000L) + "-" + DateUtil.formatDate(bean.getEndTime() * 1000L));
		}
	}

}
