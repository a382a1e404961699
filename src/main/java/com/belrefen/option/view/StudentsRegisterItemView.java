/*
 * Fills one numbered row with a student's phone number and register time; onInit must look up the
 * three labels before onSetData writes to them.
 */
package com.belrefen.option.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.common.util.DateUtil;
import com.belrefen.option.model.StudentInfo;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.funds.R;

public class StudentsRegisterItemView extends AbsLinearLayout {

	private TextView indexText;
	private TextView phoneText;
	private TextView registerTimeText;
	
	public StudentsRegisterItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onClose() {

	}

	@Override
	protected void onInit() {
		indexText = (TextView) findViewById(R.id.op_tv_index);
		phoneText = (TextView) findViewById(R.id.op_tv_stu_phone);
		registerTimeText = (TextView) findViewById(R.id.op_tv_register_time);
	}

	@Override
	protected void onSetData(Object data) {
		if(data != null && data instanceof StudentInfo) {
			StudentInfo bean = (StudentInfo) data;
			// The row number is the zero-based mPosition plus one, so position 0 shows "1.".
			indexText.setText((mPosition + 1) + ".");
			phoneText.setText(bean.getPhone());
			// The date and the clock time share one line, separated by two spaces.
			registerTimeText.setText(DateUtil.format(bean.getRegisterTime(), "yyyy.MM.dd  HH:mm:ss"));
		}
	}

}
