/*
 * Feeds Sysinfo items to a list, using one row layout for every position and handing each item and
 * its position to the row view.
 */
package com.belrefen.index.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.index.model.Sysinfo;
import com.belrefen.index.view.SystemListItemGroup;
import com.ixberix.tiku.funds.R;

import java.util.List;

public class SystemInfoAdapter extends BaseListAdapter<Sysinfo> {

	public SystemInfoAdapter(List<Sysinfo> items) {
		super(items);
	}

	@Override
	protected int getLayoutId(int position) {
		return R.layout.system_item_info;
	}

	/**
	 * The inflated row's root must be a SystemListItemGroup, or this cast throws
	 * ClassCastException.
	 */
	@Override
	protected void bindView(View view, int position) {
		((SystemListItemGroup) view).setData(items.get(position),position);
	}
}
