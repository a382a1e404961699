/*
 * Binds course orders to list rows. Every position uses the same row layout, and each row that is
 * an OrderKeItemView gets the shared event listener and the order at its position.
 */
package com.belrefen.order.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.order.view.OrderKeItemView;
import com.belrefen.pay.model.Order;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.tiku.funds.R;

public class KeOrderAdapter extends BaseListAdapter<Order> {

    private UIEventListener listener;

    public KeOrderAdapter(UIEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.pay_ke_item_view;
    }

    @Override
    protected void bindView(View convertView, int position) {
        // Rows of any other view type are returned without being bound.
        if (convertView instanceof OrderKeItemView) {
            OrderKeItemView item = (OrderKeItemView) convertView;
            item.setUIEventListener(listener);
            item.setData(items.get(position), position);
        }
    }
}
