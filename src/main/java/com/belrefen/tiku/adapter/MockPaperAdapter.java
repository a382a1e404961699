/*
 * Binds MockPaper items to PaperCellGroup rows. Each row gets the type fixed at construction, the
 * total item count, its item and position, and the listener from setListener.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.MockPaper;
import com.belrefen.tiku.view.PaperCellGroup;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.List;

/**
 * 模拟试卷列表适配器
 */
public final class MockPaperAdapter extends BaseListAdapter<MockPaper> {
	private UIEventListener listener;
	private int type;
	public MockPaperAdapter(List<MockPaper> items,int type) {
		super(items);
		this.type = type;
	}

	@Override
	protected int getLayoutId(int position) {
		return R.layout.item_tk_mocklist;
	}

	@Override
	protected void bindView(View convertView, int position) {
		PaperCellGroup v = (PaperCellGroup) convertView;
		v.setType(type);
		// The full count is set on each bind, so a row reflects the list size at the moment it was
		// bound.
		v.setCount(items.size());
		v.setData(items.get(position), position);
		// Unlike the other values, the listener is applied after setData.
		v.setUIEventListener(listener);
	}

	public void setListener(UIEventListener l) {
		this.listener = l;
	}
}
