/*
 * Holds references to the six views of one report row (a top line plus type, count, score, total
 * and rank texts). onInit looks them up, but onSetData does not write to any of them, so they keep
 * what the layout defines.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.util.ui.view.AbsLinearLayout;

public class ReportItem extends AbsLinearLayout {

    private View topLine;
    private TextView typeText;
    private TextView countText;
    private TextView scoreText;
    private TextView totalText;
    private TextView rankText;

    public ReportItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onClose() {

    }

    @Override
    protected void onInit() {
        topLine = findViewById(R.id.tk_report_item_topline);
        typeText = (TextView) findViewById(R.id.tk_report_item_type);
        countText = (TextView) findViewById(R.id.tk_report_item_count);
        scoreText = (TextView) findViewById(R.id.tk_report_item_score);
        totalText = (TextView) findViewById(R.id.tk_report_item_total);
        rankText = (TextView) findViewById(R.id.tk_report_item_rank);
    }

    @Override
    protected void onSetData(final Object data) {

    }

}
