/*
 * Child row in an exam-history list. It shows one entry from the ExamHistory's histories list,
 * picked by the inherited mPosition, with its title and modify time. onInit builds rounded
 * left-to-right gradient backgrounds for the report and continue buttons. Status 0 shows only
 * continue and any other status only report; their clicks send event 102 with the history, or 101
 * with the history and position.
 */
package com.belrefen.tiku.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.ExamHistory;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * 考试历史子项view.
 * 
 */
public class ExamHistoryChildItemView extends AbsLinearLayout implements
		View.OnClickListener {
	private TextView titleText;
	private TextView timeText;
	private TextView reportBtn;
	private TextView continueBtn;

	private ExamHistory history;

	public ExamHistoryChildItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(16)
	@Override
	protected void onInit() {
		titleText = (TextView) findViewById(R.id.tk_paper_title);
		timeText = (TextView) findViewById(R.id.tk_time_text);
		continueBtn = (TextView) findViewById(R.id.tk_continue_btn);
		reportBtn = (TextView) findViewById(R.id.tk_report_btn);
		continueBtn.setOnClickListener(this);
		reportBtn.setOnClickListener(this);
		GradientDrawable bg = new GradientDrawable();
		// The radius is 6 dp from the shared density, cut to int; for example, density 2.0 gives
		// 12 px.
		bg.setCornerRadius((int) (DensityUtil.density* 6));
		bg.setColors(new int[] { 0xfffd9769, 0xfffe6d63, 0xfffe445d });
		bg.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
		reportBtn.setBackgroundDrawable(bg);
		// A new drawable for the second button, so the two buttons share no drawable state.
		bg = new GradientDrawable();
		bg.setCornerRadius((int) (DensityUtil.density * 6));
		bg.setColors(new int[] { 0xfffec5b1, 0xffffb1b1, 0xffffa4ad });
		bg.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
		continueBtn.setBackgroundDrawable(bg);
	}

	@Override
	protected void onClose() {
	}

	@Override
	protected void onSetData(Object data) {
		history = (ExamHistory) data;
		// The data is the whole ExamHistory; mPosition must be a valid index into getHistories, or
		// get throws.
		ExamHistory.History info = (ExamHistory.History) history.getHistories().get(mPosition);
		titleText.setText(info.getTitle());
		timeText.setText(AppUtils.formatTime(
				info.getModifyDate(), "yyyy-MM-dd HH:mm"));
		int status = info.getStatus();
		continueBtn.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
		reportBtn.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// One listener serves both buttons, so the view id tells them apart.
		if (id == R.id.tk_continue_btn) {
			if (mUIEventListener != null) {
				mUIEventListener.update((short) 102,
						history);
			}
		} else if (id == R.id.tk_report_btn) {
			// Report also passes mPosition, so the receiver can tell which child entry was chosen.
			if (mUIEventListener != null) {
				mUIEventListener.update(
						(short) 101, history,
						mPosition);
			}
		}
	}
}
