/*
 * Binds GliveFragment's three view fields. The constructor finds each view by id in the given view
 * and stores it on the target, and unbind sets the fields back to null. unbind may run only once:
 * a second call finds target already cleared and throws IllegalStateException.
 */
package com.belrefen.glive.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrefen.common.ui.GifView;
import com.ixberix.tiku.funds.R;

public class GliveFragment_ViewBinding implements Unbinder {
  private GliveFragment target;

  @UiThread
  public GliveFragment_ViewBinding(GliveFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, so the
    // layout must hold all three views.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mGifAsk = Utils.findRequiredViewAsType(source, R.id.gif_ask, "field 'mGifAsk'", GifView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GliveFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
    target.mGifAsk = null;
  }
}
