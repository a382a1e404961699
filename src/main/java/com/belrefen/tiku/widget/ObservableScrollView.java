/*
 * Fades and shrinks a header view and fades in a sticky title view as the content scrolls, both
 * driven from onScrollChanged. Nothing happens unless both views are non-null.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.belrefen.tiku.R;

/**
 * 可响应滚动的ScrollView，目前只作内容的明暗度缩放
 * 
 */
public class ObservableScrollView extends ScrollView {
	private RelativeLayout headerView;
	private View stickyTitleView;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Both fields must be non-null before any view is touched, so scrolling without them only
		// runs the base ScrollView behaviour.
		if (headerView == null || stickyTitleView == null) {
			return;
		}
		float headerHeight = headerView.getHeight();
		if (t < headerHeight) {
			// t is an int but headerHeight is a float, so the division is fractional: with a 300px
			// header and t = 150, alpha and scale become 0.5.
			headerView.setAlpha(Math.abs(1 - t / headerHeight));
			headerView.setScaleX(Math.abs(1 - t / headerHeight));
			headerView.setScaleY(Math.abs(1 - t / headerHeight));
			// The pivot is the bottom centre, so the header shrinks toward its lower edge instead
			// of its middle.
			headerView.setPivotX(headerView.getWidth()/2);
			headerView.setPivotY(headerHeight);

			stickyTitleView.setAlpha(Math.abs(t / headerHeight));
			stickyTitleView.setScaleX(Math.abs(t / headerHeight));
			stickyTitleView.setScaleY(Math.abs(t / headerHeight));
			// The gradient background appears only in the last 90px before the header scrolls
			// away; with a 300px header it shows from t = 210.
			if(t < headerHeight - 90){
				stickyTitleView.setBackgroundDrawable(null);
			}else{
				stickyTitleView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gen_maincolor_gradient_rectangle));
			}
		} else {
			stickyTitleView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gen_maincolor_gradient_rectangle));
			stickyTitleView.setAlpha(Math.abs(1.0f));
			stickyTitleView.setScaleX(1.0f);
			stickyTitleView.setScaleY(1.0f);
		}
	}

}
