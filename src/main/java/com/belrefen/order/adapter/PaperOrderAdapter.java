/*
 * Feeds paper orders to an expandable list: each PaperOrder is a group and the entries of its
 * getPagerItems() are its children. Pages are added through appendOrders and emptied through
 * clear, and each of these redraws the list. Group rows and child rows inflate the same item
 * layout and are bound as PaperOrderItem with the shared CategoryListener.
 */
package com.belrefen.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.belrefen.order.model.PaperItem;
import com.belrefen.order.model.PaperOrder;
import com.belrefen.order.view.PaperOrderItem;
import com.belrefen.util.ui.gesture.CategoryListener;
import com.ixberix.tiku.funds.R;

import java.util.List;

/**
 * 试卷订单列表适配器。
 */
public class PaperOrderAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private List<PaperOrder> orders;
    private CategoryListener listener;

    public PaperOrderAdapter(Context context, CategoryListener listener) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void appendOrders(List<PaperOrder> orders) {
        // The first list passed in becomes the backing list itself and is not copied, so later
        // pages are added into the caller's list and clear() empties it too.
        if (this.orders == null) this.orders = orders;
        else this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    /**
     * 清空数据。
     */
    public void clear() {
        // With no orders set yet there is nothing to clear, and no redraw happens.
        if (orders != null) {
            orders.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.od_pager_order_item, parent, false);
        }
        // The item layout's root must be a PaperOrderItem, because the cast is not checked.
        PaperOrderItem item = (PaperOrderItem) convertView;
        item.setViewEventListener(listener);
        // Unlike getChild, there is no range or null check here, so this relies on the list asking
        // only for positions within getChildrenCount.
        List<PaperItem> items = orders.get(groupPosition).getPagerItems();
        item.setData(items.get(childPosition), childPosition);
        return convertView;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs the group and child positions into one id. For example, group 2 and child 5 give
        // 20005. Ids stay distinct only while a group has fewer than 10000 children.
        return groupPosition * 10000 + childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        // Gives zero children when no orders are set, when the group index is past the end, or
        // when the order has no item list.
        if (orders != null && orders.size() > groupPosition) {
            List<PaperItem> items = orders.get(groupPosition).getPagerItems();
            if (items != null) count = items.size();
        }
        return count;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null rather than failing for a group past the end or an order with no item list.
        if (orders == null || orders.size() <= groupPosition) return null;
        List<PaperItem> items = orders.get(groupPosition).getPagerItems();
        if (items == null) return null;
        return items.get(childPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Groups reuse the child layout, but setData receives the whole PaperOrder here
            // instead of a single PaperItem.
            convertView = inflater.inflate(R.layout.od_pager_order_item, parent, false);
        }
        PaperOrderItem item = (PaperOrderItem) convertView;
        item.setViewEventListener(listener);
        item.setData(orders.get(groupPosition), groupPosition);
        return convertView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (orders == null || orders.size() <= groupPosition) return null;
        return orders.get(groupPosition);
    }
}
