/*
 * Shows each question record in a tk_item_record row through RecordItemView.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.view.RecordItemView;

public class RecordAdapter extends BaseListAdapter<Question> {

	@Override
	protected int getLayoutId(int position) {
		return R.layout.tk_item_record;
	}

	@Override
	protected void bindView(View v, int position) {
		((RecordItemView) v).setData(items.get(position), position);
	}
}
