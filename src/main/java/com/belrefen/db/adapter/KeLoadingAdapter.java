/*
 * RecyclerView adapter that inflates a ke_item_loading row for each DownloadItem, passes the
 * shared UI event listener to each holder and lets RecylerViewHolder bind the item.
 */
package com.belrefen.db.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrefen.course.R;
import com.belrefen.db.model.DownloadItem;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.List;

public class KeLoadingAdapter extends RecyclerView.Adapter<RecylerViewHolder> {

    private List<DownloadItem> downloadItemList;
    private UIEventListener mLis;

    public KeLoadingAdapter(List<DownloadItem> downloadItemList) {
        this.downloadItemList = downloadItemList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so replaceData(null) is accepted.
        return downloadItemList == null ? 0 : downloadItemList.size();
    }

    @Override
    public void onBindViewHolder(RecylerViewHolder holder, int position) {
        if (downloadItemList != null && downloadItemList.size()>0) {
            // The listener is passed on each bind, so a new one from setUIListener reaches rows
            // only when they are next bound; setting it does not notify.
            holder.setUIListener(mLis);
            holder.bindData(downloadItemList.get(position), position);
        }
    }



    @Override
    public RecylerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ke_item_loading, parent, false);
        return new RecylerViewHolder(view);
    }

    /**
     * 替换数据
     *
     * @param downloadItemList 对应的数据结构
     */
    public void replaceData(List<DownloadItem> downloadItemList) {
        // Keeps the caller's list reference, so later edits to that list appear on the next
        // notify; notifyDataSetChanged rebinds every row.
        this.downloadItemList = downloadItemList;
        notifyDataSetChanged();
    }

    /**
     * 设置列表项的UI事件监听
     *
     * @param lis 对应的UI事件
     */
    public void setUIListener(UIEventListener lis) {
        this.mLis = lis;
    }
}
