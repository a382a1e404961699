/*
 * Binds news entries into recycler rows showing title, formatted publish time, thumbnail and a
 * view count, and forwards row clicks to the UI listener with code 530 and the row position.
 */
package com.belrefen.home.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseRecyclerAdapter;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DateUtil;
import com.belrefen.home.model.NewsBean;
import com.belrefen.util.data.ItemViewHolder;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.tiku.funds.R;

import java.util.List;

public class NewsAdapter extends BaseRecyclerAdapter<NewsBean.DataBean> {

    public NewsAdapter(UIEventListener listener, List<NewsBean.DataBean> dataSet, int layout) {
        super(listener, dataSet, layout);
    }

    @Override
    protected void bindItem(ItemViewHolder holder, final int position, List<NewsBean.DataBean> dataSet) {

        // The click listener is set again on every bind, so a recycled row reports the position it
        // was last bound to, not an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.update((short) 530, position);
                }
            }
        });
        NewsBean.DataBean bean = dataSet.get(position);
        holder.setText(R.id.home_tv_toutiao_title_item, bean.getTitle());
        holder.setText(R.id.home_tv_toutiao_time_item, DateUtil.format(Long.valueOf(bean.getPubdate()), "yyyy-MM-dd HH:mm"));
        holder.loadImage(R.id.home_iv_toutiao_item, bean.getLitpic(), AppUtils.dpToPx(context, 2.0F), com.belrefen.tiku.R.drawable.bg_placeholder_small, context);
        // The shown count is the click count plus 2000: 35 clicks displays 2035.
        holder.setText(R.id.home_tv_toutiao_num_item, String.valueOf(2000 + bean.getClick()));
    }

}
