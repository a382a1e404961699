/*
 * Binds each lesson row from the list given to the base adapter, using one row layout for every
 * position.
 */
package com.belrefen.zhibo.adapter;

import android.view.View;
import android.widget.TextView;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.zhibo.R;
import com.belrefen.zhibo.model.Zhibo;

import java.util.List;

/**
 * The lessons of a live series: title, time and state.
 */
public class CatalogListAdapter extends BaseListAdapter<Zhibo> {

    public CatalogListAdapter(List<Zhibo> lessons) {
        super(lessons);
    }

    @Override
    protected void bindView(View view, int position) {
        Zhibo lesson = items.get(position);
        ((TextView) view.findViewById(R.id.zb_catalog_title)).setText(lesson.title);
        ((TextView) view.findViewById(R.id.zb_catalog_time)).setText(lesson.getDurTime());
        ((TextView) view.findViewById(R.id.zb_catalog_state)).setText(ZhiboListAdapter.stateText(lesson));
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.zb_item_catalog;
    }
}
