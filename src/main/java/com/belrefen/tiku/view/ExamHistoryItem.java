/*
 * Simple exam-history row whose three constructors forward to the base class. onSetData shows the
 * title. Status 1 hides the status image and shows the formatted submit time; any other status
 * shows the image and clears the time.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.ExamHistory;
import com.belrefen.util.ui.view.AbsLinearLayout;

public class ExamHistoryItem extends AbsLinearLayout {
	private TextView titleText;
	private TextView timeText;
	private ImageView statusImg;

	public ExamHistoryItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExamHistoryItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExamHistoryItem(Context context) {
		super(context);
	}

	@Override
	protected void onInit() {
		statusImg = (ImageView) findViewById(R.id.tk_exam_status_img);
		titleText = (TextView) findViewById(R.id.tk_exam_title_text);
		timeText = (TextView) findViewById(R.id.tk_exam_time_text);
	}

	@Override
	protected void onClose() {
	}

	@Override
	protected void onSetData(Object data) {
		ExamHistory info = (ExamHistory) data;
		titleText.setText(info.getTitle());
		if (info.getStatus() == 1) {
			statusImg.setVisibility(View.GONE);
			timeText.setText(AppUtils.formatTime(info
					.getSubTime()));
		} else {
			statusImg.setVisibility(View.VISIBLE);
			// Cleared explicitly so a reused row does not keep the previous item's time.
			timeText.setText("");
		}
	}
}
