/*
 * Shows a course market card. onInit looks up four views once from viewIds, and onSetData fills
 * the title, student count, price and cover from a CourseInfo.
 */
package com.belrefen.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.course.model.CourseInfo;
import com.belrefen.media.R;
import com.belrefen.util.ui.view.AbsRelativeLayout;

public class MarketItem extends AbsRelativeLayout {
	
	/**
	 * The order matters: onSetData reads index 0 as the title, 1 as the info, 2 as the price and 3
	 * as the cover image.
	 */
	private static final int[] viewIds = { 
		R.id.tv_title,
		com.ixberix.tiku.funds.R.id.tv_info,
		com.ixberix.tiku.funds.R.id.tv_price, 
		com.ixberix.tiku.funds.R.id.img_course
		};
	
	private View[] views;

	public MarketItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private final void setPriceText(TextView priceView, double price) {
		String priceText;
		// A price of exactly zero shows the free string. Other prices use Java's double text, so
		// 12.5 gives ￥12.5 and 12 gives ￥12.0.
		if(price == 0) {
			priceText = getContext().getString(com.ixberix.tiku.funds.R.string.ke_free);
		} else {
			priceText = "￥" + price;
		}
		priceView.setText(priceText);
	}
	
	@Override
	protected final void onInit() {
		views = new View[viewIds.length];
		for(int i = 0; i < viewIds.length; i++) {
			views[i] = findViewById(viewIds[i]);
		}
	}

	@Override
	protected final void onSetData(Object t) {
		final CourseInfo course = (CourseInfo) t;
		final TextView titleView = (TextView) views[0];
		final TextView infoView = (TextView) views[1];
		final TextView priceView = (TextView) views[2];
		final ImageView courseImg = (ImageView) views[3];

		titleView.setText(course.getCourseName());
		
		
		// The student count is followed directly by the people-count string, with no space added.
		infoView.setText(course.getStudentsNum() + mContext.getString(com.ixberix.tiku.funds.R.string.ke_person_num));
		infoView.setVisibility(VISIBLE);

		this.setPriceText(priceView, course.getAppPrice().doubleValue());

		Glide.with(mContext).load(course.getPicUrl())
				.placeholder(com.ixberix.tiku.funds.R.drawable.ke_img_default)
				.into(courseImg);
	}

	@Override
	protected void onClose() {
	}

}
