/*
 * Binds a list of Category items to CatItemView rows from a single layout, giving every row the
 * same title passed to the constructor along with its item and position.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Category;
import com.belrefen.tiku.view.CatItemView;

import java.util.List;

/**
 * 分类列表适配器
 */
public class CategoryAdapter extends BaseListAdapter<Category> {
	private String title;

	public CategoryAdapter(List<Category> items, String title) {
		super(items);
		this.title = title;
	}

	@Override
	protected int getLayoutId(int position) {
		return R.layout.tk_item_first_cat;
	}

	@Override
	protected void bindView(View convertView, int position) {
		CatItemView v = (CatItemView) convertView;
		// Set on each bind, so a recycled row carries this adapter's title before its data is
		// applied.
		v.setTitleTv(title);
		v.setData(items.get(position), position);
	}
}
