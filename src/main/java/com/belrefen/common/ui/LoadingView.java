/*
 * Builds a horizontal row of a spinning image followed by a text label, taking both from the
 * view's styled image and text attributes.
 */
package com.belrefen.common.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.R;
import com.belrefen.common.util.AppUtils;

public class LoadingView extends LinearLayout {

	public LoadingView(Context context) {
		super(context);
		init(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs){
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);

		// Loading view attributes
		TypedArray mLoadingViewAttr = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.LoadingView, 0, 0);
		// Without the text attribute getText returns null and the label stays empty.
		CharSequence textAttr = mLoadingViewAttr.getText(R.styleable.LoadingView_text);
		String text = textAttr == null ? null : textAttr.toString();
		// Resource id of the spinner image, or -1 when the attribute is absent.
		int image = mLoadingViewAttr.getResourceId(R.styleable.LoadingView_image, -1);

		// 创建图片与动画
		ImageView imageView = new ImageView(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.rightMargin = AppUtils.dpToPx(context,7f);
		imageView.setLayoutParams(params);
		imageView.setImageResource(image);
		// Rotates the image a full turn every 1500ms, repeating without end, starting as soon as
		// the view is constructed.
		ObjectAnimator animation = ObjectAnimator.ofFloat(imageView, "rotation", new float[]{0f, 360f});
		animation.setRepeatCount(ObjectAnimator.INFINITE);
		animation.setDuration(1500);
		animation.start();

		//创建TextView
		TextView textView = new TextView(context);
		// The label is drawn in the txt_color4 colour at 14sp and placed after the image, which
		// keeps a 7dp right margin.
		textView.setTextColor(context.getResources().getColor(R.color.txt_color4));
		textView.setTextSize(14f);
		textView.setText(text);

		this.addView(imageView);
		this.addView(textView);
	}

}
