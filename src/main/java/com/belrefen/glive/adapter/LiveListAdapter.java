/*
 * Binds live-session rows that show a title, a date with start and end times, and an action
 * button. The button's state comes from comparing the current time with the session's start and
 * end timestamps. A button tap and a row tap both reach the listener with the bean and its
 * position, under different event codes.
 */
package com.belrefen.glive.adapter;

import android.view.View;
import android.widget.TextView;

import com.belrefen.common.adapter.BaseRecyclerAdapter;
import com.belrefen.common.util.DateUtil;
import com.belrefen.glive.model.LiveBeanNew;
import com.belrefen.tiku.R;
import com.belrefen.util.data.ItemViewHolder;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.belrefen.zhibo.view.LivingIndicatorView;

import java.util.List;

public class LiveListAdapter extends BaseRecyclerAdapter<LiveBeanNew> {
	public LiveListAdapter(UIEventListener l, List<LiveBeanNew> data, int layoutId) {
		super(l, data, layoutId);
	}

	@Override protected void bindItem(ItemViewHolder holder, final int position, List<LiveBeanNew> data) {
		final LiveBeanNew bean = data.get(position);
		holder.setText(R.id.home_tv_live_summary, bean.getTitle());
		holder.setText(R.id.home_tv_live_time,
				DateUtil.format(bean.getStart_timestamp(), "yyyy-MM-dd ") + bean.getS_time() + "-"
						+ bean.getE_time());
		final TextView btn = (TextView) holder.getView(R.id.home_tv_live_btn);
		TextView tvTime = (TextView) holder.getView(R.id.home_tv_live_time);
		TextView tvNum = (TextView) holder.getView(R.id.home_tv_live_num);
		LivingIndicatorView indicator = (LivingIndicatorView) holder.getView(R.id.home_live_indicator);
		// With start 1000 and end 2000, now 1500 is live (both bounds included), 500 is not
		// started, and 2500 is closed.
		long nowDate = DateUtil.now();
		if (nowDate >= bean.getStart_timestamp() && nowDate <= bean.getEnd_timestamp()) {
			// Each branch sets the text and the selected and time-visibility state itself, because
			// recycled holders keep whatever an earlier row set.
			btn.setEnabled(true);
			btn.setText(com.ixberix.tiku.funds.R.string.home_living_str);
			btn.setSelected(true);
			tvTime.setVisibility(View.VISIBLE);
		} else if (bean.getStart_timestamp() > nowDate) {
			btn.setEnabled(true);
			tvTime.setVisibility(View.VISIBLE);
			btn.setText(com.ixberix.tiku.funds.R.string.home_live_not_begin_class);
			btn.setSelected(false);
		} else {
			btn.setText(com.ixberix.tiku.funds.R.string.home_live_class_closed);
			tvTime.setVisibility(View.GONE);
			btn.setSelected(false);
			// Ended sessions disable the button, so only a row tap still sends an event.
			btn.setEnabled(false);
		}
		btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (listener == null)
					return;
				// Event code 384 for the button, with the bean and its position.
				listener.update((short) 384, bean, position);
			}
		});
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (listener == null)
					return;
				// Event code 385 for a tap anywhere on the row.
				listener.update((short) 385, bean, position);
			}
		});
	}
}
