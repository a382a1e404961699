/*
 * Keeps the items in one list that getCount and getItem read. replaceAll swaps the list whole and
 * tells attached views to redraw.
 */
package com.belrefen.course.catalog;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over typed items; the subclass draws the rows in getView.
 */
public abstract class BaseItemAdapter<T> extends BaseAdapter {

    private List<T> items = new ArrayList<T>();

    /** Shows the given list (null shows nothing). */
    public void replaceAll(List<T> items) {
        // The caller's list is kept as the same object, so changing it later without calling
        // replaceAll leaves the views stale.
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when items move.
        return position;
    }
}
