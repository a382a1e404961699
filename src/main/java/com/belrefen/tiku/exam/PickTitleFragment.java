/*
 * Title bar whose rounded title, marked with an indicator, stays hidden until setTitleText
 * supplies text. A tap on the title sends UI event 1077 and a tap on the back button sends event
 * 138 to mUIListener, when one is set.
 */
package com.belrefen.tiku.exam;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.tiku.R;

public class PickTitleFragment extends BaseFragment implements View.OnClickListener {
	private TextView titleText;

	/**
	 * Needs onInit to have run, since titleText is found there.
	 */
	public void setTitleText(String title){
		titleText.setText(title);
		titleText.setVisibility(View.VISIBLE);
	}
	@Override
	protected int getBody() {
		return R.layout.tk_fm_pick_title;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.titleText_pick) {
			if (mUIListener!=null){
				mUIListener.update((short) 1077);
			}
		} else if (id == R.id.gen_btn_topleft) {
			if (mUIListener!=null){
				mUIListener.update((short) 138);
			}
		}
	}

	@Override
	public void onInit() {
		super.onInit();
		root.findViewById(R.id.gen_btn_topleft).setOnClickListener(this);
		// Rounded background with a 24 dp corner radius, applied after the title is hidden.
		GradientDrawable titleDrawable = new GradientDrawable();
		titleDrawable.setColor(0xB3F4985C);
		titleDrawable.setCornerRadius(24 * DensityUtil.density);
		titleText = (TextView) root.findViewById(R.id.titleText_pick);
		// The horizontal padding is 10 dp scaled by density, while the top 6 and bottom 8 are raw
		// pixels.
		titleText.setPadding((int)(10*DensityUtil.density), 6, (int)(10*DensityUtil.density), 8);
		titleText.setOnClickListener(this);
		// The dimension is read in pixels, so the size is set with COMPLEX_UNIT_PX to avoid
		// scaling it twice.
		int textSizeDim = getResources().getDimensionPixelSize(R.dimen.gen_txt_intiltebtn);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDim);
		if (titleText != null) {
			Drawable categoryAnima = ContextCompat.getDrawable(mActivity,R.drawable.tk_ic_pick_indicator);
			// setCompoundDrawables draws nothing without bounds, so the bounds are set from the
			// drawable's minimum size.
			categoryAnima.setBounds(0, 0, categoryAnima.getMinimumWidth(), categoryAnima.getMinimumHeight());
			titleText.setCompoundDrawablePadding(12);
			titleText.setCompoundDrawables(null, null, categoryAnima, null);
		}
		titleText.setVisibility(View.GONE);
		titleText.setBackgroundDrawable(titleDrawable);
	}

}
