/*
 * Extends ViewPager to report swipes past either end of the page list and to take horizontal drags
 * away from child views. onInterceptTouchEvent records where each gesture starts and marks it
 * intercepted once the movement is more horizontal than vertical. On the first or last page,
 * dispatchTouchEvent compares the lift position with the press position. It calls the
 * OnEdgeTouchListener with LEFT or RIGHT when the finger moved more than 50 pixels outward. Every
 * event is still passed on to the normal ViewPager handling.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belrefen.common.util.Logger;

public class CustomViewPager extends ViewPager {

    /**
     * Both touch methods write this press X: dispatchTouchEvent on the edge pages and
     * onInterceptTouchEvent on each ACTION_DOWN.
     */
    private float downX;

    private float downY = 0 ;

    /**
     * Result of the latest onInterceptTouchEvent. dispatchTouchEvent reads it before calling
     * super, so at ACTION_UP it holds the value left by the gesture's earlier events.
     */
    private boolean intercepted = false;

    private OnEdgeTouchListener edgeListener;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without an adapter there is no page count, so edge detection is skipped.
        if (this.getAdapter() == null) {
            return super.dispatchTouchEvent(ev);
        }
        int index = getCurrentItem();
        int count = this.getAdapter().getCount();
        // 在第一页，往右滑动
        if (index == 0) {
            switch (ev.getActionMasked()) {
                // 按下
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    break;
                // 抬起
                case MotionEvent.ACTION_UP:
                    float upX = ev.getX();
                    // On the first page, a rightward lift more than 50 px from the press, for
                    // example from x 100 to 160, reports LEFT, but only when the pager intercepted
                    // the drag.
                    if (intercepted && (upX > downX + 50)) {
                        if (edgeListener != null) {
                            edgeListener.onEdgeTouch(this, OnEdgeTouchListener.LEFT);
                        }
                    }
                    // With a single page the first page is also the last, so the same lift can
                    // also report RIGHT.
                    if (index >= count - 1) {
                        if (intercepted && (upX < downX - 50)) {
                            if (edgeListener != null) {
                                edgeListener.onEdgeTouch(this, OnEdgeTouchListener.RIGHT);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        } else if (index >= count - 1) {// 在最后一页，往左滑动
            switch (ev.getActionMasked()) {
                // 按下
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    break;
                // 抬起
                case MotionEvent.ACTION_UP:
                    float upX = ev.getX();
                    Logger.info("dispatchTouchEvent===" + intercepted);
                    // On the last page this check does not read intercepted: any lift more than 50
                    // px left of the press reports RIGHT.
                    if (upX < downX - 50) {
                        if (edgeListener != null) {
                            edgeListener.onEdgeTouch(this, OnEdgeTouchListener.RIGHT);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        this.intercepted = super.onInterceptTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                // The distances are absolute, so a swipe in either direction qualifies; a tie,
                // such as a tap where both are 0, does not intercept.
                float disY = Math.abs(moveY-downY);
                float disX = Math.abs(moveX-downX);
                // Any move that is more horizontal than vertical takes the gesture from children.
                // This return also marks the gesture as intercepted.
                if (disY < disX){//横向滑动
                    this.intercepted = true;
                    return true;
                }

                break;
        }
        // Otherwise the ViewPager's own decision is returned and kept for dispatchTouchEvent.
        return this.intercepted;
    }

    /**
     * 左划和右划事件
     */
    public interface OnEdgeTouchListener {
        /**
         * LEFT means a swipe to the right on the first page; RIGHT means a swipe to the left on
         * the last page.
         */
        public static final int LEFT = 1;

        public static final int RIGHT = 2;

        public void onEdgeTouch(CustomViewPager pager, int edge);
    }

    /**
     * 触边监听器
     *
     * @param onEdgeTouchListener
     */
    public void setOnEdgeTouchListener(OnEdgeTouchListener onEdgeTouchListener) {
        this.edgeListener = onEdgeTouchListener;
    }

}
