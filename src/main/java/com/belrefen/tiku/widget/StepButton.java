/*
 * Shows a fixed list of labels one at a time and moves forward by one label per click, stopping at
 * the last label. Each click is reported to an optional listener. setStepLabels must run before
 * setStep or any click, because setStep reads the label array.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.tiku.R;

public class StepButton extends TextView implements View.OnClickListener {

	private int step;
	private int steps;
	private String[] stepLabels;

	private OnStepChangeListener listener;

	public StepButton(Context context) {
		super(context);
		init(context);
	}

	public StepButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StepButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setBackgroundResource(R.drawable.gen_maincolor_updown_gradient);
		setOnClickListener(this);
	}

	public int getStep() {
		return step;
	}

	public int getSteps() {
		return steps;
	}

	@Override
	public void onClick(View v) {
		int oldStep = step;
		// Advances only below the last index. With three labels, clicks go 0, 1, 2 and then stay
		// at 2, yet the listener still fires with oldStep 2.
		if (step < steps - 1) {
			setStep(++step);
		}
		if (listener != null) {
			listener.onStepChanged(this, oldStep);
		}
	}

	/** 设置状态改变事件监听器 */
	public void setOnStepChangeListener(OnStepChangeListener listener) {
		this.listener = listener;
	}

	/** 步进状态改变事件监听器 */
	public static interface OnStepChangeListener {
		/**
		 * @param button
		 *            触发事件的按钮
		 * @param oldStep
		 *            步进的原来位置
		 */
		public void onStepChanged(StepButton button, int oldStep);
	}

	/** 设置每一步的文本，步数即文本数 */
	public void setStepLabels(String[] labels) {
		stepLabels = labels;
		// With an empty array, steps is 0 and clicks never advance.
		steps = labels.length;
	}

	/**
	 * 设置步进步骤值和文本
	 * 
	 * @param step
	 *            步进步骤值
	 */
	public void setStep(int step) {
		if (step < 0) {
			// Only negative values are caught here; a step at or past steps fails at the array
			// index below.
			throw new IllegalArgumentException("step must be great than 0 and less than " + this.steps);
		}
		this.step = step;
		setText(stepLabels[step]);
	}
}
