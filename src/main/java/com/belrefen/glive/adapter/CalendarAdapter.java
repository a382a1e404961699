/*
 * Binds one week of calendar days into grid cells. Each cell shows the day number, a corner mark
 * if it is the reference date, and a colour and background that depend on whether it is the shared
 * selected day, earlier than the reference date, or neither. Tapping a cell that is not past
 * stores it in the static SelectedDate, redraws this adapter and reports year, month and day to
 * the listener. Tapping a past cell shows a hint instead.
 */
package com.belrefen.glive.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.belrefen.common.util.ToastUtils;
import com.belrefen.glive.adapter2.BaseListAdapter;
import com.belrefen.glive.calendar.bean.CalendarDay;
import com.belrefen.tiku.R;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CalendarAdapter extends BaseListAdapter {
    private Drawable selectedBackground;
    private UIEventListener listener;
    /**
     * Reference date used for the corner mark and the past check; CalendarPagerAdapter passes
     * today here, not the selected day.
     */
    private CalendarDay selectedDate;
    private int selectedTextColor, pastTextColor, titleColor;
    private int markColor;
    /**
     * Same list given to the base adapter; the click handler reads the tapped day from it by
     * position.
     */
    List<CalendarDay> items2;

    public CalendarAdapter(Context context, CalendarDay selectedDate, List<CalendarDay> items, UIEventListener listener) {
        super(context, items);
        this.items2 = items;
        this.selectedDate = selectedDate;
        selectedTextColor = Color.WHITE;
        Resources res = context.getResources();
        markColor = 0xffffa492;
        titleColor = res.getColor(R.color.gen_txt_title);
        pastTextColor = res.getColor(com.belrefen.media.R.color.gen_txt_tint_content);
        selectedBackground = res.getDrawable(com.ixberix.tiku.funds.R.drawable.glive_calendar_selected_oval);
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return com.ixberix.tiku.funds.R.layout.glive_item_calendar;
    }

    @Override
    public View bindView(final int position, View contextView, ViewHolder holder) {
        final CalendarDay day = (CalendarDay) getItem(position);
        TextView dayTxt = (TextView) holder.findView(com.ixberix.tiku.funds.R.id.tv_calendar_day);
        View markView = holder.findView(com.ixberix.tiku.funds.R.id.corner_mark_iv);
        dayTxt.setText(String.valueOf(day.day));
        // The mark depends only on the reference date, so it stays put while the selection moves.
        if (day.isSameDate(selectedDate)) {
            markView.setVisibility(View.VISIBLE);
        } else
            markView.setVisibility(View.GONE);
        // The shared selection wins over the past check, and its tag is false, so tapping it never
        // shows the past hint.
        if (day.isSameDate(SelectedDate.selectedDate)) {
            dayTxt.setTextColor(selectedTextColor);
            dayTxt.setBackgroundDrawable(selectedBackground);
            dayTxt.setTag(false);
        } else {
            // Both dates are built as unpadded "year-month-day" and parsed with the same pattern,
            // so both land at midnight and compare by day only; e.g. day 5 against a reference of
            // day 7 in the same month gives time2 > time1, so the cell is past.
            StringBuffer sb = new StringBuffer();
            sb.append(day.year);
            sb.append("-");
            sb.append(day.month);
            sb.append("-");
            sb.append(day.day);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d");
            Date date1 = null;
            boolean isPaist = false;
            try {
                date1 = formatter.parse(sb.toString());
                long time1 = date1.getTime();
                Date date2 = formatter.parse(new StringBuffer().append(selectedDate.year).append("-").append(selectedDate.month).append("-").append(selectedDate.day).toString());
                long time2 = date2.getTime();
                if (time2 > time1)
                    isPaist = true;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The flag is stored as a Boolean tag because the click handler reads it back with an
            // unboxing cast; every branch sets a tag before the listener is attached.
            dayTxt.setTag(isPaist);
            if (isPaist) {
                dayTxt.setTextColor(pastTextColor);
                dayTxt.setBackgroundDrawable(null);
            } else {
                dayTxt.setBackgroundDrawable(null);
                dayTxt.setTextColor(titleColor);
            }

        }
        dayTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Compares by object reference with the stored selection, not by isSameDate, and
                // returns before any hint or event.
                if (SelectedDate.selectedDate == items2.get(position))
                    return;
                boolean b = (boolean) v.getTag();
                if (b) {
                    new ToastUtils(context).showResource(com.ixberix.tiku.funds.R.string.glive_hint_goto_past_live);
                    return;
                }
                // The static field makes the choice visible to every week page; this call redraws
                // only this grid, and other grids catch up in CalendarPagerAdapter.onPageSelected.
                SelectedDate.selectedDate = items2.get(position);
                notifyDataSetChanged();

                if (null == listener)
                    return;
                // Event code 377 carries the tapped day as three boxed Integers.
                listener.update((short) 377, Integer.valueOf(day.year), Integer.valueOf(day.month), Integer.valueOf(day.day));
            }
        });
        return contextView;
    }


}
