/*
 * Gives a pager one page per test point, from a flat list in which each top-level point is
 * followed by its direct children. Each page is a TestingDetailsItemView bound with the listener,
 * the point's chapter name and the point.
 */
package com.belrefen.tiku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belrefen.common.adapter.BasePagerAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.TestPoint;
import com.belrefen.tiku.view.TestingDetailsItemView;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.ArrayList;
import java.util.List;

public class TestingDetailPagerAdapter extends BasePagerAdapter {
	private UIEventListener listener;
	private List<TestPoint> testPoints;

	public TestingDetailPagerAdapter(List<TestPoint> data, UIEventListener listener) {
		this.listener = listener;
		// Copies into a new list, so later changes to the caller's list do not change the pages.
		testPoints = new ArrayList<TestPoint>();
		// Flattens only one level. Example: A with children A1, A2, then B, gives pages A, A1, A2,
		// B, and children of A1 are not added.
		for (TestPoint point : data) {
			testPoints.add(point);
			// 取出子考点
			if (point.getChildTestPointList() != null) {
				testPoints.addAll(point.getChildTestPointList());
			}
		}
	}

	@Override
	public int getCount() {
		return testPoints == null ? 0 : testPoints.size();
	}

	@Override
	protected View createPageView(Context context, View convertView, int position) {
		// Reuses the convertView handed in by BasePagerAdapter, inflating without a parent only
		// when there is none.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_testing_detail_vp_item, null);
		}
		TestingDetailsItemView view = (TestingDetailsItemView) convertView;
		view.setUIEventListener(listener);
		view.setChapterName(testPoints.get(position).getChapterName());
		view.setData(testPoints.get(position), position);
		return view;
	}

	/**
	 * Page selection triggers nothing here.
	 */
	@Override
	public void onPageSelected(int position) {

	}

}
