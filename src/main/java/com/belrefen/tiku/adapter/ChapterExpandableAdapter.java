/*
 * Feeds a two-level chapter list to an expandable list: each top-level Chapter is a group, and its
 * getSons list supplies that group's children. Groups and children inflate the same row layout and
 * bind through ChapterItemView, which receives the listener set by setListener. Rows bound before
 * setListener is called get a null listener until they are bound again. Group rows also get the
 * total group count and their expanded state, while child rows learn whether they are last in
 * their group.
 */
package com.belrefen.tiku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.tiku.view.ChapterItemView;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.List;

/**
 * 二级教材目录适配器
 */
public class ChapterExpandableAdapter extends BaseExpandableListAdapter {

	private List<Chapter> data;
	private LayoutInflater inflater;
	private UIEventListener listener;

	public ChapterExpandableAdapter(Context context, List<Chapter> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	public void setListener(UIEventListener l) {
		this.listener = l;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (data == null) {
			return 0;
		}
		List<Chapter> child = data.get(groupPosition).getSons();
		if (child == null) {
			return null;
		}
		return child.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and hasStableIds returns false, so ids shift whenever the data
		// changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Both levels inflate the same layout, so a recycled view from either level can be cast to
		// ChapterItemView.
		if (null == convertView) {
			convertView = this.inflater.inflate(R.layout.tk_item_chapter,
					parent, false);
		}
		ChapterItemView v = (ChapterItemView) convertView;
		v.setUIEventListener(listener);
		v.isLastChild = isLastChild;
		v.setData(((Chapter) getChild(groupPosition, childPosition)),
				childPosition);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (data == null) {
			return 0;
		}
		List<Chapter> child = data.get(groupPosition).getSons();
		// A group with no sons list reports zero children instead of failing.
		return null == child ? 0 : child.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null == data ? null : data.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return null == data ? 0 : data.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = this.inflater.inflate(R.layout.tk_item_chapter,
					parent, false);
		}
		ChapterItemView v = (ChapterItemView) convertView;
		v.setUIEventListener(listener);
		Chapter c = data.get(groupPosition);
		// Stored on the Chapter model itself before binding, so the row can read the group count
		// from its data.
		c.groupCount = this.getGroupCount();
		v.setData(c, groupPosition);
		// Called after setData on each bind, so the row's look follows the current expanded state.
		v.updateSelectState(isExpanded, groupPosition);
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
