/*
 * Group row in an exam-history list that shows the paper title and action buttons chosen by the
 * history's status. Status 0 shows continue and the unfinished marker; any other status shows redo
 * and report. Clicks on redo and continue go to the listener as events 100 and 102 with the
 * history, which onSetData must already have set. The gradient backgrounds are built once in
 * onInit.
 */
package com.belrefen.tiku.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.common.util.DensityUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.ExamHistory;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * 考试历史父项.
 * 
 */
public class ExamHistoryGroupItemView extends AbsLinearLayout implements
		View.OnClickListener {
	private TextView redoBtn;
	private TextView reportBtn;
	private TextView continueBtn;
	private TextView unfinishedBtn;

	private TextView titleText;

	private ExamHistory history;

	public ExamHistoryGroupItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(16)
	@Override
	protected void onInit() {
		titleText = (TextView) findViewById(R.id.tk_paper_title);
		redoBtn = (TextView) findViewById(R.id.tk_redo_btn);
		continueBtn = (TextView) findViewById(R.id.tk_continue_btn);
		reportBtn = (TextView) findViewById(R.id.tk_report_btn);
		unfinishedBtn = (TextView) findViewById(R.id.tk_unfinished_btn);
		// Only redo and continue get this view as listener; report and unfinished have no click
		// handling here.
		redoBtn.setOnClickListener(this);
		continueBtn.setOnClickListener(this);
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius((int) (DensityUtil.density * 6));
		bg.setColors(new int[] { 0xfffd9769, 0xfffe6d63, 0xfffe445d });
		bg.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
		reportBtn.setBackgroundDrawable(bg);
		bg = new GradientDrawable();
		bg.setCornerRadius((int) (DensityUtil.density * 6));
		bg.setColors(new int[] { 0xfffec5b1, 0xffffb1b1, 0xffffa4ad });
		bg.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
		// Redo and continue share one drawable instance; status makes them mutually exclusive, so
		// they are never visible together.
		redoBtn.setBackgroundDrawable(bg);
		continueBtn.setBackgroundDrawable(bg);
	}

	@Override
	protected void onClose() {
	}

	@Override
	protected void onSetData(Object data) {
		history = (ExamHistory) data;
		titleText.setText(history.getTitle());
		int status = history.getStatus();
		// For example, status 0 gives redo GONE, report GONE, continue VISIBLE and unfinished
		// VISIBLE; status 1 flips each of them.
		redoBtn.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
		reportBtn.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
		continueBtn.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
		unfinishedBtn.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tk_redo_btn) {
			// Without a listener the click is dropped silently.
			if (mUIEventListener == null) {
				return;
			}
			mUIEventListener.update((short) 100,
					history);
		} else if (id == R.id.tk_continue_btn) {
			if (mUIEventListener == null) {
				return;
			}
			mUIEventListener.update((short) 102,
					history);
		}
	}
}
