/*
 * Implements PagerAdapter's instantiate and destroy pair over a queue of removed page views:
 * destroyItem parks a view and instantiateItem hands the oldest parked one to createPageView. The
 * scroll callbacks are empty, leaving getCount and onPageSelected to subclasses.
 */
package com.belrefen.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;

/**
 * PagerAdapter that reuses the views of destroyed pages, like a list adapter's convertView.
 * Subclasses build or refill a page in createPageView. It is also a page-change listener: add it
 * to the pager with addOnPageChangeListener to receive onPageSelected.
 */
public abstract class BasePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Grows by one per destroyed page and shrinks by one per created page; the views held here
     * have no parent.
     */
    private final ArrayDeque<View> recycled = new ArrayDeque<>();

    /**
     * @param convertView a page view to refill, or null to create one
     */
    protected abstract View createPageView(Context context, View convertView, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll gives null when the queue is empty, which createPageView takes as the signal to
        // build a new view.
        View page = createPageView(container.getContext(), recycled.poll(), position);
        container.addView(page);
        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View page = (View) object;
        container.removeView(page);
        // Removed from the container before queuing, since a view that still has a parent could
        // not be added again.
        recycled.add(page);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
