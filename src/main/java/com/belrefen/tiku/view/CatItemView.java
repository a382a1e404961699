/*
 * Row view that shows one Category: its title, exam rate as a percent, question count and a
 * study-progress block. The base class calls onInit to bind the children, then onSetData for each
 * item. setTitleTv must be called before onSetData for the selected highlight to apply. Whether
 * the progress block shows depends on the item's rate and on the exam type held by the shared
 * TikuSession.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.TikuSession;
import com.belrefen.tiku.model.Category;
import com.belrefen.util.ui.view.AbsLinearLayout;

public class CatItemView extends AbsLinearLayout {
	private TextView numText;
	private TextView titleText;
	private RelativeLayout rateLayout;
	private TextView percentText;
	private ProgressBar studyProgress;
	private TextView studyPercentText;
	private LinearLayout container;
	/**
	 * Title of the row to mark as selected; null leaves the container's selected state untouched.
	 */
	private String selectedTitle;

	public CatItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitleTv(String selectedTitle) {
		this.selectedTitle = selectedTitle;
	}

	
	@Override
	protected void onInit() {
		container = (LinearLayout) findViewById(R.id.ll);
		titleText = (TextView) findViewById(R.id.tk_cat_title);
		percentText = (TextView) findViewById(R.id.tk_percent_text);
		rateLayout = (RelativeLayout) findViewById(R.id.tk_rate_layout);
		studyProgress = (ProgressBar) findViewById(R.id.tk_study_percent_progress);
		studyPercentText = (TextView) findViewById(R.id.tk_study_percent_text);
		numText = (TextView) findViewById(R.id.tk_chapter_num_text);
	}

	@Override
	protected void onClose() {
	}

	@Override
	protected void onSetData(Object data) {
		Category item = (Category) data;
		// With selectedTitle null the selected state is not reset, so a reused row keeps the state
		// left by its last item.
		if (selectedTitle != null) {
			if (selectedTitle.equals(item.getTitle())) {// 判断是选择
				container.setSelected(true);
			} else {
				container.setSelected(false);
			}
		}
		titleText.setText(item.getTitle());
		percentText.setText(item.getExamRate() + "%");
		numText.setText(item.getNum() + "题");
		// For example, rate 40 sets the bar to 40 and the text to "40%"; a rate of 0 or below
		// hides the block but keeps its space (INVISIBLE).
		int rate = item.getRate();
		if (rate > 0) {
			// For exam type 11 the block stays hidden even with progress, although the bar and
			// text below are still updated.
			if(TikuSession.getInstance().examType==11){
				rateLayout.setVisibility(View.INVISIBLE);
			}else{
				rateLayout.setVisibility(View.VISIBLE);
			}
			studyProgress.setProgress(rate);
			studyPercentText.setText(rate + "%");
		} else {
			rateLayout.setVisibility(View.INVISIBLE);
		}

	}

}
