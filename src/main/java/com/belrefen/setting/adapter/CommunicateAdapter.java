/*
 * Adapts the feedback conversation list: every row comes from the same layout, is cast to
 * FeedbackItemView and receives its item and index.
 */
package com.belrefen.setting.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.setting.model.Communicate;
import com.belrefen.setting.view.FeedbackItemView;
import com.ixberix.tiku.funds.R;

import java.util.List;

/**
 * 功能：反馈列表的适配器
 */
public class CommunicateAdapter extends BaseListAdapter<Communicate> {

	public CommunicateAdapter(List<Communicate> items) {
		super(items);
	}

	@Override
	protected int getLayoutId(int index) {
		return R.layout.feedback_lv_item;
	}

	@Override
	protected void bindView(View itemView, int index) {
		((FeedbackItemView) itemView).setData(items.get(index), index);
	}

}
