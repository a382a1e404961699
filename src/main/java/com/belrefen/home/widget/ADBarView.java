/*
 * Builds an auto-rotating banner: a ViewPager filled from an InfinitePagerAdapter, with a row of
 * dot indicators laid over the bottom. setAdapter clears the old pager and dots, sizes the dot row
 * from the adapter's real item count, and starts a 3-second timer. On each tick, run moves the
 * pager one page forward and posts itself again. onPageSelected folds the pager position back onto
 * a real index to recolour the dots, and passes the raw position to the banner listener. A press
 * or move stops the timer and a release restarts it unless isCirculationRoll is set; detaching
 * from the window also stops it.
 */
package com.belrefen.home.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrefen.common.util.AppUtils;
import com.belrefen.home.adapter.InfinitePagerAdapter;
import com.belrefen.media.R;

/**
 * <pre>
 * 类名称：ADBarView
 * 类描述： 封装ViewPager的广告轮播控件
 * </pre>
 */
public class ADBarView extends RelativeLayout implements ViewPager.OnPageChangeListener, Runnable {
    private Context mContext;
    private ViewPager pager;
    private LinearLayout indicatorLayout;

    private InfinitePagerAdapter adapter;
    /**
     * Number of real banner items reported by the adapter; reset sets it to zero, so
     * onPageSelected then touches no dots.
     */
    private int count;
    /**
     * True while a run callback is pending; it keeps startAutoScroll from posting a second,
     * overlapping timer.
     */
    private boolean autoScrolling;
    /**
     * Held here until setAdapter, which attaches it to the inner pager rather than to this layout.
     */
    private OnTouchListener touchListener;
    private OnBannerChangedListener bannerChangedListener;

    /**
     * Receives the raw pager position on each page change, and 0 whenever a non-null adapter is
     * set.
     */
    public interface OnBannerChangedListener {
        void onBannerChanged(int index);
    }

    public ADBarView(Context context) {
        super(context);
        init(context);
    }

    public ADBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ADBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 创建索引指示图标
     */
    private ImageView createIndicatorDot(boolean visible) {
        // Each dot gets its own GradientDrawable because onPageSelected recolours it in place; a
        // shared drawable would change every dot at once. The selected dot is opaque white and the
        // others are partly transparent white.
        ImageView imageView = new ImageView(mContext);
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setSize(AppUtils.dpToPx(mContext, 10), AppUtils.dpToPx(mContext, 2));
        d.setCornerRadius(AppUtils.dpToPx(mContext, 1));
        d.setColor(visible ? getResources().getColor(R.color.white) : 0x4effffff);
        imageView.setImageDrawable(d);
        return imageView;
    }

