/*
 * Row for a past paper that shows the title, submit time and buttons chosen by status. Status 0
 * shows continue and the not-finished marker; other statuses show redo and report. Each button
 * sends its own event with the paper to the listener: redo 3, report 2, continue 1. onInit also
 * sets a white default background and a 13 dp rounded gradient on continue.
 */
package com.belrefen.tiku.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.common.util.DateUtil;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Paper;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * 历史试卷项.
 * 
 */
public class HistoryPaperItemView extends AbsLinearLayout implements
		View.OnClickListener {
	private TextView titleText;
	private TextView dataText;
	private View noFinishView;
	private TextView redoBtn;
	private TextView reportBtn;
	private TextView continueBtn;

	private Paper paper;

	public HistoryPaperItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(16)
	@Override
	protected void onInit() {
		titleText = (TextView) findViewById(R.id.tk_paper_title);
		dataText = (TextView) findViewById(R.id.tk_paper_data);
		noFinishView = findViewById(R.id.tk_paper_no_finish);
		// Set once here; onSetData never changes the row background.
		setBackgroundResource(R.drawable.gen_bg_default_white);
		redoBtn = (TextView) findViewById(R.id.tk_redo_btn);
		reportBtn = (TextView) findViewById(R.id.tk_report_btn);
		continueBtn = (TextView) findViewById(R.id.tk_continue_btn);
		redoBtn.setOnClickListener(this);
		reportBtn.setOnClickListener(this);
		continueBtn.setOnClickListener(this);
		GradientDrawable bg = new GradientDrawable();
		// For example, density 3.0 gives a radius of 39 px.
		bg.setCornerRadius((int) (13.0f * DensityUtil.density));
		bg.setColors(new int[] { 0xfffec5b1, 0xffffb1b1, 0xffffa4ad });
		bg.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
		continueBtn.setBackgroundDrawable(bg);
	}

	@Override
	protected void onClose() {
	}

	@Override
	protected void onSetData(Object data) {
		paper = (Paper) data;
		titleText.setText(paper.getTitle());
		// The pattern keeps three spaces between the date and the time.
		dataText.setText(DateUtil.format(
				paper.getSubTime(), "yyyy.MM.dd   HH:mm:ss"));
		int status = paper.getStatus();
		// For example, status 0 gives redo GONE, report GONE, continue VISIBLE and the marker
		// VISIBLE.
		redoBtn.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
		reportBtn.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
		continueBtn.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
		noFinishView.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tk_redo_btn) {
			if (mUIEventListener == null) {
				return;
			}
			mUIEventListener.update(
					(short) 3, paper);
		} else if (id == R.id.tk_report_btn) {
			if (mUIEventListener == null) {
				return;
			}
			mUIEventListener.update((short) 2,
					paper);
		} else if (id == R.id.tk_continue_btn) {
			if (mUIEventListener != null) {
				mUIEventListener.update((short) 1,
						paper);
			}
		}
	}
}
