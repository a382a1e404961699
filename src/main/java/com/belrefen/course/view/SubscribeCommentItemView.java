/*
 * Shows one subscription comment. onInit finds the avatar, name, time and content views, and
 * onSetData fills them from a SubscribeCommentBean.
 */
package com.belrefen.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.common.util.DateUtil;
import com.belrefen.course.R;
import com.belrefen.course.model.SubscribeCommentBean;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.belrefen.util.ui.view.RoundImageView;

public class SubscribeCommentItemView extends AbsLinearLayout {

	private TextView nameView;
	private TextView timeView;
	private TextView contentView;
	private RoundImageView avatarView;

	public SubscribeCommentItemView(Context context) {
		// The one-argument form goes through the two-argument form with null attributes.
		this(context, null);
	}

	public SubscribeCommentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SubscribeCommentItemView(Context context, AttributeSet attrs,
			int defStyle) {
		// defStyle is not passed on, so this behaves like the two-argument form.
		super(context, attrs);
	}

	@Override
	protected void onClose() {

	}

	@Override
	protected void onInit() {
		avatarView = (RoundImageView) findViewById(R.id.subscribe_comment_item_icon);
		nameView = (TextView) findViewById(R.id.subscribe_comment_item_name);
		timeView = (TextView) findViewById(R.id.subscribe_comment_item_time);
		contentView = (TextView) findViewById(R.id.subscribe_comment_item_content);
	}

	@Override
	protected void onSetData(Object t) {
		// Other data types are ignored, and the previous content stays.
		if (t == null || !(t instanceof SubscribeCommentBean)) {
			return;
		}
		SubscribeCommentBean bean = (SubscribeCommentBean) t;
		nameView.setText(bean.getNickname());
		contentView.setText(bean.getContent());
		// The date shows as year.month.day, then three spaces, then 24-hour time with seconds.
		timeView.setText(DateUtil.formatDate(bean.getAppraisal_date(),
				"yyyy.MM.dd   HH:mm:ss"));
		// The default avatar shows while the picture at getPic_url loads.
		Glide.with(mContext).load(bean.getPic_url()).placeholder(R.drawable.ac_default_avatar).into(avatarView);
	}

}
