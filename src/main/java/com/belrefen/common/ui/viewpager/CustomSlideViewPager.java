/*
 * View pager whose touch interception depends on one flag, which is set through setSlide and is
 * off by default.
 */
package com.belrefen.common.ui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belrefen.tiku.widget.CustomViewPager;

public class CustomSlideViewPager extends CustomViewPager {

    private boolean slideEnabled = false;

    public CustomSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag replaces super's logic, so the pager takes gestures from its children only when
        // sliding is enabled.
        return this.slideEnabled;
    }

    public void setSlide(boolean slide) {
        this.slideEnabled = slide;
    }
}
