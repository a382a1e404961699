/*
 * Binds a question record row: the title, then either a repeat-wrong count or a date, then a
 * single line of knowledge-point tags. The first child of the tag container is fixed in the
 * layout; onSetData removes every other child and adds one TextView per knowledge point. It stops
 * adding tags once the estimated total width reaches the screen width taken in onInit.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.util.AppUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.ui.view.AbsLinearLayout;

import java.util.List;

public class RecordItemView extends AbsLinearLayout {
    private TextView titleText;
    private TextView dateOrWrongText;
    private LinearLayout tagContainer;
    private int screenWidth;
    private TextView firstTagView;
    private Context appContext;

    public RecordItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        titleText = (TextView) findViewById(R.id.tk_record_item_text);
        dateOrWrongText = (TextView) findViewById(R.id.tk_date_or_wrong_times);
        tagContainer = (LinearLayout) findViewById(R.id.ll_tag_container);

        screenWidth = AppUtils.getScreenSize(mContext).x;
        // The fixed first tag is kept across rebinds; its text width is the starting point of the
        // width estimate.
        firstTagView = (TextView) tagContainer.getChildAt(0);

        appContext = mContext.getApplicationContext();

    }

    @Override
    protected void onSetData(Object data) {
        Question question = (Question) data;
        // Removes literal "&nbsp;" entities from the title text.
        titleText.setText(question.getTitle().replace("&nbsp;", ""));
        /**
         * 只针对错题本（有次数的列表）微调
         * question.getNum()获取的是错误的次数
         */
        if (question.getNum() != 0) {
            dateOrWrongText.setText(String.format("重复错误%s次", question.getNum()));
        } else {

            // A null date leaves the previous text in place on a reused view.
            if (question.getDate() != null) {
                dateOrWrongText.setText(question.getDate());
            }
        }
        // 移除 非第一个TextView
        for (int i = tagContainer.getChildCount() - 1; i >= 1; i--) {
            tagContainer.removeViewAt(i);
        }

        Paint paint = new Paint();
        paint.setTextSize(AppUtils.dpToPx(appContext, 14));
        float firstTagWidth = paint.measureText(firstTagView.getText().toString());
        // The initial total is the first tag's text width measured at 14 dp, plus 45 dp for its
        // surroundings.
        int totalWidth = (int) firstTagWidth + AppUtils.dpToPx(appContext, 45);
        List<Question.KnowledgePointBean> knowledge_point = question.getKnowledge_point();
        if (knowledge_point == null || knowledge_point.size() == 0) {

            return;
        }
        for (int i = 0; i < knowledge_point.size(); i++) {
            TextView cTextView = new TextView(appContext);
            cTextView.setTextSize(12);
            cTextView.setTextColor(appContext.getResources().getColor(R.color.app_main_color));
            cTextView.setBackgroundColor(0x30FF6060);
            cTextView.setPadding(30, 6, 30, 6);
            cTextView.setMaxLines(1);
            LinearLayout.LayoutParams cLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cLayoutParams.setMargins(0, 0, AppUtils.dpToPx(appContext, 15), 0);
            cTextView.setLayoutParams(cLayoutParams);
            String titleX = knowledge_point.get(i).getTitleX();
            cTextView.setText(titleX);
            cTextView.setEllipsize(TextUtils.TruncateAt.END);
            Paint cPaint = new Paint();
            cPaint.setTextSize(AppUtils.dpToPx(appContext, 12));
            int textWidth = (int) cPaint.measureText(titleX);
            // Each tag adds its 15 dp right margin, its text width measured at 12 dp, and 60 px
            // for the 30 px left and right padding. For example, a 1080 px screen with a running
            // total of 900, a 45 px margin and a 150 px text gives 1155, which exceeds the screen,
            // so the loop stops.
            totalWidth += AppUtils.dpToPx(appContext, 15) + textWidth + 60;

            if (screenWidth - totalWidth <= 0) {
                // 如果超出屏幕尺寸 至少添加一个 然后就终止添加
                if (i == 0) {
                    tagContainer.addView(cTextView);
                }
                return;
            }
            tagContainer.addView(cTextView);

        }

    }

    @Override
    protected void onClose() {

    }

}
