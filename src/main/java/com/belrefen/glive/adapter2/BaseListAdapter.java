/*
 * Gives ListView adapters a shared row pipeline: it keeps its own copy of the items, inflates each
 * new row from the layout the subclass names, and stores a ViewHolder in the row's tag. The row,
 * its position and the holder then go to the subclass's bindView, whose returned view is what the
 * list shows. The holder caches child views by id, so a recycled row skips repeated findViewById
 * searches.
 */
package com.belrefen.glive.adapter2;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List items;

    protected BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        // The list is copied, so later changes to the caller's list do not reach the adapter, and
        // a null argument becomes an empty list.
        this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
    }

    public abstract int getLayoutId();

    public abstract View bindView(int position, View convertView, ViewHolder holder);

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end yield null instead of throwing.
        if (position >= items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = View.inflate(context, getLayoutId(), null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view with no tag is replaced by a fresh inflation, so the holder cast
            // only ever runs on views this adapter tagged.
            if (convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(context, getLayoutId(), null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
        }
        return bindView(position, convertView, holder);
    }

    public class ViewHolder {
        private SparseArray<View> views;
        private View itemView;

        public ViewHolder(View itemView) {
            this.views = new SparseArray<>();
            this.itemView = itemView;
        }

        /**
         * Look for a child view with the given id. If this view has the given
         * id, return this view.
         *
         * @param id The id to search for.
         * @return The view that has the given id in the hierarchy or null
         */
        public <T extends View> T findView(int id) {
            View result = views.get(id);
            if (result == null) {
                result = itemView.findViewById(id);
                // A null result is stored, but it reads back as null, so an id absent from the row
                // is searched again on each call.
                views.put(id, result);
            }
            // The cast is unchecked, so asking for the wrong view type fails at the caller's
            // assignment rather than here.
            return (T) result;
        }
    }
}
