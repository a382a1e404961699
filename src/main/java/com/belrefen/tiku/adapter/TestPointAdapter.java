/*
 * Binds a mixed list of section headings and test-point rows, telling them apart by getIsSection.
 * Headings and points share one layout whose parts are shown or hidden per row, so every bind sets
 * both visibilities. Colours mark the entry that matches the chapter and section positions held in
 * TikuSession. The mode passed in, 0, 1 or 2, decides the count text and one of the dividers.
 * Every row's click sends code 256 with its position to the listener.
 */
package com.belrefen.tiku.adapter;

import android.view.View;
import android.widget.TextView;

import com.belrefen.common.adapter.BaseRecyclerAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.TestPoint;
import com.belrefen.tiku.view.StarProgressBar;
import com.belrefen.util.data.ItemViewHolder;
import com.belrefen.util.ui.gesture.UIEventListener;

import java.util.List;

/**
 * 测试点列表适配器
 */
public class TestPointAdapter extends BaseRecyclerAdapter<TestPoint> {
    private int mode;

    public TestPointAdapter(UIEventListener listener, List<TestPoint> list, int layoutId, int mode) {
        super(listener, list, layoutId);
        this.mode = mode;
    }

    @Override
    protected void bindItem(ItemViewHolder holder, final int position, final List<TestPoint> list) {
        final TestPoint testPoint = list.get(position);
        // Only an isSection value of 1 makes a heading; any other value is drawn as a test point.
        if (testPoint.getIsSection() == 1) {
             //节标题
            holder.getView(R.id.rl_chapter).setVisibility(View.GONE);
            holder.getView(R.id.tv_section_title).setVisibility(View.VISIBLE);
            TextView tv = (TextView) holder.getView(R.id.tv_section_title);
            // A heading is highlighted only when both its section and chapter positions equal the
            // session's.
            if (TikuSession.getInstance().sectionPosition == testPoint.getSectionPosition() && TikuSession.getInstance().chapterPosition == testPoint.getChapterPosition()) {
                tv.setTextColor(context.getResources().getColor(R.color.txt_color18));
            } else {
                tv.setTextColor(context.getResources().getColor(R.color.gen_txt_normal_content));
            }
            holder.setText(R.id.tv_section_title, testPoint.getName());
        } else {
            //考点
            if(mode==0||position==0){
                holder.getView(R.id.view_chapter_top).setVisibility(View.GONE);
            }else{
                holder.getView(R.id.view_chapter_top).setVisibility(View.VISIBLE);
            }
            if(position==0){
                holder.getView(R.id.view_chapter_line).setVisibility(View.GONE);
            }else{
                holder.getView(R.id.view_chapter_line).setVisibility(View.VISIBLE);
            }
            holder.getView(R.id.rl_chapter).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_section_title).setVisibility(View.GONE);
            // A point is highlighted when the session section position is 0 and its chapter
            // matches, or in mode 0 whenever its chapter matches, so mode 0 ignores the section
            // position.
            TextView tv = (TextView) holder.getView(R.id.testing_all_list_tittle);
//        如果选中，则字体为蓝色
            if ((TikuSession.getInstance().sectionPosition == 0 &&
                    TikuSession.getInstance().chapterPosition == testPoint.getChapterPosition()) || (mode == 0 && TikuSession.getInstance().chapterPosition == testPoint.getChapterPosition()) )
            {
                tv.setTextColor(context.getResources().getColor(R.color.txt_color18));
            } else {
                tv.setTextColor(context.getResources().getColor(R.color.gen_txt_normal_content));
            }
            holder.setText(R.id.testing_all_list_tittle, testPoint.getName());
            // 右边数量
            if (mode == 0) { // 全部
                // Mode 0 shows the total, e.g. 12个; mode 1 shows known over total, e.g. 5/12; mode
                // 2 shows the remainder over total, e.g. 12 − 5 gives 7/12; any other mode leaves
                // a recycled row's previous text.
                holder.setText(R.id.testing_all_list_num, testPoint.getAll() + "个");
            } else if (mode == 1) { // 已掌握
                holder.setText(R.id.testing_all_list_num, testPoint.getKnown() + "/" + testPoint.getAll());
            } else if (mode == 2) { // 未掌握
                holder.setText(R.id.testing_all_list_num, (testPoint.getAll() - testPoint.getKnown()) + "/" + testPoint.getAll());
            }

            // The star bar is configured again on each bind and shows getRank stars.
            StarProgressBar xx_star = (StarProgressBar) holder.getView( R.id.testing_all_list_rb);
            xx_star.setDrawId(R.drawable.icon_rating_img_small);
            xx_star.setStatPadding(2);
            xx_star.setDrawDirection(2);
            xx_star.setNumStars(testPoint.getRank());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position captured at bind time is sent as the event data; with no
                    // listener the click does nothing.
                    listener.update((short) 256, position);
                }
            }
        });
    }
}
