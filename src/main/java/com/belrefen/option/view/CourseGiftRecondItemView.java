/*
 * Fills a record row from a gift: its version, its name, and its register time split over two
 * lines as date and clock time. The three labels are looked up in onInit, which must run before
 * onSetData.
 */
package com.belrefen.option.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.common.util.DateUtil;
import com.belrefen.option.model.GiftBean;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.funds.R;

public class CourseGiftRecondItemView extends AbsLinearLayout {
	
	private TextView versionText;
	private TextView courseNameText;
	private TextView registerTimeText;
	
	public CourseGiftRecondItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onClose() {
		
	}

	@Override
	protected void onInit() {
		versionText = (TextView) findViewById(R.id.op_tv_invite_version);
		courseNameText = (TextView) findViewById(R.id.op_tv_course_name);
		registerTimeText = (TextView) findViewById(R.id.op_tv_get_course_time);
	}

	@Override
	protected void onSetData(Object data) {
		// Null data, or data that is not a GiftBean, is ignored and the labels keep their earlier
		// text.
		if(data != null && data instanceof GiftBean) {
			GiftBean bean = (GiftBean) data;
			versionText.setText(bean.getGiftVersion());
			courseNameText.setText(bean.getGiftName());
			// The same register time is formatted twice, so the date sits on the first line and
			// the clock time on the second, e.g. "2024.03.05" above "14:07:09".
			registerTimeText.setText(DateUtil.format(bean.getRegisterTime(), "yyyy.MM.dd") + "\n" +
					DateUtil.format(bean.getRegisterTime(), "HH:mm:ss"));
		}
	}

}
