/*
 * Lays out selectable text buttons in a fixed three-column grid and highlights the chosen one.
 * setTexts builds one inner Child view per string. Each child gets an ItemClickListener that holds
 * its index, and a click calls setSelection, which updates the selected state of every child and
 * notifies the OnSelectedChangedListener. onMeasure computes the row count and the shared
 * itemWidth, and onLayout then places each child using that width, so measuring must come before
 * layout. Each Child draws its own centred text, coloured by its selected state, over a background
 * that also depends on that state.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 选项组
 */
public class ComboGroup extends ViewGroup {

    /**
     * Index last passed to setSelection; buildChildren highlights child 0 but does not change this
     * field.
     */
    private int selection;

    private String[] texts;

    private Context context;

    private int spacing;

    private OnSelectedChangedListener selectedListener;

    /**
     * Screen density used by dpToPx; initialize sets it before spacing and itemHeight are derived
     * from it.
     */
    private float density;

    /**
     * itemWidth is recomputed in every onMeasure from the available width; itemHeight is a fixed
     * 36 dp set in initialize.
     */
    private int itemWidth, itemHeight;

    /**
     * 选中项改变监听器
     */
    public interface OnSelectedChangedListener {
        /**
         * 选中项改变时调用
         *
         * @param comboGroup ComboGroup对象
         * @param selection  索引位置
         */
        public void onSelectionChanged(ComboGroup comboGroup, int selection);
    }

    public ComboGroup(Context context) {
        super(context);
        initialize(context);
    }

    public ComboGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ComboGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel: 6 dp at density 2.75 is 16.5 + 0.5 = 17 px.
        return (int) (dp * density + 0.5f);
    }

    private void buildChildren() {
        // Old children are removed first, so calling setTexts again replaces the grid instead of
        // adding to it; a null or empty array leaves the group empty.
        removeAllViews();
        if (texts != null && texts.length > 0) {
            int i = 0, len = texts.length;
            for (; i < len; i++) {
                Child child = new Child(context);
                child.setText(texts[i]);
                // Each listener holds its own index i, so a click selects that item's position.
                child.setOnClickListener(new ItemClickListener(i));
                if (i == 0) {
                    child.setSelected(true);
                } else {
                    child.setSelected(false);
                }
                addView(child);
            }
        }
    }

    private void initialize(Context context) {
        this.context = context;
        this.density = getResources().getDisplayMetrics().density;
        // spacing serves both as the gap between cells and, in Child, as the horizontal padding
        // around the text.
        this.spacing = dpToPx(6);
        itemHeight = dpToPx(36);
    }

    public int getSelection() {
        return selection;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount(), i = 0, x, y;
        Child child;
        // 每行的列数
        int columns = 3;
        int row, column;
        for (; i < count; i++) {
            child = (Child) getChildAt(i);
            // 行数
            row = i / columns;
            // For example, child 4 goes to row 4 / 3 = 1 and column 4 % 3 = 1, so x = itemWidth +
            // spacing + paddingLeft and y = itemHeight + spacing + paddingTop.
            column = i % columns;
            x = this.itemWidth * column + spacing * column + this.getPaddingLeft();
            y = this.itemHeight * row + spacing * row + this.getPaddingTop();
            child.layout(x, y, x + this.itemWidth, y + this.itemHeight);
            child.postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 每行的列数
        int columns = 3;
        int count = getChildCount();
        // Rows round up: 7 items give ceil(7 / 3.0) = 3 rows.
        int rows = (int) Math.ceil(count / (double) columns), height;
        height = this.getPaddingTop() + this.getPaddingBottom() + this.itemHeight * rows + (spacing - 1) * rows;
        // Width follows the parent's spec, while height is always computed from the row count and
        // heightMeasureSpec is not read.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
        // Three columns have two gaps: with width 330, no padding and spacing 18, each cell is
        // (330 - 36) / 3 = 98 px wide. The value is set here and read by onLayout.
        this.itemWidth = (width - this.getPaddingLeft() - this.getPaddingRight() - spacing * 2) / columns;
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener onSelectedChangedListener) {
        this.selectedListener = onSelectedChangedListener;
    }

    public void setSelection(int selection) {
        this.selection = selection;
        int count = getChildCount();
        // Every child is updated, so the previous highlight is cleared; an index outside
        // 0..count-1 leaves no child selected.
        for (int i = 0; i < count; i++) {
            ((Child) getChildAt(i)).setSelected(i == selection);
        }

        // The listener fires on every call, including programmatic calls and repeated selection of
        // the same index.
        if (this.selectedListener != null) {
            this.selectedListener.onSelectionChanged(this, this.selection);
        }
    }

    /**
     * 选择按钮
     */
    class Child extends View {

        private Paint textPaint;

        private String text;

        private int textSize;
        private ColorStateList textColors;

        public Child(Context context) {
            super(context);

            initStyle();
        }

        private void initStyle() {
            // The selected entry is added before the empty state set because a StateListDrawable
            // uses the first entry that matches, and the empty set matches every state.
            StateListDrawable drawable = new StateListDrawable();
            float cornerRadius = 12f;
            GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setCornerRadius(cornerRadius);
            normalDrawable.setStroke(2, 0xffb6b6b6);//ffb6b6b6
            normalDrawable.setColor(0xffffffff);//ffffffff
            GradientDrawable selectedDrawable = new GradientDrawable();
            selectedDrawable.setCornerRadius(cornerRadius);
            selectedDrawable.setColor(0xfffd9669);//#fd9669 选中背景
            // 选中
            drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            // 常态
            drawable.addState(new int[]{}, normalDrawable);

            this.setBackgroundDrawable(drawable);
            this.setPadding(spacing, 0, spacing, 0);
            // 默认两种状态的颜色
            int[][] states = {new int[]{android.R.attr.state_selected}, new int[]{}};
            // Colours pair with states by index: white text when selected, grey otherwise.
            this.textColors = new ColorStateList(states, new int[]{0xffffffff, 0xff999999});
            // 文字尺寸
            textSize = dpToPx(13);
            textPaint = new TextPaint();
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // 取得状态
            int[] state = this.getDrawableState();
            // 根据状态计算出色值
            int color = this.textColors.getColorForState(state, 0);
            this.textPaint.setColor(color);

            // Centres the text vertically: ascent is negative, so subtracting half of (descent +
            // ascent) lowers the baseline from the middle by about half the glyph height.
            int x = canvas.getWidth() / 2, y = (int) (canvas.getHeight() / 2 - (this.textPaint.descent() + this.textPaint.ascent()) / 2);

            canvas.drawText(this.text, x, y, this.textPaint);
        }
    }

    /**
     * 项点击
     */
    class ItemClickListener implements View.OnClickListener {

        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Calls the outer group's setSelection, so clicks and code-driven selection share one
            // path.
            setSelection(position);
        }
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
        // Rebuilding the children moves the highlight back to the first item.
        buildChildren();
    }
}
