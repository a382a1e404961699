/*
 * Shows each TestPoint in a tk_item_testing_grid cell through TestingGridItemView.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.TestPoint;
import com.belrefen.tiku.view.TestingGridItemView;

import java.util.List;

public class TestingGridAdapter extends BaseListAdapter<TestPoint> {

	public TestingGridAdapter(List<TestPoint> list) {
		super(list);
	}

	@Override
	protected int getLayoutId(int position) {
		return R.layout.tk_item_testing_grid;
	}

	/**
	 * The layout root must be a TestingGridItemView for this cast.
	 */
	@Override
	protected void bindView(View v, int position) {
		((TestingGridItemView) v).setData(items.get(position), position);
	}
}
