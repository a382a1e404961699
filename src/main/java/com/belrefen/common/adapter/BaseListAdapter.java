/*
 * Base for ListView adapters that keep a list of items, change it under a private lock and refresh
 * the list after each change. Subclasses give the layout for each position and fill in each row
 * view. getView inflates a view only when none is recycled, then binds it.
 */
package com.belrefen.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 基础的ListView数据绑定类
 */
public abstract class BaseListAdapter<E> extends BaseAdapter {

    protected List<E> items;
    private final Object lock = new Object();
    protected LayoutInflater inflater;

    public BaseListAdapter() {
        items = new ArrayList<E>();
    }

    public BaseListAdapter(List<E> items) {
        this.items = items;
    }

    public void clear() {
        synchronized (lock) {
            if (items != null) {
                items.clear();
                notifyDataSetChanged();
            }
        }
    }

    public final List<E> getItems() {
        return this.items;
    }

    public void addAll(List<E> items) {
        synchronized (lock) {
            if (this.items == null) {
                // With no list held, the caller's list object itself is adopted as the backing
                // list.
                this.items = items;
            } else {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }
    }

    public void insert(int index, E item) {
        synchronized (lock) {
            if (items == null) {
                items = new ArrayList<E>();
            }
            // An out-of-range index appends instead of failing. With three items, an index of 7 or
            // -1 puts the item at position 3.
            if (index < 0 || index > items.size()) {
                items.add(item);
            } else {
                items.add(index, item);
            }
            notifyDataSetChanged();
        }
    }

    public void replaceAll(List<E> items) {
        synchronized (lock) {
            // Only the reference is replaced, so null is accepted and makes getCount report zero.
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public void removeAt(int index) {
        synchronized (lock) {
            // Any index outside 0 to size-1 is ignored, and no refresh fires.
            if (items != null && index >= 0 && items.size() > 0 && items.size() > index) {
                items.remove(index);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated from the parent's context, which is fetched on first use. A
        // recycled view is passed to bindView as it is.
        if (convertView == null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            convertView = inflater.inflate(getLayoutId(position), parent, false);
        }
        bindView(convertView, position);
        return convertView;
    }

    protected abstract void bindView(View view, int position);

    protected abstract int getLayoutId(int position);
}
