/*
 * Shows each Recommend in a tk_item_recommend row.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Recommend;
import com.belrefen.tiku.view.RecommendItemView;

public class RecommendAdapter extends BaseListAdapter<Recommend> {

	@Override
	protected int getLayoutId(int position) {
		return R.layout.tk_item_recommend;
	}

	@Override
	protected void bindView(View v, int position) {
		// Views that are not a RecommendItemView are left unbound instead of failing on a cast.
		if (v instanceof RecommendItemView) {
			((RecommendItemView) v).setData(items.get(position), position);
		}

	}
}
