/*
 * Feeds a fixed list of fragments and a parallel array of tab titles to a FragmentPagerAdapter,
 * indexed by the same position.
 */
package com.belrefen.tiku.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;
	private String[] titles;

	public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments,
			String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}


	/**
	 * The titles array must have at least as many entries as fragments, or this index goes out of
	 * range.
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
