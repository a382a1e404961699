/*
 * List adapter that inflates one fixed layout for every row. It hands each row its item, its
 * position and the current listener.
 */
package com.belrefen.common.adapter;

import android.view.View;

import com.belrefen.util.ui.gesture.UIEventListener;
import com.belrefen.util.ui.view.AbsLinearLayout;

import java.util.List;

public class GenericListAdapter<E> extends BaseListAdapter<E> {

    private int layoutId;
    private UIEventListener listener;

    public GenericListAdapter(List<E> items, int layoutId) {
        super(items);
        this.layoutId = layoutId;
    }

    @Override
    protected int getLayoutId(int position) {
        return layoutId;
    }

    @Override
    protected void bindView(View view, int position) {
        // The layout's root must be an AbsLinearLayout, or this cast throws. The listener is
        // reapplied on every bind, so a later setListener reaches rows as they rebind.
        AbsLinearLayout itemView = (AbsLinearLayout) view;
        itemView.setUIEventListener(listener);
        itemView.setData(items.get(position), position);
    }

    public void setListener(UIEventListener listener) {
        this.listener = listener;
    }
}
