/*
 * Shows a catalog section row. onSetData sets the name from a Section, and setIndicatorStatus
 * turns the arrow and the divider to match whether the section is open.
 */
package com.belrefen.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.course.R;
import com.belrefen.course.model.Section;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * 课程目录二级目录
 * 
 */
public class CourseSectionItemView extends AbsLinearLayout {

	private TextView nameView;
	private Section section;
	private View lineView;
	private ImageView indicatorView;
	public CourseSectionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onInit() {
		nameView = (TextView) findViewById(R.id.ke_tv_name);
		indicatorView = (ImageView) findViewById(R.id.ke_iv_indicator);
		lineView = findViewById(R.id.ke_section_line);
	}

	@Override
	protected void onSetData(Object obj) {
		if (obj != null && obj instanceof Section) {
			section = (Section) obj;
			nameView.setText(section.getName());
		}
	}

	public void setIndicatorStatus(boolean status) {
		// true rotates the indicator to 90 degrees and hides the divider line; false restores 0
		// degrees and shows it. onInit must have run first.
		if (status) {
			indicatorView.setRotation(90);
			lineView.setVisibility(GONE);
		} else {
			indicatorView.setRotation(0);
			lineView.setVisibility(VISIBLE);
		}
	}
	
	@Override
	protected void onClose() {
	}

}
