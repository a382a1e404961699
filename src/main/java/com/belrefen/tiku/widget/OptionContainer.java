/*
 * Builds a grid of OptionButtons, four per row, for either two judge options or lettered choices.
 * It then acts as the single listener for every button. On each click it enforces single choice
 * when that mode is on, and passes the comma-joined values of the checked buttons on to its own
 * listener. Two setters later restyle all buttons for answering or for showing results. Those
 * setters only work when the array they get has one entry per child.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.R;

/**
 * 封装管理OptionButton对象，监听options键盘事件，不向外泄露
 * 
 */
public class OptionContainer extends RelativeLayout implements OptionButton.OnOptionStatusChangedListener {

	/**
	 * Receives the full checked set after every click, not just the option that changed.
	 */
	public interface OnOptionCheckedListener {
		/**
		 * 监听按钮点击后选项发生的改变
		 * 
		 * @param v
		 *            OptionContainer
		 * @param checkedOption
		 *            选框已选中项组成的字符串
		 */
		void onOptionChanged(OptionContainer v, String checkedOption);
	}

	/**
	 * Vertical gap between rows of letter buttons, in raw pixels.
	 */
	private int verticalSpacing = 24;
	private int containerWidth;
	private int buttonSize;
	/**
	 * 是否单选题或判断题
	 */
	private boolean singleSelection;
	private OnOptionCheckedListener listener;

	/**
	 * These arrays are static, so each new container reloads them from resources and overwrites
	 * them for all instances.
	 */
	private static String[] judgeOptionTexts, judgeOptionValues;

	public OptionContainer(Context context) {
		super(context);
		initView(context);
	}

	public OptionContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public OptionContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		Resources res = getResources();
		// Usable width is the screen width minus the container padding on both sides. A quarter of
		// it is the column step for every button.
		this.containerWidth = AppUtils.getScreenSize(getContext()).x - res.getDimensionPixelSize(R.dimen.tk_option_container_padding) * 2;
		this.buttonSize = res.getDimensionPixelSize(R.dimen.tk_option_btn_size);
		judgeOptionTexts = res.getStringArray(R.array.tk_judge_option_text);
		judgeOptionValues = res.getStringArray(R.array.tk_judge_option_value);
	}

	/**
	 * Always adds exactly two buttons, so both string arrays need at least two entries. The second
	 * button sits one column step to the right of the first.
	 */
	public void addJudgeButtons() {

		int gap = this.containerWidth / 4;

		for (int i = 0; i < 2; i++) {
			OptionButton btn = new OptionButton(getContext());
			btn.setOnOptionStatusChangedListener(this);
			btn.setText(judgeOptionTexts[i]);
			btn.setOption(judgeOptionValues[i]);
			btn.setBackgroundResource(R.drawable.tk_sel_option_do_question_mutil);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = i * gap;
			// addViewInLayout adds the child without requesting a new layout pass.
			this.addViewInLayout(btn, i, lp);
		}
	}

	/**
	 * Buttons are labelled A, B, C… by index, so size must stay at or below 26, since charAt
	 * throws past Z. Example: size 6 gives two rows. A–D go in row 0, then E and F in row 1, and
	 * the loop stops at index 6.
	 */
	public void addLetterButtons(int size) {
		if (size <= 0) {
			throw new IllegalArgumentException("param size cannot be less than 1");
		}
		int gap = this.containerWidth / 4;
		for (int i = 0; i < Math.ceil(size * 1.0 / 4); i++) {
			boolean isbreak = false;
			for (int j = 0; j < 4; j++) {
				int index = i * 4 + j;
				if (index >= size) {
					isbreak = true;
					break;
				}
				OptionButton btn = new OptionButton(getContext());
				btn.setOnOptionStatusChangedListener(this);

				String txt = "";
				txt += ("ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(index));
				btn.setText(txt);
				btn.setOption(txt);
				btn.setBackgroundResource(R.drawable.tk_sel_option_do_question_mutil);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.leftMargin = j * gap;
				// Each row is pushed down by one button height plus the spacing. With a 100px
				// button, row 1 starts at 124px.
				lp.topMargin = i * (verticalSpacing + buttonSize);
				this.addViewInLayout(btn, index, lp);
			}
			if (isbreak) {
				break;
			}
		}
	}

	/**
	 * Every child is cast to OptionButton, so adding any other kind of child view would throw
	 * here.
	 */
	@Override
	public void onOptionStatusChanged(OptionButton optButton, boolean isChecked) {
		if (singleSelection) {
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				OptionButton btn = (OptionButton) getChildAt(i);
				// Only a newly checked button clears the others. Unchecking a button leaves the
				// rest untouched, so the single-choice group can end up empty.
				if (isChecked && optButton != btn) {
					btn.setChecked(false);
				}
			}
		}
		if (null != listener) {
			listener.onOptionChanged(this, getOption());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When disabled, the container consumes every touch itself, so no child button ever sees
		// it.
		if (!isEnabled()) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据checked选项获取option
	 * 
	 * @return
	 */
	public String getOption() {
		StringBuffer buf = new StringBuffer();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			OptionButton btn = (OptionButton) getChildAt(i);
			if (btn.isChecked()) {
				buf.append(btn.getOption() + ",");
			}
		}
		String str = buf.toString();
		// Trims the trailing comma. With A and C checked the result is "A,C", and with none
		// checked it is "".
		return str.endsWith(",") ? str.substring(0, str.length() - 1) : str;
	}

	public void setOnCheckedChangedListener(OnOptionCheckedListener listener) {
		this.listener = listener;
	}

	public void setResultOptionStatus(int[] optionResult) {
		int count = getChildCount();
		// If the array length differs from the child count, the whole call is ignored and nothing
		// is restyled.
		if (optionResult != null && count > 0 && count == optionResult.length) {
			for (int i = 0; i < count; i++) {
				OptionButton btn = (OptionButton) getChildAt(i);
				// Status 2 or 4 selects the show-answer style. Each int then uses bit 2 for
				// checked and bit 1 for selected, as decoded by setCheckedStatus.
				btn.setStatus(singleSelection ? 2 : 4);
				btn.setCheckedStatus(optionResult[i]);
			}
		}
	}

	public void setSingleSelection(boolean singleSelection) {
		this.singleSelection = singleSelection;
	}

	public void setUserOptionStatus(boolean[] optionResult) {
		int count = getChildCount();
		// Same length rule as setResultOptionStatus. Status 0 or 1 selects the answering style for
		// single or multiple choice.
		if (optionResult != null && count > 0 && count == optionResult.length) {
			for (int i = 0; i < count; i++) {
				OptionButton btn = (OptionButton) getChildAt(i);
				if (singleSelection) {
					btn.setStatus(0);
				} else {
					btn.setStatus(1);
				}
				btn.setChecked(optionResult[i]);
			}
		}
	}
}
