/*
 * Feeds Zixun items to a list, using one row layout for every position and handing each item and
 * its position to the row view.
 */
package com.belrefen.index.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.index.model.Zixun;
import com.belrefen.index.view.ZixunListItemGroup;
import com.ixberix.tiku.funds.R;

import java.util.List;

public class ZixunAdapter extends BaseListAdapter<Zixun> {

	public ZixunAdapter(List<Zixun> items) {
		super(items);
	}

	@Override
	protected int getLayoutId(int position) {
		return R.layout.zixun_item_info;
	}

	/**
	 * The inflated row's root must be a ZixunListItemGroup, or this cast throws
	 * ClassCastException.
	 */
	@Override
	protected void bindView(View view, int position) {
		((ZixunListItemGroup) view).setData(items.get(position),position);
	}
}
