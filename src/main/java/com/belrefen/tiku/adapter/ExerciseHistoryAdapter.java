/*
 * Binds exercise history entries to list rows that show a title, a formatted modification time and
 * one of two buttons chosen by status. Each button forwards a short event code and the entry to
 * the shared listener. The screen that owns the listener acts on the code.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseRecyclerAdapter;
import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.ExerciseHistoryNew;
import com.belrefen.util.data.ItemViewHolder;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.List;

/**
 * 练习记录列表适配器
 *
 */
public class ExerciseHistoryAdapter extends BaseRecyclerAdapter<ExerciseHistoryNew> {

    public ExerciseHistoryAdapter(UIEventListener listener, List<ExerciseHistoryNew> list, int layoutId) {
        super(listener, list, layoutId);
    }

    @Override
    protected void bindItem(ItemViewHolder holder, final int position, final List<ExerciseHistoryNew> list) {
        ExerciseHistoryNew paperNew = list.get(position);
        holder.setText(R.id.tk_paper_title, paperNew.getTitle());
        holder.setText(R.id.tk_time_text, AppUtils.formatTime(paperNew.getModifydate(), "yyyy-MM-dd HH:mm"));
        final int status = paperNew.getStatus();
        // Status 0 shows only the continue button and any other status shows only the report
        // button, so a row never shows both.
        if (status == 0) {//未做 -> 继续
            holder.getView(R.id.tk_report_btn).setVisibility(View.GONE);
            holder.getView(R.id.tk_continue_btn).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tk_report_btn).setVisibility(View.VISIBLE);
            holder.getView(R.id.tk_continue_btn).setVisibility(View.GONE);
        }
        // status and position are captured at bind time. The report button sends 1 for status 0
        // and 3 for status 1; the continue button sends 4 for status 0 and 2 for status 1; any
        // other status sends nothing.
        holder.setClickListener(R.id.tk_report_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == 0) { // 未做
                    listener.update((short) 1, list.get(position));
                } else if (status == 1) { // 已做 -> 报告
                    listener.update((short) 3, list.get(position));
                }
            }
        });
        holder.setClickListener(R.id.tk_continue_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == 0 ) { // 未做 -> 继续
                    listener.update((short) 4, list.get(position));
                } else if (status == 1 ) { // 已做
                    listener.update((short) 2, list.get(position));
                }
            }
        });
    }
}
