/*
 * Shows the label of one exam-date or subject choice and styles its rounded background by whether
 * that choice is selected. onInit finds the text view. onSetData reads the name or exact date and
 * the selected flag from the bound model, then picks the background.
 */
package com.belrefen.account.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.account.model.ExamTime;
import com.belrefen.account.model.Subject;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.funds.R;

public class ExamDateSubjectItemView extends AbsLinearLayout {
	private TextView nameView;
	private Object data;

	public ExamDateSubjectItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onInit() {
		nameView = (TextView) findViewById(R.id.ac_tv_name);
	}

	@Override
	protected void onClose() {

	}

	@Override
	protected void onSetData(Object data) {
		// Null data returns before anything changes, so the view keeps the text and background
		// left by the previous bind.
		if (data == null)
			return;
		this.data = data;
		StateListDrawable sdrawable = new StateListDrawable();

		GradientDrawable defaultDrawable = new GradientDrawable();
		defaultDrawable.setStroke(1, 0x33FFFFFF);
		defaultDrawable.setCornerRadius(8 * DensityUtil.density);

		GradientDrawable selectedDrawable = new GradientDrawable();
		selectedDrawable.setColor(0x33FFFFFF);
		selectedDrawable.setCornerRadius(8 * DensityUtil.density);

		// The pressed state is added before the empty state set because the first matching entry
		// wins, and the empty set matches every state.
		sdrawable.addState(new int[] { android.R.attr.state_pressed },
				selectedDrawable);
		sdrawable.addState(new int[] {}, defaultDrawable);
		boolean selected = false;
		if (data instanceof Subject) {
			Subject subname = (Subject) data;
			nameView.setText(subname.getName());
			selected = subname.isSelected();
		} else if (data instanceof ExamTime) {
			ExamTime examTime = (ExamTime) data;
			nameView.setText(examTime.getExactDate());
			selected=examTime.isSelected();
		}
		// A selected item gets the filled shape, which does not change when pressed. Any other
		// item, including data of neither model type, gets the outline that fills while pressed.
		if(selected){
			nameView.setBackgroundDrawable(selectedDrawable);
		}else{
			nameView.setBackgroundDrawable(sdrawable);
		}
	}
}
