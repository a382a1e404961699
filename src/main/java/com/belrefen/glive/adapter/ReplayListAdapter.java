/*
 * Binds replay rows that show only the session title. Tapping a row sends event code 384 with the
 * bean but, unlike LiveListAdapter, no position. The listener check skips the event when none was
 * supplied.
 */
package com.belrefen.glive.adapter;

import android.content.Context;
import android.view.View;

import com.belrefen.common.adapter.BaseRecyclerAdapter;
import com.belrefen.glive.model.LiveBeanNew;
import com.belrefen.util.data.ItemViewHolder;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.tiku.funds.JjcyApplication;
import com.ixberix.tiku.funds.R;

import java.util.List;

public class ReplayListAdapter extends BaseRecyclerAdapter<LiveBeanNew> {
	private Context context2;

	public ReplayListAdapter(UIEventListener l, List<LiveBeanNew> data, int layoutId) {
		super(l, data, layoutId);
		// The context comes from the application singleton, not from the caller.
		context2 = JjcyApplication.getInstance().getApplicationContext();
	}

	@Override protected void bindItem(ItemViewHolder holder, final int position, List<LiveBeanNew> data) {
		final LiveBeanNew bean = data.get(position);
		holder.setText(R.id.glive_tv_replay_item_title, bean.getTitle());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (listener == null)
					return;
				listener.update((short) 384, bean);
			}
		});
	}
}
