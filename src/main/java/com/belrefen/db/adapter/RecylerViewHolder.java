/*
 * Wraps a RecyclerView row whose view must be an AbsLinearLayout. Both methods cast itemView and
 * forward to it, so any other view type throws ClassCastException.
 */
package com.belrefen.db.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrefen.db.model.DownloadItem;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.belrefen.util.ui.view.AbsLinearLayout;

/**
 * Holds one row of a downloaded course's page: the row view (an AbsLinearLayout such as
 * KeLoadingItemView) gets the listener and the item.
 */
public class RecylerViewHolder extends RecyclerView.ViewHolder {

    public RecylerViewHolder(View itemView) {
        super(itemView);
    }

    public void setUIListener(UIEventListener listener) {
        ((AbsLinearLayout) itemView).setUIEventListener(listener);
    }

    /**
     * The row view gets the position along with the item.
     */
    public void bindData(DownloadItem item, int position) {
        ((AbsLinearLayout) itemView).setData(item, position);
    }
}
