/*
 * Shows one gift as a name label whose rounded background and text color follow the gift's status
 * and selection. onSetData writes to the label that onInit looks up, so onInit must run first.
 */
package com.belrefen.option.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.common.util.DensityUtil;
import com.belrefen.option.model.GiftBean;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.funds.R;

public class ConvertGiftItemView extends AbsLinearLayout {

	private TextView nameText;
	
	public ConvertGiftItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onClose() {

	}

	@Override
	protected void onInit() {
		nameText = (TextView) findViewById(R.id.op_tv_gift_name);
	}

	@Override
	protected void onSetData(Object data) {
		// Null data, or data that is not a GiftBean, leaves the view as it was.
		if(data != null && data instanceof GiftBean) {
			GiftBean bean = (GiftBean) data;
			nameText.setText(bean.getGiftName());
			Resources res = getResources();
			// A new drawable is built on each call, so no fill or stroke from an earlier bind
			// carries over to a reused row.
			GradientDrawable drawable = new GradientDrawable();
			drawable.setCornerRadius(DensityUtil.density * 10f);
			int whiteColor = res.getColor(com.belrefen.media.R.color.white);
			// Any status other than 1 gives a solid grey fill with white text. Status 1 gives a
			// 1px grey outline with grey text when not selected, or the main color fill with white
			// text when selected.
			if(bean.getStatus() != 1) {
				drawable.setColor(0xFFC3C3C3);
				nameText.setTextColor(whiteColor);
			}else {
				if(!bean.getSelected()) {
					drawable.setStroke(1, 0xffC3C3C3);
					nameText.setTextColor(0xffC3C3C3);
				}else {
					drawable.setColor(res.getColor(com.belrefen.media.R.color.app_main_color));
					nameText.setTextColor(whiteColor);
				}
			}
			nameText.setBackgroundDrawable(drawable);
		}
	}

}
