/*
 * RecyclerView adapter base in which every holder inflates the same layout. Subclasses fill each
 * ItemViewHolder from the position and the whole item list. The context is captured when the first
 * holder is created. Replacing or clearing items happens under a private lock and is followed by a
 * full refresh.
 */
package com.belrefen.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrefen.util.data.ItemViewHolder;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.List;

/**
 * Description: RecyclerView适配器 真正的绑定逻辑由子类完成 因此需要子类们实现抽象方法
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    protected UIEventListener listener;

    protected List<T> items;
    private final Object lock = new Object();
    protected Context context;
    private int layoutId;

    public BaseRecyclerAdapter(UIEventListener listener, List<T> items, int layoutId) {
        this.listener = listener;
        this.items = items;
        this.layoutId = layoutId;
    }

    public int dpToPx(float dpValue) {
        // Needs context, which is set only once a holder has been created. Adding 0.5 before
        // truncating rounds the result, so 3 dp at density 1.5 gives 5 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // context is taken from the first parent that asks for a holder
        if (context == null) {
            context = parent.getContext();
        }
        // The view type is not consulted, so all rows share layoutId.
        View convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ItemViewHolder(convertView);
    }

    public void clear() {
        synchronized (lock) {
            if (items != null) {
                items.clear();
                notifyDataSetChanged();
            }
        }
    }

    public void bindViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, position, items);
    }

    protected abstract void bindItem(ItemViewHolder itemViewHolder, int position, List<T> items);

    public void setItems(List<T> items) {
        synchronized (lock) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on createItemViewHolder producing ItemViewHolder instances.
        bindViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The second argument is the view type from RecyclerView, passed straight to
        // createItemViewHolder.
        return createItemViewHolder(parent, position);
    }

}
