/*
 * Binds course items into a recycler list whose row layout is passed in, filling each row that is
 * a GoodsChargeItemView with its item and position.
 */
package com.belrefen.home.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseRecyclerAdapter;
import com.belrefen.home.model.CourseItemBean;
import com.belrefen.home.view.GoodsChargeItemView;
import com.belrefen.util.data.ItemViewHolder;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.List;

public class CourseChargeAdapter extends BaseRecyclerAdapter<CourseItemBean> {

    public CourseChargeAdapter(UIEventListener listener, List<CourseItemBean> dataSet, int layout) {
        super(listener, dataSet, layout);
    }

    @Override
    protected void bindItem(ItemViewHolder holder, int position, List<CourseItemBean> dataSet) {
        View view = holder.itemView;
        // Rows inflated from some other view class are left unbound rather than failing on the
        // cast.
        if (view instanceof GoodsChargeItemView) {
            ((GoodsChargeItemView) view).setData(dataSet.get(position), position);
        }
    }

}
