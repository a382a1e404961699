/*
 * Binds one mock-exam paper cell showing its title, participant count and average score, plus the
 * controls that match the student's status on that paper. onInit builds a rounded gradient
 * background for the status button, choosing between two colour sets by type, and an outlined
 * background for the unfinished label. onSetData picks the left or right spacer by position parity
 * and shows the bottom spacer on the last row, using the count given through setCount. Clicks on
 * the three buttons are forwarded to the UI listener as event 130 or 1311, together with the bound
 * MockPaper.
 */
package com.belrefen.tiku.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.util.DensityUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.MockPaper;
import com.belrefen.util.ui.view.AbsLinearLayout;

public final class PaperCellGroup extends AbsLinearLayout implements View.OnClickListener {

    private TextView titleText;
    private TextView countText;
    private TextView scoreText;
    private TextView statusButton;
    private TextView reformButton;
    private TextView reportButton;
    private TextView unfinishedText;
    private LinearLayout buttonLayout;
    private View leftView;
    private View rightView;
    private View bottomView;

    /**
     * Total number of cells in the list; it must be set before binding, because onSetData uses it
     * to find the last row.
     */
    private int count;
    /**
     * Read only inside onInit, so a value set after initialisation does not change the status
     * button's gradient.
     */
    private int type;
    private MockPaper paper;

    public PaperCellGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onInit() {
        titleText = (TextView) findViewById(R.id.tk_mock_title);
        scoreText = (TextView) findViewById(R.id.tk_mock_score_text);
        countText = (TextView) findViewById(R.id.tk_mock_count_text);
        statusButton = (TextView) findViewById(R.id.tv_mocklist_item_status_btn);
        reformButton = (TextView) findViewById(R.id.tv_mocklist_item_reform_btn);
        reportButton = (TextView) findViewById(R.id.tv_mocklist_item_report_btn);
        unfinishedText = (TextView) findViewById(R.id.tv_mocklist_item_text_unfinished);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_mocklist_item_btn);

        leftView = findViewById(R.id.left_view);
        rightView = findViewById(R.id.right_view);
        bottomView = findViewById(R.id.bottom_view);

        statusButton.setOnClickListener(this);
        reformButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);

        // 设置背景
        GradientDrawable organDrawable = new GradientDrawable(); // 创建drawable
        int colors[] = {};
        // Type 4 gets one three-stop gradient and every other type gets the other, both drawn left
        // to right.
        if (4 == type) {
            colors = new int[]{0xFFFBC5AE, 0xFFFCB1AD, 0xFFFC9FAB};
        } else {
            colors = new int[]{0xFFFECC39, 0xFFFFAA43, 0xFFFF8A4A};
        }
        organDrawable.setColors(colors);
        // A 13 dp corner radius, converted to pixels with the screen density.
        organDrawable.setCornerRadius((int) (13 * DensityUtil.density));
        organDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        statusButton.setBackgroundDrawable(organDrawable);

        GradientDrawable drawable = new GradientDrawable(); // 创建drawable
        drawable.setCornerRadius((int) (13 * DensityUtil.density));
        // The stroke width is 1 pixel, not dp.
        drawable.setStroke(1, getResources().getColor(R.color.note_red_color));
        unfinishedText.setBackgroundDrawable(drawable);
    }

    @Override
    protected void onSetData(Object data) {
        // Even positions show the left spacer and odd positions the right one, so exactly one of
        // the two is visible per cell.
        if (mPosition % 2 == 0) {
            leftView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.GONE);
        } else {
            rightView.setVisibility(View.VISIBLE);
            leftView.setVisibility(View.GONE);
        }
        // The bottom spacer appears on the final row. With count 6, positions 4 and 5 both show
        // it, since the second-to-last cell is on the last row when count is even. With count 5,
        // position 3 hides it and only position 4 shows it.
        if (mPosition == count - 2) {
            if (count % 2 == 0) {
                bottomView.setVisibility(View.VISIBLE);
            } else {
                bottomView.setVisibility(View.GONE);
            }
        } else {
            if (mPosition == count - 1) {
                bottomView.setVisibility(View.VISIBLE);
            } else {
                bottomView.setVisibility(View.GONE);
            }
        }
        paper = (MockPaper) data;

        titleText.setText(paper.paperTitle);
        countText.setText(paper.peopleTotal + "");
        scoreText.setText(paper.avgScore + "");

        // A status of 999 shows a start button only; 0 shows a continue button plus the unfinished
        // label; any other value hides both and shows the reform/report button row.
        if (paper.stuStatus == 999) {
            statusButton.setVisibility(View.VISIBLE);
            unfinishedText.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            statusButton.setText("开始答题");
        } else if (paper.stuStatus == 0) {
            statusButton.setVisibility(View.VISIBLE);
            unfinishedText.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            statusButton.setText("继续答题");
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
            statusButton.setVisibility(View.GONE);
            unfinishedText.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onClose() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the status button and the reform button send event 130 with the paper, while the
        // report button sends 1311. Each branch does nothing when no listener is attached.
        if (id == R.id.tv_mocklist_item_status_btn) {
            if (mUIEventListener == null) {
                return;
            }
            mUIEventListener
                    .update((short) 130, paper);
        } else if (id == R.id.tv_mocklist_item_reform_btn) {
            if (mUIEventListener == null) {
                return;
            }
            mUIEventListener.update(
                    (short) 130, paper);
        } else if (id == R.id.tv_mocklist_item_report_btn) {
            if (mUIEventListener == null) {
                return;
            }
            mUIEventListener.update(
                    (short) 1311, paper);
        }
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setType(int type) {
        this.type = type;
    }
}
