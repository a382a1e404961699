/*
 * Serves a fixed list of fragments to a pager and supplies each page's tab title from a parallel
 * array, so titles[i] labels fragments.get(i).
 */
package com.belrefen.tiku.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment 分页适配器
 */
public class PagerFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	private String[] titles;

	public PagerFragmentAdapter(FragmentManager fm, List<Fragment> fragments,
			String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		// The page count comes from the fragment list alone, so the titles array needs at least as
		// many entries as there are fragments.
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

}
