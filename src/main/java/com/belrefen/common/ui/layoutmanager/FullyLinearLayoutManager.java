/*
 * Makes a RecyclerView size itself to its whole content. On measure it measures every adapter
 * item, margins included, and sums the sizes along the scroll axis, while the cross-axis size
 * comes from the first item alone. measureChild fills a shared two-slot buffer, and onMeasure
 * reads it right after each call. Each measured view goes back to the recycler. An EXACTLY spec
 * from the parent overrides the computed size on that axis.
 */
package com.belrefen.common.ui.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FullyLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = FullyLinearLayoutManager.class.getSimpleName();
    /**
     * Scratch output for measureChild: slot 0 holds the width and slot 1 the height, margins
     * included. Each call overwrites both slots, so onMeasure must read them before measuring the
     * next item.
     */
    private int[] sizeBuffer = new int[2];

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
            int heightSpec) {

        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;

        for (int i = 0; i < getItemCount(); i++) {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    sizeBuffer);

            // Along the orientation the sizes add up, and across it only item 0 counts. For a
            // horizontal list with items 100, 120 and 80 px wide, the width becomes 300 and the
            // height is item 0's height.
            if (getOrientation() == HORIZONTAL) {
                width = width + sizeBuffer[0];
                if (i == 0) {
                    height = sizeBuffer[1];
                }
            } else {
                height = height + sizeBuffer[1];
                if (i == 0) {
                    width = sizeBuffer[0];
                }
            }
        }
        // Only EXACTLY replaces the computed value. AT_MOST and UNSPECIFIED reach no statements,
        // so the content size is kept as is.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }
        setMeasuredDimension(width, height);
    }

    // Measures the item view at the given position, margins included, into measuredDimension.
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
            int heightSpec, int[] measuredDimension) {
        // Any exception while getting or measuring the view is printed and swallowed, which leaves
        // the buffer unchanged.
        try {
            final View view = recycler.getViewForPosition(position);
            if (view != null) {
                final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(),
                        p.width);
                final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(),
                        p.height);
                view.measure(childWidthSpec, childHeightSpec);
                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                // Hands the view back to the recycler so the real layout pass can reuse it.
                recycler.recycleView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
