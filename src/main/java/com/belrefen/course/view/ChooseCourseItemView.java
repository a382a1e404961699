/*
 * Shows one course row in a course picker. onInit looks up the name, description and cover views
 * once, and onSetData fills them from a CourseInfo.
 */
package com.belrefen.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.course.model.CourseInfo;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.funds.R;

public class ChooseCourseItemView extends AbsLinearLayout {

	private TextView courseNameView;
	private TextView descView;
	private ImageView coverView;

	public ChooseCourseItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onClose() {
	}

	@Override
	protected void onInit() {
		courseNameView = (TextView) findViewById(R.id.tv_course_name);
		descView = (TextView) findViewById(R.id.tv_course_desc);
		coverView = (ImageView) findViewById(R.id.iv_course_image);
	}

	@Override
	protected void onSetData(Object item) {
		// Null or non-CourseInfo data is ignored, so the row keeps whatever it showed before.
		if (item == null || !(item instanceof CourseInfo)) {
			return;
		}

		CourseInfo courseInfo = (CourseInfo) item;
		// Glide shows the default course drawable in the cover until the image at getPicUrl has
		// loaded.
		Glide.with(getContext()).load(courseInfo.getPicUrl())
				.placeholder(R.drawable.gen_img_default_ke).into(coverView);
		courseNameView.setText(courseInfo.getCourseName());
		descView.setText(courseInfo.keDesc);
	}

}
