/*
 * Feeds home page banners to a ViewPager, one inflated ADItemView per page, each given the shared
 * UI listener and its banner. With two or more banners the base class reports an endless count and
 * pages wrap around the list; with fewer it pages normally.
 */
package com.belrefen.home.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.belrefen.home.model.HomePageBean;
import com.belrefen.home.view.ADItemView;
import com.belrefen.util.ui.gesture.UIEventListener;
import com.ixberix.tiku.funds.R;

import java.util.List;

public class AdPagerAdapter extends InfinitePagerAdapter {

    private List<HomePageBean.BannerTikuBean> banners;
    private UIEventListener uiListener;

    public AdPagerAdapter(@NonNull List<HomePageBean.BannerTikuBean> banners) {
        this.banners = banners;
        // One banner, or none, stays finite so it cannot be swiped into copies of itself.
        setFinite(banners.size() < 2);
    }

    @Override
    public int getRealCount() {
        return banners == null ? 0 : banners.size();
    }

    public void setUiListener(UIEventListener uiListener) {
        this.uiListener = uiListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ADItemView itemView = (ADItemView) View
                .inflate(container.getContext(), R.layout.home_item_ad, null);
        itemView.setUIEventListener(uiListener);
        // Maps the huge pager position back into the list: with 3 banners, position 7 gives 7 % 3
        // = 1.
        final int realPos = position % banners.size();
        itemView.setData(banners.get(realPos), realPos);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
