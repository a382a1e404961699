/*
 * Shows one entry in a subscription list. onInit finds the views and makes the container
 * clickable. onSetData fills the cover, title, summary, subscriber count and update badge from a
 * SubscribeBean. A container click sends action 4083 with that bean to the listener.
 */
package com.belrefen.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.belrefen.common.util.RoundedCornerTransform;
import com.belrefen.course.R;
import com.belrefen.course.catalog.CourseCache;
import com.belrefen.course.model.SubscribeBean;
import com.belrefen.util.ui.view.AbsLinearLayout;

public class MySubscribeItemView extends AbsLinearLayout implements View.OnClickListener {

    private ImageView coverView;
    private TextView titleView;
    private TextView contentView;
    private TextView peopleNumView;
    private TextView updateView;
    /** 定阅 实体bean**/
    private SubscribeBean subscribeBean; 

    public MySubscribeItemView(Context context) {
        super(context);
    }

    public MySubscribeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MySubscribeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
    	// The bean sent is the last one accepted by onSetData, or null if none has been set yet.
    	if (mUIEventListener != null) {
			mUIEventListener
					.update((short) 4083, subscribeBean);
		}
    }

    @Override
    protected void onClose() {
    }

    @Override
    protected void onInit() {
    	coverView = (ImageView) findViewById(R.id.my_subscribe_item_img);
        titleView = (TextView) findViewById(R.id.my_subscribe_item_title);
        contentView = (TextView) findViewById(R.id.my_subscribe_item_content);
        peopleNumView = (TextView) findViewById(R.id.my_subscribe_item_people_num);
        updateView = (TextView) findViewById(R.id.my_subscribe_item_update);
        LinearLayout rl = (LinearLayout) findViewById(R.id.my_subscribe_item_rl);
        rl.setOnClickListener(this);
    }

    @Override
    protected void onSetData(Object t) {
        // Other data types are ignored, and the previous content stays.
        if (t == null || !(t instanceof SubscribeBean)) {
            return;
        }
        subscribeBean = (SubscribeBean)t;

        titleView.setText(subscribeBean.getName());
        contentView.setText(subscribeBean.getSummary());
        // The subscriber count is passed as a String into the subscribe_people format, so the
        // resource's placeholder must accept a string.
        String num =String.format(getResources().getString(R.string.subscribe_people),
                ""+subscribeBean.getSubNum());
        peopleNumView.setText(num);

        // The cover is rounded by RoundedCornerTransform with 8, and the default subscribe image
        // shows while it loads.
        Glide.with(coverView.getContext())
				.load(subscribeBean.getCoverThumb())
				.transform(new RoundedCornerTransform(coverView.getContext(), 8))
				.placeholder(R.drawable.subscribe_details_top_img)
				.into(coverView);
        
        // The badge shows only when the bean's update flag is set and CourseCache.hideUpdate is
        // false.
        if (subscribeBean.getIsUpdate() && !CourseCache.getInstance().hideUpdate) {
        	updateView.setVisibility(VISIBLE);
        } else {
        	updateView.setVisibility(GONE);
        }
    }
}
