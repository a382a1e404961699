/*
 * Extends the support pull-to-refresh layout with a second gesture. The pull down still comes from
 * the base class, bridged through the super listener to onPulledDown. The pull up is detected in
 * dispatchTouchEvent before the children see the move: when the finger rises past the touch slop
 * and the scrollable child found by findScrollable cannot scroll further down, startLoadMore sets
 * loadingMore, starts the footer drawable and calls the listener. setRefreshing(false) ends both
 * spinners, and while loadingMore is set the base class cannot start a pull down.
 */
package com.belrefen.common.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ScrollingView;
import android.support.v4.widget.CircularProgressDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.belrefen.common.R;

/**
 * Pull-to-refresh container around one list. Pulling down at the top reports action 1 (reload);
 * with direction 0, pulling up at the bottom reports action 2 (next page) and shows a spinner at
 * the bottom edge. Direction 1 allows the pull down only. Either spinner runs until
 * setRefreshing(false).
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    private static final int ACTION_REFRESH = 1;
    private static final int ACTION_LOAD_MORE = 2;
    private static final int DIRECTION_BOTH = 0;

    private int direction = DIRECTION_BOTH;
    private OnRefreshActionListener listener;
    private Activity activity;
    /**
     * Set by autoRefresh and cleared by any setRefreshing(false) or a pull down; the posted
     * runnable checks it too, so a stop that arrives first keeps the spinner hidden.
     */
    private boolean autoRefreshing;
    /**
     * True from a pull up until setRefreshing(false); it makes isRefreshing true, which blocks a
     * second pull up.
     */
    private boolean loadingMore;
    private float downY;
    private final int touchSlop;
    private final CircularProgressDrawable footer;
    private final Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int mainColor = ContextCompat.getColor(context, R.color.app_main_color);
        setColorSchemeColors(mainColor);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        footer = new CircularProgressDrawable(context);
        footer.setStyle(CircularProgressDrawable.DEFAULT);
        footer.setColorSchemeColors(mainColor);
        // The footer animates through invalidateSelf, which reaches this view only because it is
        // the callback and verifyDrawable accepts it.
        footer.setCallback(this);
        footerPaint.setColor(0xffffffff);
        // The base listener is registered once here and routed to onPulledDown; the public
        // setOnRefreshListener below takes a different listener type, so it overloads this rather
        // than replacing it.
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPulledDown();
            }
        });
    }

    public void setOnRefreshListener(OnRefreshActionListener listener) {
        this.listener = listener;
    }

    /**
     * 0 allows both the pull down and the pull up for the next page; 1 allows the pull down only.
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * The activity is remembered so that no refresh is reported once it is finishing.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the top spinner for a load the caller starts itself; the listener is not called. The
     * spinner is posted so that it also shows when called before the first layout.
     */
    public void autoRefresh(Activity activity) {
        this.activity = activity;
        autoRefreshing = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (autoRefreshing && !isFinishing()) {
                    setRefreshing(true);
                }
            }
        });
    }

    /**
     * True from autoRefresh until the spinner is stopped.
     */
    public boolean isAutoRefreshing() {
        return autoRefreshing;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            autoRefreshing = false;
            // The footer is cleared only when a next-page load was running; the base spinner is
            // passed on either way.
            if (loadingMore) {
                loadingMore = false;
                footer.stop();
                invalidate();
            }
        }
        super.setRefreshing(refreshing);
    }

    /**
     * Also true while the next page loads.
     */
    @Override
    public boolean isRefreshing() {
        return super.isRefreshing() || loadingMore;
    }

    private boolean isFinishing() {
        return activity != null && activity.isFinishing();
    }

    private void onPulledDown() {
        autoRefreshing = false;
        // With no listener or a finishing activity nothing can handle the refresh, so the spinner
        // started by the pull is stopped right away.
        if (listener == null || isFinishing()) {
            setRefreshing(false);
            return;
        }
        listener.onRefresh(this, ACTION_REFRESH);
    }

    private void startLoadMore() {
        loadingMore = true;
        footer.start();
        invalidate();
        // Reached only from dispatchTouchEvent, after it has checked that listener is not null.
        listener.onRefresh(this, ACTION_LOAD_MORE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // downY - y is positive when the finger has moved up; the slop keeps a tap or
                // small jitter from counting. The checks repeat on every move, but after the first
                // start isRefreshing is true, so the load starts at most once per gesture.
                if (direction == DIRECTION_BOTH && listener != null && isEnabled() && !isRefreshing()
                        && !isFinishing() && downY - ev.getY() > touchSlop) {
                    View content = findScrollable(this);
                    // canScrollVertically(1) being false means the list is at its end; with no
                    // scrollable child found, nothing happens.
                    if (content != null && !content.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
                break;
        }
        // Always passed on, so the children still scroll with the same gesture.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the next page loads the base class never intercepts, so a pull down cannot start a
        // second refresh.
        return !loadingMore && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return !loadingMore && super.onStartNestedScroll(child, target, nestedScrollAxes);
    }

    /**
     * The list may sit inside a wrapper (a frame with an empty view), so the scrollable view is
     * looked up rather than taken as the direct child.
     */
    @Override
    public boolean canChildScrollUp() {
        View content = findScrollable(this);
        return content != null ? content.canScrollVertically(-1) : super.canChildScrollUp();
    }

    /**
     * Depth-first search returning the first visible AbsListView, ScrollView or ScrollingView, the
     * view itself included. A view that is not visible hides its whole subtree, so a wrapper
     * showing its empty view instead of the list yields null.
     */
    private static View findScrollable(View view) {
        if (view.getVisibility() != VISIBLE) {
            return null;
        }
        if (view instanceof AbsListView || view instanceof ScrollView || view instanceof ScrollingView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The footer is drawn after the children so it sits on top of the list: a 40 dp circle
        // with the spinner inside, centred horizontally, its bottom 16 dp above this view's
        // bottom.
        super.dispatchDraw(canvas);
        if (loadingMore) {
            float density = getResources().getDisplayMetrics().density;
            int size = (int) (40 * density);
            int left = (getWidth() - size) / 2;
            int top = getHeight() - size - (int) (16 * density);
            canvas.drawCircle(left + size / 2f, top + size / 2f, size / 2f, footerPaint);
            footer.setBounds(left, top, left + size, top + size);
            footer.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == footer || super.verifyDrawable(who);
    }

    /**
     * Receives action 1 for a pull down (reload from the first page) and 2 for a pull up at the
     * bottom (load the next page).
     */
    public interface OnRefreshActionListener {
        void onRefresh(SwipeRefreshLayout layout, int action);
    }
}
