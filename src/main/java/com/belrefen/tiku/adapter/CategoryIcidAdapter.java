/*
 * Binds Category items to FreeComboSelectIcidItemView rows, using one layout for every position
 * and handing each row its item and position, with no extra state kept in the adapter.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Category;
import com.belrefen.tiku.view.FreeComboSelectIcidItemView;

import java.util.List;

/**
 * icid选择列表适配器
 */
public class CategoryIcidAdapter extends BaseListAdapter<Category> {

    public CategoryIcidAdapter(List<Category> items) {
        super(items);
    }

    @Override
    protected int getLayoutId(int position) {
        // The same layout for every position, so the list has a single row type.
        return R.layout.tk_item_fc_select_icid;
    }

    @Override
    protected void bindView(View convertView, int position) {
        FreeComboSelectIcidItemView v = (FreeComboSelectIcidItemView) convertView;
        v.setData(items.get(position), position);
    }
}
