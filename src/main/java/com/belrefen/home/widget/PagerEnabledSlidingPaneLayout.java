/*
 * Extends SlidingPaneLayout so that a horizontal drag a child can scroll, such as a pager, stays
 * with that child instead of opening the pane. Until setCanOpen(true) is called, the layout
 * ignores touches entirely. On each press it records where the finger went down. On a move it
 * checks that start point, the pane state and the children's scrollability before letting the base
 * class take the gesture.
 */
package com.belrefen.home.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * <pre>
 * 类名称：PagerEnabledSlidingPaneLayout
 * 类描述： 扩展SlidingPaneLayout 控制向左滑动不触发SlidingPaneLayout，使ViewPager能够滑动
 * </pre>
 */
public class PagerEnabledSlidingPaneLayout extends SlidingPaneLayout {

    /**
     * False by default; while false, neither intercepting nor touch handling runs, so the pane
     * cannot be dragged at all.
     */
    private boolean canOpen;

    public PagerEnabledSlidingPaneLayout(Context context) {
        this(context, null);
    }

    public PagerEnabledSlidingPaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerEnabledSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The platform's scaled edge slop in pixels; drags that start within this distance of the
        // left edge still open the pane.
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }


    private float edgeSlop;
    private float downX;
    private float downY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canOpen) {
            return false;
        }

        int action = ev.getAction();
        switch (action & MotionEventCompat.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                float y = ev.getY();
                // The gesture is handed to the child when three things hold: the press started
                // past the edge slop, the pane is closed, and a descendant can scroll by the
                // horizontal distance moved. The base class then gets a CANCEL copy, so it drops
                // its drag tracking and does not take the gesture.
                if (downX > edgeSlop && !isOpen() && canScroll(
                        this, false, Math.round(x - downX), Math.round(x), Math.round(y))) {
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    return super.onInterceptTouchEvent(cancelEvent);
                }
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canOpen) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setCanOpen(boolean canOpen) {
        this.canOpen = canOpen;
    }
}
