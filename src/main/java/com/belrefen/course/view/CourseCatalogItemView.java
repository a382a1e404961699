/*
 * Builds a collapsible three-level course catalog inside one row: a series name, then one inflated
 * section row per Section, then under each section one CourseCatalogThreeChildView per ClassHour
 * with thin dividers between them. Section rows are instances of this same class, so a click on
 * any name reaches onClick. onClick flips the isOpen flag of the tagged Series or Section and
 * sends action 250 to the listener. Visibility is applied from those flags only when onSetData
 * runs again.
 */
package com.belrefen.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.util.DensityUtil;
import com.belrefen.course.R;
import com.belrefen.course.model.ClassHour;
import com.belrefen.course.model.Section;
import com.belrefen.course.model.Series;
import com.belrefen.util.ui.view.AbsLinearLayout;

import java.util.List;

public class CourseCatalogItemView extends AbsLinearLayout implements
		View.OnClickListener {

	private List<Section> sectionList;

	private LinearLayout childGroup;

	private TextView nameView;

	public CourseCatalogItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onInit() {
		nameView = (TextView) findViewById(R.id.ke_tv_name);
		nameView.setOnClickListener(this);
		childGroup = (LinearLayout) findViewById(R.id.ke_second_group);
	}

	@Override
	protected void onSetData(Object obj) {
		if (obj != null && obj instanceof Series) {
			Series series = (Series) obj;
			nameView.setText(series.getName());
			// The tag carries the model object so onClick can tell a series name from a section
			// name and flip the right flag.
			nameView.setTag(series);
			sectionList = series.getSectionList();// 二级学--节
			if (sectionList != null && sectionList.size() > 0) {
				CourseCatalogItemView twoView = null;
				// Rows from an earlier onSetData are cleared so that setting data again does not
				// stack duplicates.
				childGroup.removeAllViews();// 移除所有
				if (series.isOpen) {
					childGroup.setVisibility(View.VISIBLE);
				} else {
					childGroup.setVisibility(View.GONE);
				}
				for (int j = 0; j < sectionList.size(); j++) {
					Section section = sectionList.get(j);
					twoView = (CourseCatalogItemView) LayoutInflater.from(
							mContext).inflate(R.layout.ke_item_one_catalog,
							null);
					twoView.setUIEventListener(mUIEventListener);
					// onInit is called directly so the inflated row's nameView and childGroup are
					// looked up before they are filled below. The same listener is handed down, so
					// nested clicks reach it too.
					twoView.onInit();
					twoView.nameView.setText(section.getName());
					// 二级章背景
					twoView.nameView.setBackgroundColor(0xffF2F2F2);
					twoView.nameView.setTag(section);
					List<ClassHour> classHourList = section.getChList();// 三级----课时
					if (classHourList != null && classHourList.size() > 0) {
						twoView.childGroup.removeAllViews();
						if (section.isOpen) {
							twoView.childGroup.setVisibility(View.VISIBLE);
						} else {
							twoView.childGroup.setVisibility(View.GONE);
						}
						for (int i = 0; i < classHourList.size(); i++) {
							ClassHour classHour = classHourList.get(i);
							CourseCatalogThreeChildView threeView = (CourseCatalogThreeChildView) LayoutInflater
									.from(mContext).inflate(
											R.layout.ke_item_course_catalog_three_child,
											null);
							threeView.setUIEventListener(mUIEventListener);
							threeView.onInit();
							threeView.setData(classHour, i);
							twoView.childGroup.addView(threeView);
							// A divider follows every class hour except the last. Three class
							// hours therefore give five children: row, divider, row, divider, row.
							if (i < classHourList.size() - 1) {
								View view = new View(mContext);
								LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										1);
								// The 1-pixel divider is indented by 32 scaled by
								// DensityUtil.density, which is 64 pixels at density 2.0.
								para.leftMargin = (int) (32 * DensityUtil.density);
								view.setBackgroundColor(0xffF6F6F6);
								view.setLayoutParams(para);
								twoView.childGroup.addView(view);
							}
						}
					} else {
						// A section without class hours has its child group hidden.
						twoView.childGroup.setVisibility(View.GONE);
					}
					childGroup.addView(twoView);
				}

			} else {
				childGroup.setVisibility(View.GONE);// 二、三级隐藏
			}
		}
	}

	@Override
	protected void onClose() {

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.ke_tv_name) {
			Object obj = v.getTag();
			if (obj == null) {
				return;
			}
			// Only the model flag changes here. The catalog shows the new state once onSetData
			// runs again with it.
			if (obj instanceof Series) {
				Series series = (Series) obj;
				series.isOpen = !series.isOpen;
				if (mUIEventListener == null)
					return;
				mUIEventListener.update((short) 250);
			} else if (obj instanceof Section) {
				Section section = (Section) obj;
				section.isOpen = !section.isOpen;
				if (mUIEventListener == null)
					return;
				mUIEventListener.update((short) 250);
			}
		}
	}

}
