/*
 * Turns ScrollView's scroll callbacks into four listener events. Every change reports the new y. A
 * move to y 0 or less reports the top, and a move that brings the viewport's end to the first
 * child's height reports the bottom. Each change also re-posts a delayed check, so the stop event
 * fires only once changes pause.
 */
package com.belrefen.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position, reaching the top or the bottom, and the moment
 * scrolling stops.
 */
public class SmartScrollView extends ScrollView {

    /** Scrolling counts as stopped when the position has not changed for this long. */
    private static final int STOP_DELAY_MS = 100;

    private OnScrollListener listener;
    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onScrollStopped();
            }
        }
    };

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScrollChangedListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        listener.onScrollChanged(t);
        // Top and bottom are reported only when the vertical offset changed, not for
        // horizontal-only changes.
        if (t != oldt) {
            if (t <= 0) {
                listener.onScrollTop();
            } else {
                View child = getChildCount() > 0 ? getChildAt(0) : null;
                if (child != null && t + getHeight() - getPaddingBottom() - getPaddingTop() >= child.getHeight()) {
                    listener.onScrollBottom();
                }
            }
        }
        // Removing before posting makes this a debounce: during a fling each change pushes the
        // stop check another 100 ms away, so it runs once, after the last change.
        removeCallbacks(stopCheck);
        postDelayed(stopCheck, STOP_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending stop check so it cannot run after the view has left the window.
        removeCallbacks(stopCheck);
        super.onDetachedFromWindow();
    }

    public interface OnScrollListener {
        void onScrollTop();

        void onScrollChanged(int y);

        void onScrollBottom();

        void onScrollStopped();
    }
}
