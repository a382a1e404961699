/*
 * bindView fills each row from its Zhibo, with the cover loaded through Glide. It attaches a state
 * click only for rows whose roomState is 7, and the listener set through setUIEventListener gets
 * the tapped live as the event argument. setItems replaces the whole list through the base
 * adapter.
 */
package com.belrefen.zhibo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.bumptech.glide.Glide;
import com.belrefen.zhibo.R;
import com.belrefen.zhibo.model.Zhibo;

import java.util.List;

/**
 * Rows of live courses: cover, title, time, teacher, bookings and the state. Tapping the state of
 * a live open for booking sends UI event 7 with the live.
 */
public class ZhiboListAdapter extends BaseListAdapter<Zhibo> {

    private UIEventListener listener;

    public ZhiboListAdapter(List<Zhibo> items) {
        super(items);
    }

    public void setUIEventListener(UIEventListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Zhibo> items) {
        replaceAll(items);
    }

    /** The label of a room state (the detail page's bottom-bar texts). */
    static int stateText(Zhibo zhibo) {
        // States 1 and 2 share a label, and any value not listed, such as 0 or 5, falls to
        // zb_bottom_end.
        switch (zhibo.roomState) {
            case 1:
            case 2:
                return R.string.zb_bottom_coming;
            case 3:
                return R.string.zb_bottom_playing;
            case 4:
                return R.string.zb_bottom_replay;
            case 6:
                return R.string.zb_bottom_yiyuyue;
            case 7:
                return R.string.zb_bottom_yuyue;
            default:
                return R.string.zb_bottom_end;
        }
    }

    @Override
    protected void bindView(View view, int position) {
        final Zhibo zhibo = items.get(position);
        ImageView cover = (ImageView) view.findViewById(R.id.zb_item_cover);
        // The placeholder shows until the cover has loaded.
        Glide.with(view.getContext()).load(zhibo.imgUrl).placeholder(R.drawable.live_default_cover).into(cover);
        ((TextView) view.findViewById(R.id.zb_item_title)).setText(zhibo.title);
        ((TextView) view.findViewById(R.id.zb_item_time)).setText(zhibo.getDurTime());
        ((TextView) view.findViewById(R.id.zb_item_teacher)).setText(zhibo.tName);
        ((TextView) view.findViewById(R.id.zb_item_booked)).setText(
                view.getContext().getString(R.string.zb_booked, zhibo.countBespeak + ""));
        TextView state = (TextView) view.findViewById(R.id.zb_item_state);
        state.setText(stateText(zhibo));
        if (zhibo.roomState == 7) {
            state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while no listener is set; otherwise the row's own Zhibo is
                    // passed.
                    if (listener != null) {
                        listener.update((short) 7, zhibo);
                    }
                }
            });
        } else {
            // A row view bound earlier to a state-7 live would keep that listener, and
            // setOnClickListener(null) leaves the view clickable, so both are reset.
            state.setOnClickListener(null);
            state.setClickable(false);
        }
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.zb_item_live;
    }
}
