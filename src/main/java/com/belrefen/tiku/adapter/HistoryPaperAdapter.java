/*
 * Binds Paper items to HistoryPaperItemView rows from one layout, passing each row the listener
 * set by setListener together with its item and position.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Paper;
import com.belrefen.tiku.view.HistoryPaperItemView;
import com.belrefen.util.ui.gesture.UIEventListener;

/**
 * 历年真题   列表适配器
 */
public class HistoryPaperAdapter extends BaseListAdapter<Paper> {
    private UIEventListener listener;


    @Override
    protected int getLayoutId(int position) {
        return R.layout.tk_item_history_paper;
    }

    @Override
    protected void bindView(View convertView, int position) {
        HistoryPaperItemView v = (HistoryPaperItemView) convertView;
        // Set on every bind so a recycled row picks up the current listener; rows bound before
        // setListener get null.
        v.setUIEventListener(listener);
        v.setData(items.get(position), position);
    }

    public void setListener(UIEventListener l) {
        this.listener = l;
    }

}
