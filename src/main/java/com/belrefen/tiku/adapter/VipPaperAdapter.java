package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.VipPaper;
import com.belrefen.tiku.view.VipPaperItemView;
import com.belrefen.util.ui.gesture.CategoryListener;

import java.util.List;

/**
 * Shows each VipPaper in an item_vip_paper row and passes the shared CategoryListener to every
 * row.
 */
public class VipPaperAdapter extends BaseListAdapter<VipPaper> {
	private CategoryListener listener;

	public VipPaperAdapter(List<VipPaper> list,
			CategoryListener listener) {
		super(list);
		this.listener = listener;
	}

	@Override
	protected int getLayoutId(int position) {
		return R.layout.item_vip_paper;
	}

	@Override
	protected void bindView(View v, int position) {
		// The root of item_vip_paper must be a VipPaperItemView for this cast.
		VipPaperItemView view = (VipPaperItemView) v;
		view.setListener(listener);
		view.setData(items.get(position), position);

	}
}
