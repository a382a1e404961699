/*
 * Lists test points as a numbered label and a name in tk_item_testing_detail_listview rows.
 */
package com.belrefen.tiku.adapter;

import android.view.View;
import android.widget.TextView;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.TestPoint;

import java.util.List;

public class TestPointAdapter2 extends BaseListAdapter<TestPoint>{

	public TestPointAdapter2(List<TestPoint> list) {
		super(list);
	}

	@Override
	protected int getLayoutId(int position) {
		return R.layout.tk_item_testing_detail_listview;
	}

	@Override
	protected void bindView(View v, int position) {
		// Both TextViews are looked up on every bind, so no holder is used.
		TextView tv_num = (TextView) v.findViewById(R.id.testting_detail_item_lv_num);
		TextView tv_title = (TextView) v.findViewById(R.id.testting_detail_item_lv_title);
		// The label is a fixed prefix plus a 1-based index, so position 0 shows number 1.
		tv_num.setText("考点" + (position + 1));
		tv_title.setText(items.get(position).getName());
	}
}
