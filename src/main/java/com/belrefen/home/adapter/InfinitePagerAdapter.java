/*
 * Lets a pager adapter report an endless page count, with subclasses giving the real count.
 */
package com.belrefen.home.adapter;

import android.support.v4.view.PagerAdapter;

public abstract class InfinitePagerAdapter extends PagerAdapter {

    private boolean finite;

    public abstract int getRealCount();

    public void setFinite(boolean finite) {
        this.finite = finite;
    }

    @Override
    public final int getCount() {
        final int count = getRealCount();
        // Empty data yields 0 even when infinite, so no pages appear.
        return finite ? count : count == 0 ? 0 : Integer.MAX_VALUE;
    }

}
