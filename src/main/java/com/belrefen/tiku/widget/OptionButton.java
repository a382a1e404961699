/*
 * A square, text-only toggle that shows one answer option. A click flips its checked state and
 * then reports the new state to a single listener. setStatus picks the background and text colours
 * for a question mode. setCheckedStatus packs checked and selected into two bits. Read-only mode
 * blocks touch so the state can only change from code.
 */
package com.belrefen.tiku.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;

import com.belrefen.tiku.R;

public class OptionButton extends CompoundButton implements OnClickListener {
	/**
	 * 闪动光标
	 */
	private Handler handler = new Handler();
	/**
	 * Each run swaps the text between placeholderText and an empty string, then posts itself again
	 * after 1000 ms. Once posted, it keeps repeating until it is removed from handler.
	 */
	private Runnable blinkRunnable = new Runnable() {
		@Override
		public void run() {
			setText(TextUtils.isEmpty(getText()) ? OptionButton.this.placeholderText : "");
			handler.postDelayed(blinkRunnable, 1000);
		}
	};

	public OptionButton(Context context) {
		super(context);
		initView(context);
	}

	public OptionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public OptionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private OnOptionStatusChangedListener statusChangedListener;
	private CharSequence option;
	private String placeholderText;

	private boolean readOnly;

	/**
	 * Drops the compound-button indicator and background so only the text and the drawable from
	 * setStatus show, and routes clicks to this object's onClick.
	 */
	private void initView(Context context) {
		setButtonDrawable(null);
		setBackgroundColor(Color.TRANSPARENT);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setOnClickListener(this);
	}

	public CharSequence getOption() {
		return option;
	}

	/**
	 * CompoundButton toggles its checked state before click listeners run, so isChecked() here
	 * already holds the state after the click.
	 */
	@Override
	public void onClick(View v) {
		if (null != statusChangedListener) {
			statusChangedListener.onOptionStatusChanged(this, isChecked());
		}
	}

	/**
	 * Ignores the parent's measure specs and always takes the square size from the
	 * tk_option_btn_size dimension.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = getResources().getDimensionPixelSize(R.dimen.tk_option_btn_size);
		setMeasuredDimension(size, size);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the touch unconsumed, so no press, toggle or click happens while
		// readOnly is set.
		if (readOnly) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 位2：选中；位1：用户已选
	 */
	public void setCheckedStatus(int res) {
		// Example: res = 3 sets checked and selected, res = 2 sets only checked, and res = 1 sets
		// only selected.
		setChecked((res & 2) > 0);
		setSelected((res & 1) > 0);
	}

	public void setOnOptionStatusChangedListener(OnOptionStatusChangedListener statusChangedListener) {
		this.statusChangedListener = statusChangedListener;
	}

	public void setOption(CharSequence option) {
		this.option = option;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * 0：单选未答题；1：多选未答题；2：单选答案；4：多选答案；8：做完查看
	 */
	public void setStatus(int status) {
		// Every case overwrites these two values, so the initial ones only keep the compiler
		// satisfied.
		int resDraw = R.drawable.tk_sel_option_do_question_single;
		int resColor = R.drawable.tk_color_option_do_question;
		switch (status) {
		case 0:
			resDraw = R.drawable.tk_sel_option_do_question_single;
			resColor = R.drawable.tk_color_option_do_question;
			break;
		case 1:
			resDraw = R.drawable.tk_sel_option_do_question_mutil;
			resColor = R.drawable.tk_color_option_do_question;
			break;
		case 8:
			resDraw = R.drawable.tk_sel_option_show_done;
			resColor = R.drawable.tk_color_option_show_done;
			break;
		case 4:
			resDraw = R.drawable.tk_sel_option_show_answer_mutil;
			resColor = R.drawable.tk_color_option_show_answer;
			break;
		case 2:
			resDraw = R.drawable.tk_sel_option_show_answer_single;
			resColor = R.drawable.tk_color_option_show_answer;
			break;
		// Any value not listed, for example 3, falls back to the generic show-answer drawable.
		default:
			resDraw = R.drawable.tk_sel_option_show_answer;
			resColor = R.drawable.tk_color_option_show_answer;
			break;
		}
		setBackgroundResource(resDraw);
		setTextColor(getResources().getColorStateList(resColor));
	}

	/**
	 * 选项点击后的回调
	 */
	interface OnOptionStatusChangedListener {
		/**
		 * isChecked is the button's state after the click has toggled it.
		 */
		void onOptionStatusChanged(OptionButton optButton, boolean isChecked);
	}
}