    /**
     * 添加索引
     */
    private void addIndicators(int idx) {
        // An out-of-range index falls back to the first dot: idx 5 with count 3 highlights dot 0.
        if (idx < 0 || idx >= count) {
            idx = 0;
        }

        for (int i = 0; i < count; i++) {
            ImageView imageView = createIndicatorDot(i == idx);
            int w,h;
            // Each dot sits in an 8dp square slot with a 4dp margin on each side.
            w=h=AppUtils.dpToPx(mContext,8);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,h);
            params.leftMargin=params.rightMargin = AppUtils.dpToPx(mContext,4);
            indicatorLayout.addView(imageView,params);
        }
    }

    /**
     * 初始化ViewPager
     */
    private void init(Context context) {
        mContext = context;
        pager = new ViewPager(context);
        // 触屏监听
        if (touchListener != null) {
            pager.setOnTouchListener(touchListener);
        }
        // This view listens for page changes itself, so the dots and the banner listener follow
        // every swipe and every timed advance.
        pager.setOnPageChangeListener(this);
        pager.setPageMargin(200);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The pager leaves a 10dp strip at the bottom, and the dot row below is aligned to the
        // parent's bottom edge, so it sits over that strip.
        lp.bottomMargin = AppUtils.dpToPx(mContext, 10);
        addView(pager, lp);

        //指示器容器
        indicatorLayout =new LinearLayout(context);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = AppUtils.dpToPx(mContext, 0);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(indicatorLayout,lp);
    }

    private boolean canAutoScroll() {
        // Requires that no timer is pending and that there is more than one real item, so a single
        // banner never rotates.
        return !autoScrolling && getAdapter() != null && getAdapter().getRealCount() > 1;
    }

    /**
     * 重置
     */
    public void reset() {
        // Clearing count together with the dot views keeps onPageSelected from reading children
        // that were removed.
        adapter = null;
        pager.setAdapter(null);
        indicatorLayout.removeAllViews();
        count = 0;
    }

    // 开始自动滚动
    public void startAutoScroll() {
        if (canAutoScroll()) {
            autoScrolling = true;
            // The first advance comes 3000 ms after the start, and run keeps that same interval
            // afterwards.
            postDelayed(this, 3000);
        }
    }

    // 停止自动滚动
    public void stopAutoScroll() {
        if (autoScrolling) {
            autoScrolling = false;
            // Removing the pending callback is what breaks the run/postDelayed loop.
            removeCallbacks(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before the event is passed on, so the timer pauses as soon as a finger lands and
        // resumes only on release or cancel.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(!isCirculationRoll){
                    startAutoScroll();
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                stopAutoScroll();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public InfinitePagerAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting run so it does not keep advancing the pager after this view
        // leaves the window.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int pos) {
        // pos % count folds the adapter position onto a real index: with 3 items, position 7
        // highlights dot 1. The listener still gets pos unchanged.
        for (int i = 0; i < count; i++) {
            ImageView view = (ImageView) indicatorLayout.getChildAt(i);
            boolean visible=(pos % count == i);

            ((GradientDrawable)view.getDrawable()).setColor(visible?getResources().getColor(R.color.white):0x4effffff);
        }
        if (this.bannerChangedListener != null) {
            this.bannerChangedListener.onBannerChanged(pos);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void run() {
        // The pager only advances while it has an adapter; without one nothing is reposted and the
        // loop ends.
        if (pager.getAdapter() != null) {
            int current = pager.getCurrentItem();
            // Moves one page forward from the page currently shown, including one the user swiped
            // to.
            pager.setCurrentItem(current + 1);
            postDelayed(this, 3000);
            // 注意：此处最后要发送一个消息，成一闭环
        }
    }

    /**
     * 设置适配器
     */
    public void setAdapter(InfinitePagerAdapter adapter) {
        // reset and then stopAutoScroll clear the old adapter, the dots and any pending run before
        // the new adapter goes in.
        reset();
        stopAutoScroll();
        this.adapter = adapter;
        pager.setAdapter(adapter);
        // This is where a listener stored by setOnTouchListener reaches the pager.
        if (this.touchListener != null)
            pager.setOnTouchListener(this.touchListener);

        if (null != adapter) {
            count = adapter.getRealCount();
            if (this.bannerChangedListener != null) {
                this.bannerChangedListener.onBannerChanged(0);
            }
            // A single item gets no dot row.
            if (count > 1) {
                addIndicators(0);
            }
            if(!isCirculationRoll){
                // Clears any leftover callback before startAutoScroll, which posts only while
                // autoScrolling is false.
                removeCallbacks(this);
                startAutoScroll();
            }
        }
    }

    public void setOnBannerChangedListener(
            OnBannerChangedListener demoonBannerChangedListener) {
        this.bannerChangedListener = demoonBannerChangedListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener touchListener2) {
        // Overrides View's setter so the listener is only stored and never attached to this
        // layout; it reaches the pager on the next setAdapter call.
        this.touchListener = touchListener2;
    }

    /**
     * When true, neither setAdapter nor a touch release starts auto-scroll; only a direct
     * startAutoScroll call does.
     */
    private boolean isCirculationRoll;//是否循环滚动
    public void setIsCirculationRoll(boolean isCirculationRoll) {
        this.isCirculationRoll = isCirculationRoll;
    }
}
