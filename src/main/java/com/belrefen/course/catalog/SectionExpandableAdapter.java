/*
 * Feeds an expandable list with sections as groups and each section's ClassHour list as children,
 * inflating a CourseSectionItemView per group and a CourseCatalogThreeChildView per child and
 * handing them their data. A null section list or a null chList is counted as empty. Each child
 * view gets the listener at bind time, so setUiListener should be called before children are
 * drawn.
 */
package com.belrefen.course.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.belrefen.course.R;
import com.belrefen.course.model.ClassHour;
import com.belrefen.course.model.Section;
import com.belrefen.course.view.CourseCatalogThreeChildView;
import com.belrefen.course.view.CourseSectionItemView;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.List;

public class SectionExpandableAdapter extends BaseExpandableListAdapter {

	private UIEventListener uiListener;

	private LayoutInflater inflater;
	/**
	 * Held by reference, so changes made to this list by the caller show after the list is
	 * redrawn.
	 */
	private List<Section> sections;

	public SectionExpandableAdapter(Context context,
			List<Section> sections) {
		inflater = LayoutInflater.from(context);

		this.sections = sections;

	}

	public void setUiListener(UIEventListener uiListener) {
		this.uiListener = uiListener;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (sections == null) {
			return 0;
		}
		// A null chList yields a null child; getChildrenCount reports 0 for such a group, so the
		// list does not ask for one.
		List<ClassHour> chList = sections.get(groupPosition).getChList();
		return chList == null ? null : chList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions; hasStableIds returns false, so they are not relied on across
		// data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.ke_item_course_catalog_three_child, parent, false);
		}
		// The cast needs the layout root to be a CourseCatalogThreeChildView; recycled views get
		// listener, data and line status again on every bind.
		CourseCatalogThreeChildView threeChildView = (CourseCatalogThreeChildView) convertView;
		threeChildView.setUIEventListener(uiListener);
		threeChildView.setData(
				(ClassHour) getChild(groupPosition, childPosition),
				childPosition);
		threeChildView.setLineStatus(isLastChild);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (sections == null) {
			return 0;
		}
		List<ClassHour> chList = sections.get(groupPosition).getChList();
		return chList == null ? 0 : chList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (sections == null) {
			return null;
		}
		return sections.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return sections == null ? 0 : sections.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.ke_item_section, parent, false);
		}
		CourseSectionItemView sectionThreeGroupView = (CourseSectionItemView) convertView;
		// No null check here, unlike getGroup; the list only asks for group views when
		// getGroupCount is above 0, which needs sections to be non-null.
		sectionThreeGroupView.setData(sections.get(groupPosition),
				groupPosition);
		sectionThreeGroupView.setIndicatorStatus(isExpanded);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
