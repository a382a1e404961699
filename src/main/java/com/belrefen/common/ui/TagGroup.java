/*
 * Builds one TextView per tag string and places the tags left to right, starting a new row when
 * the next tag would pass the right padding. onMeasure and onLayout walk the children with the
 * same wrapping rule, one to size the group and one to place the tags, so both loops must break
 * rows at the same tags. Gone children are skipped in both.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrefen.common.R;

import java.util.List;

/**
 * Row of outlined tag labels that wraps onto further lines. A tap on a tag reports its index and
 * text to the OnTagClickListener.
 */
public class TagGroup extends ViewGroup {

    /**
     * Gap in pixels both between tags in a row and between rows; 8 dp.
     */
    private final int spacing;
    private OnTagClickListener tagClickListener;

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    public void setTags(List<String> tags) {
        setTags(tags.toArray(new String[0]));
    }

    /**
     * Replaces the shown tags.
     */
    public void setTags(String... tags) {
        // Click handlers hold the index they were created with, so every tag is rebuilt to keep
        // indices in step with the array.
        removeAllViews();
        for (int i = 0; i < tags.length; i++) {
            addView(createTag(i, tags[i]));
        }
    }

    private TextView createTag(final int index, final String text) {
        float density = getResources().getDisplayMetrics().density;
        int color = ContextCompat.getColor(getContext(), R.color.app_main_color);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x00000000);
        // At least 1 px, so the outline stays visible where density is below 1.
        background.setStroke(Math.max(1, (int) density), color);
        background.setCornerRadius(12 * density);
        TextView tag = new TextView(getContext());
        tag.setText(text);
        tag.setTextColor(color);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tag.setGravity(Gravity.CENTER);
        tag.setSingleLine(true);
        tag.setBackground(background);
        tag.setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagClickListener != null) {
                    tagClickListener.onTagClick(index, text);
                }
            }
        });
        return tag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit maxRight is Integer.MAX_VALUE, so every tag stays on one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int maxRight = bounded ? widthSize - getPaddingRight() : Integer.MAX_VALUE;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each tag may be at most the content width, so a tag wider than a row is limited to
            // that width instead of overflowing.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, maxRight - getPaddingLeft()),
                    bounded ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A tag wraps only when it is not first in its row, so an over-wide tag still gets a
            // row of its own. Example: content width 200, spacing 16, tags 120 and 100 wide: after
            // the first, x is 136, and 136 + 100 > 200, so the second moves to the next row.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            // Recorded before the spacing is added, so the trailing gap of the widest row does not
            // count toward the width.
            usedWidth = Math.max(usedWidth, x);
            x += spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int width = resolveSize(usedWidth + getPaddingRight(), widthMeasureSpec);
        // y is the top of the last row, so adding its height gives the content height; with no
        // visible tags this is only the padding.
        int height = resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width actually assigned; rows break at the same tags as in onMeasure when this
        // equals the measured width.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    public interface OnTagClickListener {
        void onTagClick(int index, String tag);
    }
}
